/*
 * Routes book-list actions to JumpUtil screens. handle compares getAction() case-insensitively
 * against the three action strings that addActions also registers, and calls the matching opener.
 * handle returns true for every action, including actions that match none of the branches.
 */
package com.qq.reader.common.qurl.handler;

import android.app.Activity;

import com.qq.reader.common.qurl.BaseQurlHandler;
import com.qq.reader.common.utils.JumpUtil;

import java.util.List;

public class BookListUrlHandler2 extends BaseQurlHandler{

    private final String changeGeneAction = "booklist_change_gene";
    private final String editAction = "edit";
    private final String emptyAction = "";

    public BookListUrlHandler2(Activity activity, String actionUrl, String uidByAdd) {
        super(activity, actionUrl, uidByAdd);
    }

    @Override
    public boolean handle() throws Exception {
        String action = getAction();
        if (changeGeneAction.equalsIgnoreCase(action)){
            changeGene();
        }else if (editAction.equalsIgnoreCase(action)){
            openEdit();
        }else if (emptyAction.equalsIgnoreCase(action)){
            // This branch runs only when getAction() returns an empty string, because
            // equalsIgnoreCase(null) is false and a null action matches no branch.
            openBookList();
        }
        return true;
    }

    @Override
    public void addActions(List<String> suppportActions) {
        suppportActions.add(changeGeneAction);
        suppportActions.add(editAction);
        suppportActions.add(emptyAction);
    }

    public void openBookList(){
        JumpUtil.goBookListSquare(getActivity(), "classics", "", getJumpParameter());
    }

    /**
     * 跳转到书单换基因页面
     */
    public void changeGene(){
        JumpUtil.goBookListChangeGene(getActivity(), true);
    }


    /**
     * 跳转到书单编辑页面
     */
    public void openEdit(){
        boolean isNewUser = false;
        try {
            // A missing "newuser" parameter leaves newuser null, so equalsIgnoreCase throws; the
            // catch swallows the exception and isNewUser stays false. Both "TRUE" and "true" give
            // true.
            String newuser = getParameterMap().get("newuser");
            isNewUser = newuser.equalsIgnoreCase("true");
        } catch (Exception e) {

        }
        JumpUtil.goBookListEdit(getActivity(), isNewUser, getJumpParameter());
    }




}
