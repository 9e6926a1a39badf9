/*
 * Routes a parsed qurl to one of eight book-list screens: handle reads the tab name from the base
 * class, compares it case-insensitively with the tab constants, and calls the matching open
 * method. Each open method reads its values from the shared parameter map, applies defaults where
 * it has them, and passes them with the bound activity to a JumpUtil navigation call. fillTabNames
 * lists the same eight constants, so a new tab needs a constant, an entry there and a branch in
 * handle.
 */
package com.qq.reader.common.qurl.handler;

import android.app.Activity;
import android.text.TextUtils;

import com.qq.reader.common.qurl.BaseQurlHandler;
import com.qq.reader.common.utils.JumpUtil;

import java.util.List;

/**
 * 解析与书单相关的url
 * 
 */
public class BookListUrlHandler extends BaseQurlHandler
{
    public BookListUrlHandler(Activity activity, String qurl, String key)
    {
        super(activity, qurl, key);
    }

    /**
     * Tab names this handler answers to; handle matches them ignoring case, so "BookListSquare"
     * also opens the square.
     */
    private final String tabBookListSquare = "booklistSquare";

    private final String tabMyBookList = "myBookList";

    private final String tabHisBookList = "hisBookList";

    private final String tabBookListWithIt = "bookListWithIt";

    private final String tabDetail = "detail";

    private final String tabComment = "comment";

    private final String tabReward = "reward";

    private final String tabTopicList = "topicList";

    @Override
    public void fillTabNames(List<String> tabNames)
    {
        tabNames.add(tabBookListSquare);
        tabNames.add(tabMyBookList);
        tabNames.add(tabHisBookList);
        tabNames.add(tabBookListWithIt);
        tabNames.add(tabDetail);
        tabNames.add(tabComment);
        tabNames.add(tabReward);
        tabNames.add(tabTopicList);
    }

    @Override
    public boolean handle() throws Exception
    {
        // Stays true for every recognised tab. Only an unknown or null tab name gives false,
        // because equalsIgnoreCase returns false for null.
        boolean ret = true;
        String tab = getTabName();
        if (tabBookListSquare.equalsIgnoreCase(tab))
        {
            openBookListSquare();
        }
        else if (tabMyBookList.equalsIgnoreCase(tab))
        {
            openMyBookList();
        }
        else if (tabHisBookList.equalsIgnoreCase(tab))
        {
            openHisBookList();
        }
        else if (tabBookListWithIt.equalsIgnoreCase(tab))
        {
            openBookListWithIt();
        }
        else if (tabDetail.equalsIgnoreCase(tab))
        {
            openBookDetail();
        }
        else if (tabComment.equalsIgnoreCase(tab))
        {
            openComment();
        }
        else if (tabReward.equalsIgnoreCase(tab))
        {
            openReward();
        }
        else if (tabTopicList.equalsIgnoreCase(tab))
        {
            openTopicList();
        }
        else
        {
            ret = false;
        }
        return ret;
    }

    private void openTopicList()
    {
        // The default "1" is kept only when there is no parameter map at all; once the map exists,
        // its tabIndex value is used as it is.
        String tabIndex = "1";
        if (null != getParameterMap())
        {
            tabIndex = getParameterMap().get("tabIndex");
        }
        JumpUtil.goTopicList(getBindActivity(), tabIndex, getJumpActivityParameter());
    }

    private void openReward()
    {
        String bsid = "0";
        if (null != getParameterMap())
        {
            bsid = getParameterMap().get("bsid");
        }
        // Long.parseLong throws NumberFormatException on a non-numeric bsid, and handle passes
        // that on to its caller because it declares throws Exception.
        JumpUtil.goBookListReward(getBindActivity(), Long.parseLong(bsid));
    }

    private void openBookListSquare()
    {
        String tabIndex = "0";
        String tag = "";
        if (null != getParameterMap())
        {
            tabIndex = getParameterMap().get("tabIndex");
            // The tag argument comes from the sex parameter.
            tag = getParameterMap().get("sex");// 标签
        }
        String sort = "classics";

        // Only tabIndex "2" picks most_hot; "0", "1", a null value or anything else falls back to
        // classics. For example, tabIndex=2 gives most_hot and tabIndex=5 gives classics.
        if ("0".equals(tabIndex))
        {
            sort = "classics";
        }
        else if ("1".equals(tabIndex))
        {
            sort = "classics";
        }
        else if ("2".equals(tabIndex))
        {
            sort = "most_hot";
        }
        else
        {
            sort = "classics";
        }

        JumpUtil.goBookListSquare(getBindActivity(), sort, tag, getJumpActivityParameter());
    }

    private void openMyBookList()
    {
        JumpUtil.goMyBookList(getBindActivity(), getJumpActivityParameter());
    }

    private void openHisBookList()
    {
        String uid = "";
        if (null != getParameterMap())
        {
            uid = getParameterMap().get("uid");
        }
        JumpUtil.goUserBookList(getBindActivity(), uid, getJumpActivityParameter());
    }

    private void openBookListWithIt()
    {
        String bid = "";
        String booktype = "";
        String rfrom = "";
        if (null != getParameterMap())
        {
            bid = getParameterMap().get("bid");
            booktype = getParameterMap().get("bookType");
            // The dataType parameter is sent as the rfrom argument, and bookType is looked up with
            // that exact capitalisation.
            rfrom = getParameterMap().get("dataType");
        }
        JumpUtil.goBookListWithBook(getBindActivity(), bid, booktype, rfrom, getJumpActivityParameter());
    }

    private void openBookDetail()
    {
        String bid = "";
        if (null != getParameterMap())
        {
            bid = getParameterMap().get("bid");
        }
        // There is no fallback here, unlike openComment: an empty or non-numeric bid makes
        // Long.parseLong throw out of handle.
        JumpUtil.goBookListDetail(getBindActivity(), Long.parseLong(bid), getJumpActivityParameter());
    }

    private void openComment()
    {
        String bid = null;
        String index = null;
        String limit = null;
        if (null != getParameterMap())
        {
            bid = getParameterMap().get("bid");
            index = getParameterMap().get("floorIndex");
            limit = getParameterMap().get("floorNext");
        }
        // Missing or empty values get defaults, so a qurl with only bid=12 opens comments for list
        // 12 from floor 0 with a limit of 20. Non-numeric values still throw in the parse calls
        // below.
        if (TextUtils.isEmpty(bid))
        {
            bid = "0";
        }
        if (TextUtils.isEmpty(index))
        {
            index = "0";
        }

        if (TextUtils.isEmpty(limit))
        {
            limit = "20";
        }
        JumpUtil.goBookListComment(getBindActivity(), Long.parseLong(bid), Integer.parseInt(index), Integer.parseInt(limit), getJumpActivityParameter());
    }
}
