/*
 * Holds in-memory popup medal state for the whole process behind a singleton created on the first
 * getInstance call. It keeps three things: a queue of medals to show, deduplicated by medalId; a
 * list of ids to report, kept unique by a companion set; and one separate fans task medal.
 * MedalPopupController fills the queue and the report list and clears the report list after a
 * successful report.
 */
package com.qq.reader.module.medal;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;

public class MedalPopupDataManager
{
    private ArrayList<Medal> medalList;
    private ArrayList<String> reportMedalGroupIdList;//上报数据
    /**
     * Mirrors reportMedalGroupIdList for fast membership checks; both are changed together in
     * addReportMedal and cleanReportMedal.
     */
    private HashSet<String> reportMedalGroupIdSet;//上报缓存数据

    private Medal fansTaskMedal;

    /**
     * The JVM creates the instance when Holder is first initialized, which happens on the first
     * getInstance call.
     */
    public static class Holder
    {
        public static MedalPopupDataManager instance = new MedalPopupDataManager();
    }

    private MedalPopupDataManager()
    {
        medalList = new ArrayList<>();
        reportMedalGroupIdList = new ArrayList<>();
        reportMedalGroupIdSet = new HashSet<>();
    }

    public static MedalPopupDataManager getInstance()
    {
        return Holder.instance;
    }

    /**
     * Example: adding "a", "b", "a" leaves the list as ["a", "b"]; null or empty ids are ignored.
     */
    public void addReportMedal(String medal){
        if (TextUtils.isEmpty(medal)){
            return;
        }

        if (!reportMedalGroupIdSet.contains(medal)){
            reportMedalGroupIdSet.add(medal);
            reportMedalGroupIdList.add(medal);
        }
    }

    /**
     * Returns the live list, so callers see later additions and clears.
     */
    public ArrayList<String> getReportMedalList(){
        return reportMedalGroupIdList;
    }

    public void cleanReportMedal(){
        reportMedalGroupIdList.clear();
        reportMedalGroupIdSet.clear();
    }

    /**
     * The first medal queued with a given medalId wins; later ones with the same id are dropped.
     */
    public void addMedal(Medal medal)
    {
        if (medal == null)
        {
            return;
        }

        if(medalList.size()==0){
            medalList.add(medal);
        }else{
            for(int i=0;i<medalList.size();i++){
                if(medalList.get(i).getMedalId().equals(medal.getMedalId())){
                    return;
                }
            }
            medalList.add(medal);
        }


    }

    public void removeMedal(Medal medal)
    {
        if(medalList.size()==0){
            return;
        }

        for(int i=0;i<medalList.size();i++){
            if(medalList.get(i).getMedalId().equals(medal.getMedalId())){
                // The decrement rechecks the element that shifted into index i, so every match is
                // removed, not just the first.
                medalList.remove(i--);
            }
        }

    }

    /**
     * Returns the head of the queue without removing it, or null when the queue is empty.
     */
    public Medal getFirstMedal()
    {
        if (medalList.size() > 0)
        {
            return medalList.get(0);
        }
        else
        {
            return null;
        }
    }

    public void clearMedals()
    {
        medalList.clear();
    }

    public Medal getFansTaskMedal()
    {
        return fansTaskMedal;
    }

    public void setFansTaskMedal(Medal fansTaskMedal)
    {
        this.fansTaskMedal = fansTaskMedal;
    }
}
