/*
 * Routes a qurl to the book detail, surrounding-content, audio detail or fans-list screen,
 * matching the tab name case-insensitively in handle. Each open method reads values from the base
 * class's parameter map and calls a JumpUtil navigation method. openDetail also rewrites the
 * handler's stored qurl by appending the decoded statistics parameters. It then hands that updated
 * qurl on in the jump parameter, so the rewrite has to happen before the jump.
 */
package com.qq.reader.common.qurl.handler;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.qurl.BaseQurlHandler;
import com.qq.reader.common.stat.commstat.StatUtils;
import com.qq.reader.common.utils.JumpUtil;

import java.net.URLDecoder;
import java.util.List;
import java.util.Map;

/**
 * 解析与书籍相关的url
 * 
 */
public class DetailUrlHandler extends BaseQurlHandler
{
    public DetailUrlHandler(Activity activity, String qurl, String key)
    {
        super(activity, qurl, key);
    }

    private final String tabDetail = "detail";

    private final String tabSurrounding = "surrounding";

    private final String tabAudioDetail = "audiodetail";

    private final String tabFansList = "fanslist";

    @Override
    public void fillTabNames(List<String> tabNames)
    {
        tabNames.add(tabDetail);
        tabNames.add(tabSurrounding);
        tabNames.add(tabAudioDetail);
        tabNames.add(tabFansList);
    }

    @Override
    public boolean handle() throws Exception
    {
        // Only an unmatched or null tab gives false. Most open methods catch their own exceptions,
        // so a recognised tab returns true even when nothing opens.
        boolean ret = true;
        String tab = getTabName();
        if (tabDetail.equalsIgnoreCase(tab))
        {
            openDetail();
        }
        else if (tabSurrounding.equalsIgnoreCase(tab))
        {
            openSurrounding();
        }
        else if(tabAudioDetail.equalsIgnoreCase(tab))
        {
            openAudioDetail();
        }
        else if(tabFansList.equalsIgnoreCase(tab))
        {
            openFansList();
        }
        else
        {
            ret = false;
        }
        return ret;
    }

    /**
     * Nothing opens when the parameter map is null, and any exception from decoding or from the
     * jump is logged instead of thrown.
     */
    public void openDetail()
    {
        String bid = null;
        Map<String, String> params = getParameterMap();
        try
        {
            if (null != params)
            {
                bid = getParameterMap().get("bid");
                String tpl = null;
                // 内部bundle
                Bundle bundle = new Bundle();
                // 页面统计相关参数
                String alg = getParameterMap().get("alg");
                String itemId = getParameterMap().get("itemid");
                // The bundle holds alg and itemid only when they carry a non-empty value.
                if (!TextUtils.isEmpty(alg))
                {
                    bundle.putString("alg", alg);
                }
                if (!TextUtils.isEmpty(itemId))
                {
                    bundle.putString("itemid", itemId);
                }
                // 统计参数，解码后拼接到qurl上
                tpl = getParameterMap().get("stat_params");
                if (!TextUtils.isEmpty(tpl))
                {
                    // stat_params arrives URL-encoded; the decoded JSON text is also the tpl value
                    // passed to goBookDetail.
                    tpl = URLDecoder.decode(tpl, "utf-8");
                    String json = getQurl();
                    if(!TextUtils.isEmpty(json))
                    {
                        String query = StatUtils.jsonToQuery(tpl);
                        if(!TextUtils.isEmpty(query))
                        {
                            // The query is joined with & if the qurl already has a query string
                            // and with ? otherwise. For example, if jsonToQuery gives a=1,
                            // "…/detail?bid=5" becomes "…/detail?bid=5&a=1".
                            if(json.contains("?"))
                            {
                                json += "&" + query;
                            }
                            else
                            {
                                json += "?" + query;
                            }
                            setQurl(json);
                        }
                    }
                }
                // stat_source is put even when it is absent or empty, unlike alg and itemid.
                bundle.putString("stat_source", getParameterMap().get("stat_source"));

                // getQurl is read after setQurl, so the jump parameter carries the qurl with the
                // statistics query already appended.
                JumpUtil.goBookDetail(getBindActivity(), bid, tpl, bundle, getJumpActivityParameter().setQurl(getQurl()));
            }
        }
        catch (Exception e)
        {
            Logger.e("error", e.getMessage());
        }
    }

    private void openSurrounding()
    {
        String bookId;
        if (getParameterMap() != null)
        {

            try
            {
                bookId = getParameterMap().get("bookId");
                // Here the key is bookId, not bid. A missing or non-numeric value makes
                // Long.valueOf throw, and the empty catch then leaves the screen unopened with
                // nothing logged.
                long bookid = Long.valueOf(bookId);
                String bookName = getParameterMap().get("bname");
                JumpUtil.goBookSurrounding(getBindActivity(), bookid, bookName, getJumpActivityParameter());
            }
            catch (Exception e)
            {

            }
        }
    }
    
  //--------------------------------------听书相关--------------------------------------------------------------------  
    public void openAudioDetail()
    {
        if (getParameterMap() == null)
            return;
        String mediaId = null;
        try
        {
            if (null != getParameterMap())
            {
                mediaId = getParameterMap().get("mediaId");

                Bundle bundle = new Bundle();
                // 页面统计相关参数
                String alg = getParameterMap().get("alg");
                String itemId = getParameterMap().get("itemid");
                if (!TextUtils.isEmpty(alg))
                {
                    bundle.putString("alg", alg);
                }
                if (!TextUtils.isEmpty(itemId))
                {
                    bundle.putString("itemid", itemId);
                }
                // Unlike openDetail, the decoded statistics only go to the audio page and the
                // stored qurl is left unchanged; the jump parameter passed here is null.
                String statParams = getParameterMap().get("stat_params");
                if (!TextUtils.isEmpty(statParams))
                {
                    statParams = URLDecoder.decode(statParams, "utf-8");
                }
                JumpUtil.goAudioBookDetail(getBindActivity(), mediaId, statParams, bundle, null);
            }
        }
        catch (Exception e)
        {
            Logger.e("error", e.getMessage());
        }
    }
    
  //--------------------------------------粉丝列表--------------------------------------------------------------------  
    public void openFansList()
    {
        // There is no try block and no default, so a null map or a missing or non-numeric bid
        // throws out of handle to its caller.
        JumpUtil.goFansList(getBindActivity(), Long.parseLong(getParameterMap().get("bid")), 0, getJumpActivityParameter());
    }
}
