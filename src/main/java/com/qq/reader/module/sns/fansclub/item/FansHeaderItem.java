/*
 * Holds the header data of a book's fan club card. The constructor seeds the book id, title,
 * author and author initial so they exist before any reply arrives. parseData then overwrites them
 * from JSON, keeping the seeded bid and title when those keys are absent, and fills the fan
 * counts, sign-in and level fields. The author initial is derived in both places through
 * isLetterOrChinese, but each place uses a different fallback.
 */
package com.qq.reader.module.sns.fansclub.item;

import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.module.bookstore.qnative.item.CardItem;

import org.json.JSONObject;

public class FansHeaderItem extends CardItem {
	private String tag;
	private String title;
	private long bid;
	private int commentCount;
	private String author;//book's author
	private Long authorId;
	private int scoreRank;
	private int extraValue;
	private int fansCount;
	private int activeLevel;
	private int isTop3;
	private int signStatus;// 粉丝签到的状态
	private int fansValue;// 粉丝值
	private String activeHelpUrl;// 活动等级帮助跳转路径
	private int upgradeCheck;// 大于0时检查是否升级或进入前三
    private float score;//book's score
    private String authorInitial;//书籍作者的名字的首字母
    
    /**
     * bookId is unboxed, so a null id throws NullPointerException. A null title or author becomes
     * an empty string. The initial is the author's first character only when it is an ASCII letter
     * or a CJK ideograph, otherwise it is empty; for example "abc" gives "a" and "123" gives "".
     */
    public FansHeaderItem(Long bookId,String title,String auther)
    {
        tag = "FansclubHeaderItem";
        this.author="";
        bid = bookId.longValue();
        if(title!=null)
            this.title=title;
        else
            this.title="";
        if(auther!=null)
        {
            this.author=auther;
            if((this.author.length()>0)&&isLetterOrChinese(this.author.charAt(0)))
                authorInitial=String.valueOf(this.author.charAt(0));
            else
                authorInitial="";
        }else
        {
            this.author="";
            authorInitial="";
        }
    }

	public void parseData(JSONObject json)
    {
        if (json != null)
            try
            {
                // The seeded bid is passed as the default, so a reply without "bid" keeps the
                // constructor value; title below works the same way.
                bid = json.optLong("bid", bid);
                // optDouble returns NaN for a missing key, so score becomes Float.NaN rather than
                // 0.
                score = (float)json.optDouble("score");
                commentCount = json.optInt("commentcount");
                author = json.optString("author","");
                // author cannot be null because optString was given an empty default. Unlike the
                // constructor, the fallback here is the character "书", so after parsing the
                // initial is never empty.
                if((author!=null) && (author.length()>0) && isLetterOrChinese(author.charAt(0)))
                    authorInitial=String.valueOf(author.charAt(0));
                else
                	authorInitial="书";
                // optLong yields 0 for a missing key, so authorId is non-null after parseData,
                // though it is still null before parseData runs.
                authorId = json.optLong("authorid");
                title = json.optString("title",title);
                scoreRank = json.optInt("scorerank");
                fansCount = json.optInt("fanscount");
                isTop3 = json.optInt("istop3");
                activeLevel = json.optInt("activeLevel");
                signStatus = json.optInt("signStatus");
                fansValue = json.optInt("fansvalue");
                activeHelpUrl = json.optString("activeHelpQurl");
                upgradeCheck = json.optInt("upgradeCheck");
            }
            catch(Exception e)
            {
                // An exception stops parsing at the failing field: fields read before it keep
                // their new values and later fields keep their old ones.
                Logger.e(tag, e.getMessage());
            }
    }
    
    /**
     * Accepts a-z (97-122), A-Z (65-90) and the CJK Unified Ideographs range U+4E00 to U+9FA5;
     * digits, punctuation and full-width letters return false.
     */
    public static boolean isLetterOrChinese(char c)
    {
        return  (97<=c && c<=122) || 
                (65<=c && c<=90) ||
                ( 0x4E00<=c && c<= 0x9FA5);
    }
    
    public long getBid()
    {
        return bid;
    }

    
    public int getCommentCount()
    {
        return commentCount;
    }

	public String getAuthor() {
		return author;
	}

	public Long getAuthorId() {
		return authorId;
	}

	public String getTitle() {
		return title;
	}

	public int getScoreRank() {
		return scoreRank;
	}

	public int getExtraValue() {
		return extraValue;
	}

	public int getFansCount() {
		return fansCount;
	}

	public int getActiveLevel() {
		return activeLevel;
	}

	public int getIsTop3() {
		return isTop3;
	}

	public int getSignStatus() {
		return signStatus;
	}

	public int getFansValue() {
		return fansValue;
	}

	public String getAuthorInitial() {
		return authorInitial;
	}

	public int getUpgradeCheck() {
		return upgradeCheck;
	}

	public String getActiveHelpUrl() {
		return activeHelpUrl;
	}

}
