/*
 * Card for an author's audio answer. parseData builds an AudioData model from the card JSON.
 * attachView hands the model to an AuthorSayItemView and routes the play button, question text and
 * whole card through doClickAction, which counts the click and opens the audio detail. Through
 * CardDataListener, isDataChanged merges purchase state and listen count from an updated AudioData
 * with the same question id, writes them back through reSaveDataBuild and rebinds the view.
 */
package com.qq.reader.module.sns.question.card;

import android.view.View;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseCommentCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.sns.question.AudioPlayHelper;
import com.qq.reader.module.sns.question.card.view.AuthorSayItemView;
import com.qq.reader.module.sns.question.data.AudioData;
import com.qq.reader.statistics.StatProxy;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作者回答卡片
 */
public class AuthorSayNewCard extends BaseCommentCard implements
        CardDataListener
{

    /**
     * 卡片数据
     */
    protected AudioData data;

    /**
     * 是否显示 最新 标签 默认不显示
     */
    protected boolean isSHowTopTag()
    {
        // Subclasses override this to show the latest tag; the value is read again on every
        // attachView.
        return false;
    }

    public AuthorSayNewCard(BaseNativePage nativePage, String s, int resId)
    {
        super(nativePage, s, resId);
    }

    @Override
    public int getResLayoutId()
    {
        return R.layout.author_say_item_card_layout;
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception
    {
        // A fresh AudioData replaces the previous one on every parse, so isDataChanged compares
        // against the latest parsed question.
        data = new AudioData();
        data.parse(jsonObject);
        return true;
    }

    @Override
    public void attachView()
    {
        View parent = getCardRootView();
        AuthorSayItemView view = (AuthorSayItemView) ViewHolderUtils
                .findCachedView(parent, R.id.audio_view);
        view.setShowTopTag(isSHowTopTag());
        view.bindData(data);
        // 播放按钮
        view.setOnPlayBtnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The play button passes true so the detail opens without a popup; the question
                // text and the card body pass false.
                doClickAction(true);
                StatProxy.onClick(v);
            }
        });
        // 问题
        view.setOnAskContentListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                doClickAction(false);
                StatProxy.onClick(v);
            }
        });
        // 整个item
        parent.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                doClickAction(false);
                StatProxy.onClick(v);
            }
        });
        doStatExposure();
    }

    /**
     * 统计点击并播放音频
     */
    protected void doClickAction(boolean noPopup)
    {
        doStatClick();
        AudioPlayHelper.openAudioDetail(this.getEvnetListener().getFromActivity(),
                data, noPopup);
    }

    @Override
    public boolean isDataChanged(AudioData newData) throws Exception
    {
        // Matching is by question id only. When the ids match, only purchased and listenCount are
        // copied; every other field of newData is ignored.
        String id = newData.getQuestion().getId();
        if (data.getQuestion().getId().equals(id))
        {
            data.getAnswer().setPurchased(newData.getAnswer().getPurchased());// 是否购买过
            data.getAnswer().setListenCount(newData.getAnswer().getListenCount());// 收听次数
            try
            {
                // A JSONException from doReSave is only printed, so the view is still rebound and
                // true is still returned.
                doReSave();
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
            // Rebinds only when the card already has a root view; otherwise only the model is
            // updated.
            if (getCardRootView() != null)
            {
                attachView();
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean reSaveDataBuild(JSONObject originalData) throws JSONException
    {
        // 将数据存入回原jsonObject
        JSONObject answer = originalData.optJSONObject("answer");
        answer.putOpt("listenCount", data.getAnswer().getListenCount());// 收听次数
        answer.putOpt("purchased", data.getAnswer().getPurchased());// 是否购买过
        return true;
    }

    /**
     * 统计曝光
     */
    protected void doStatExposure()
    {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("origin", getOriginParams());
        RDM.stat("event_Z456", map,
                ReaderApplication.getApplicationImp());
    }

    /**
     * 统计点击
     */
    protected void doStatClick()
    {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("origin", getOriginParams());
        RDM.stat("event_Z457", map,
                ReaderApplication.getApplicationImp());
    }

    /**
     * 获得数据统计的参数
     */
    protected String getOriginParams()
    {

        String origin = "";
        if (data != null && data.getAnswer() != null) {
            // Answer type 2 maps to origin "1" and any other type maps to "0". With no data or no
            // answer, the origin stays an empty string.
            switch (data.getAnswer().getAnswerType())
            {
                case 2:
                    origin = "1";
                    break;
                default:
                    origin = "0";
                    break;
            }
        }
        return origin;
    }

    
}
