/*
 * Holds the server's answer about the user's book lists plus the list being committed locally, and
 * works out from them how many more lists may be created. getOnlineCount subtracts the loaded
 * lists from limitCreateNum, and getLocalCount subtracts one more for a pending commit.
 * getCreateParams packs the per-list book limit into a Bundle for the editor. Every other member
 * is a plain field with its getter and setter.
 */
package com.qq.reader.module.booklist.mybooklist.model;

import android.os.Bundle;

import com.qq.reader.module.booklist.common.BookList;

import java.util.ArrayList;

/**
 * The user's book lists as the my-book-lists page reads them: the lists, how many the user may
 * make (in all and today), whether the user may make any (vipOrLvAuthorityFlag 1: barred;
 * actLimitCreateNum 0: not yet allowed), and the list being committed now, if any.
 */
public class BookListModel {
    private int code;
    private String msg;
    private int vipLevel;
    private int userStatus;
    private String icon;
    private int limitCreateNum;
    private String tips;
    private String adIcon;
    private String adTxt;
    private int maxAddBooksNum;
    /**
     * todayLimitSubNum and todaySubNum are stored apart; no method here compares them.
     */
    private int todayLimitSubNum;
    private int todaySubNum;
    private int haveHonor;
    private String noAuthorityDesc;
    private int vipOrLvAuthorityFlag;
    private int normalLimitCreateNum;
    private int actLimitCreateNum;
    /**
     * May be null; both count methods treat null as no lists.
     */
    private ArrayList<BookList> bookSheets;
    /**
     * Null when no list is pending; when non-null, getLocalCount comes out one lower than
     * getOnlineCount.
     */
    private BookList committingBookList;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    public int getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(int userStatus) {
        this.userStatus = userStatus;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getLimitCreateNum() {
        return limitCreateNum;
    }

    public void setLimitCreateNum(int limitCreateNum) {
        this.limitCreateNum = limitCreateNum;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public String getAdIcon() {
        return adIcon;
    }

    public void setAdIcon(String adIcon) {
        this.adIcon = adIcon;
    }

    public String getAdTxt() {
        return adTxt;
    }

    public void setAdTxt(String adTxt) {
        this.adTxt = adTxt;
    }

    public int getMaxAddBooksNum() {
        return maxAddBooksNum;
    }

    public void setMaxAddBooksNum(int maxAddBooksNum) {
        this.maxAddBooksNum = maxAddBooksNum;
    }

    public int getTodayLimitSubNum() {
        return todayLimitSubNum;
    }

    public void setTodayLimitSubNum(int todayLimitSubNum) {
        this.todayLimitSubNum = todayLimitSubNum;
    }

    public int getTodaySubNum() {
        return todaySubNum;
    }

    public void setTodaySubNum(int todaySubNum) {
        this.todaySubNum = todaySubNum;
    }

    public int getHaveHonor() {
        return haveHonor;
    }

    public void setHaveHonor(int haveHonor) {
        this.haveHonor = haveHonor;
    }

    public String getNoAuthorityDesc() {
        return noAuthorityDesc;
    }

    public void setNoAuthorityDesc(String noAuthorityDesc) {
        this.noAuthorityDesc = noAuthorityDesc;
    }

    public int getVipOrLvAuthorityFlag() {
        return vipOrLvAuthorityFlag;
    }

    public void setVipOrLvAuthorityFlag(int vipOrLvAuthorityFlag) {
        this.vipOrLvAuthorityFlag = vipOrLvAuthorityFlag;
    }

    public int getNormalLimitCreateNum() {
        return normalLimitCreateNum;
    }

    public void setNormalLimitCreateNum(int normalLimitCreateNum) {
        this.normalLimitCreateNum = normalLimitCreateNum;
    }

    public int getActLimitCreateNum() {
        return actLimitCreateNum;
    }

    public void setActLimitCreateNum(int actLimitCreateNum) {
        this.actLimitCreateNum = actLimitCreateNum;
    }

    public ArrayList<BookList> getBookSheets() {
        return bookSheets;
    }

    public void setBookSheets(ArrayList<BookList> bookSheets) {
        this.bookSheets = bookSheets;
    }

    public BookList getCommittingBookList() {
        return committingBookList;
    }

    public void setCommittingBookList(BookList committingBookList) {
        this.committingBookList = committingBookList;
    }

    /**
     * How many more lists the server's count allows.
     */
    public int getOnlineCount() {
        // Example: limitCreateNum 5 with 3 loaded lists gives 2. Nothing clamps the result, so 6
        // lists against a limit of 5 yields -1, and callers comparing with zero should expect
        // negatives.
        return limitCreateNum - (bookSheets == null ? 0 : bookSheets.size());
    }

    /**
     * How many more lists may be made, the one being committed counted too.
     */
    public int getLocalCount() {
        // Builds on getOnlineCount so the pending list counts before the server returns it: with 5
        // allowed, 3 loaded and one committing, the result is 1.
        return getOnlineCount() - (committingBookList == null ? 0 : 1);
    }

    /**
     * What the book list editor is opened with to make a new list: how many books it may hold.
     */
    public Bundle getCreateParams() {
        // A new Bundle is built on each call and holds a copy of the int, so editing it never
        // changes this model; only maxAddBooksNum goes in, under the key bookListMaxNum.
        Bundle params = new Bundle();
        params.putInt("bookListMaxNum", maxAddBooksNum);
        return params;
    }
}
