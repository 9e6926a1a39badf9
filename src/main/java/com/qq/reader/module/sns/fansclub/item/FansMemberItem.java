/*
 * Holds one fan ranking entry parsed from JSON and orders entries by rank. parseData stores the
 * rank twice: once as ranking, which setRanking may later change, and once as displayRanking,
 * which has no setter and keeps the server value. updateTopState derives the inTop flag from
 * ranking and num against a cut-off chosen by a condition string. compareTo sorts lists with the
 * lowest ranking first.
 */
package com.qq.reader.module.sns.fansclub.item;

import com.qq.reader.module.bookstore.qnative.item.CardItem;

import org.json.JSONObject;

public class FansMemberItem extends CardItem implements Comparable
{

    public void parseData(JSONObject json)
    {
        nick = json.optString("nick");
        uid = json.optLong("uid");
        num = json.optLong("num");
        ranking = json.optInt("ranking");
        // This reads the same key as ranking, so the parsed rank is preserved here even after
        // setRanking changes ranking.
        displayRanking = json.optInt("ranking");
        titlePos = json.optInt("titlepos");
        icon = json.optString("icon");
        title = json.optString("title");
        isManito = json.optInt("isManito");
        authorId = json.optLong("authorId");
    }

    /**
     * Conditions "0", "1" and "2" set the cut-off to rank 100, 200 and 500. inTop becomes true
     * only when ranking is at or below the cut-off and num is non-zero; for example, ranking 150
     * with num 3 gives false for "0" and true for "1". Any other condition, including null, leaves
     * inTop unchanged.
     */
    public void updateTopState(String condition)
    {
        if ("0".equals(condition))
        {
            if (ranking <= 100 && num != 0L){
                inTop = true;
            }else{
                inTop = false;
            }
        } else
        if ("1".equals(condition))
        {
            if (ranking <= 200 && num != 0L){
                inTop = true;
            }else{
                inTop = false;
            }
        } else
        if ("2".equals(condition))
        {
            if (ranking <= 500 && num != 0L){
                inTop = true;
            }else{
                inTop = false;
            }
        }
    }

    public String getNick()
    {
        return nick;
    }

    public long getUid()
    {
        return uid;
    }

    public void setUid(long l)
    {
        uid = l;
    }

    public long getNum()
    {
        return num;
    }

    public void setNum(long l)
    {
        num = l;
    }

    /**
     * A negative ranking is written back as 0 when read, so the field itself changes.
     * compareByRanking reads the field directly and sees the negative value until this getter has
     * run.
     */
    public int getRanking()
    {
        if (ranking < 0)
            ranking = 0;
        return ranking;
    }

    public void setRanking(int i)
    {
        ranking = i;
    }

    public int getTitlePos()
    {
        return titlePos;
    }

    public String getIcon()
    {
        return icon;
    }

    public void setIcon(String s)
    {
        icon = s;
    }

    public boolean isInTop()
    {
        return inTop;
    }

    public void setInTop(boolean flag)
    {
        inTop = flag;
    }

    /**
     * Clamps a negative display rank to 0 and stores it, in the same way as getRanking.
     */
    public int getDisplayRanking()
    {
        if (displayRanking < 0)
            displayRanking = 0;
        return displayRanking;
    }

    /**
     * Orders ascending by ranking. Equal rankings return 0.
     */
    public int compareByRanking(FansMemberItem attnserItem)
    {
        return ranking < attnserItem.ranking ? -1 : (ranking == attnserItem.ranking ? 0 : 1);
    }

    /**
     * The argument is cast without a check, so comparing with any other type throws
     * ClassCastException.
     */
    public int compareTo(Object obj)
    {
        return compareByRanking((FansMemberItem)obj);
    }

    public int getIsManito()
    {
        return isManito;
    }

    public long getAuthorId()
    {
        return authorId;
    }

    private String nick;
    private long uid;
    private long num;
    private int ranking;
    private int titlePos;
    private int displayRanking;
    private String icon;
    private String title;
    private boolean inTop = false;
    private int isManito;
    private long authorId;
}
