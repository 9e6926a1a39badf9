/*
 * Binds a fan-club header item to views found under a given root: title, author, counts, medal,
 * cover, and a score rank with an animated rank-change badge. The constructor wires one click
 * listener whose jump targets depend on the club type (9 or any other value). It also queues two
 * background tasks that load typefaces and post them back through a weakly referenced handler. The
 * same handler drives a loop that alternates the rank number and the badge icon. bind cancels that
 * loop and restarts it only after the badge image loads, and release stops it by clearing and
 * nulling the handler.
 */
package com.qq.reader.module.sns.fansclub.views;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.qurl.JumpActivityParameter;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderIOTask;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.CountFormatter;
import com.qq.reader.common.utils.ImageLoadHelper;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.module.sns.fansclub.item.FansHeaderItem;
import com.qq.reader.statistics.StatProxy;
import com.tencent.util.WeakReferenceHandler;

/**
 * M粉丝论坛列表头部
 *
 */
public class FansclubScrollHeader implements Handler.Callback {

    /**
     * A single listener instance shared by every clickable child; it dispatches on the tapped
     * view's id.
     */
    private View.OnClickListener clickListener;
    /**
     * Delivers messages to handleMessage. release sets it to null, after which neither bind nor
     * the badge-load callback posts toggle messages.
     */
    private WeakReferenceHandler handler;
    /**
     * The last item passed to bind, read by the click listener. A click before the first bind
     * throws inside the listener's try block, so it is only logged.
     */
    private FansHeaderItem item;
    /**
     * M粉丝论坛的类型，决定点击跳转和封面地址
     */
    private int type;
    private RelativeLayout rootView;
    private ImageView coverImage;
    private TextView bookNameText;
    private TextView authorNameText;
    private TextView rankIncrText;
    private TextView commentCountText;
    private TextView fansCountText;
    private TextView bgTextFirst;
    private TextView bgTextSecond;
    private TextView bgTextThird;


    private ImageView levelTagIcon;
    private ImageView levelUpIcon;

    /**
     * 等级变动图标与排名文字的切换间隔
     */
    private long levelUpDelay;
    private String logTag = getClass().getSimpleName();

    /**
     * Message codes: 0 and 1 alternate the rank text and the badge icon, while 2 and 3 carry a
     * loaded Typeface in msg.obj.
     */
    private final int msgToggleOn = 0;
    private final int msgToggleOff = 1;
    private final int msgTypefaceNumber = 2;
    private final int msgTypefaceText = 3;

    /**
     * root must be a RelativeLayout containing every id looked up below; otherwise the cast
     * throws, or a later setOnClickListener call on a missing view throws.
     */
    public FansclubScrollHeader(ViewGroup root, int type) {
        this.type = type;
        handler = new WeakReferenceHandler(this);
        rootView = (RelativeLayout) root;
        bookNameText = rootView.findViewById(R.id.scroll_header_bookname);
        authorNameText = rootView.findViewById(R.id.scroll_header_authorname);
        commentCountText = rootView.findViewById(R.id.scroll_header_commentcount);
        fansCountText = rootView.findViewById(R.id.scroll_header_fanscount);
        rankIncrText = rootView.findViewById(R.id.scroll_header_rankincr);
        levelUpIcon = rootView.findViewById(R.id.fansclub_scroll_header_levelup);
        coverImage = rootView.findViewById(R.id.fansclub_scroll_header_cover);
        levelTagIcon = rootView.findViewById(R.id.fansclub_scroll_header_leveltag);


        bgTextFirst = rootView.findViewById(R.id.scroll_header_bg_text0);
        bgTextSecond = rootView.findViewById(R.id.scroll_header_bg_text1);
        bgTextThird = rootView.findViewById(R.id.scroll_header_bg_text2);

        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The root's context is cast to Activity. Any exception in the dispatch, such as a
                // non-Activity context or a null item, is caught and logged, and the click is
                // still reported to StatProxy afterwards.
                try {
                    Activity activity = (Activity) root.getContext();
                    switch (view.getId()) {
                        case R.id.fansclub_scroll_header_leveltag:// 等级标签
                            RDM.stat("event_Z254", null, ReaderApplication.getApplicationImp());
                            URLCenter.excuteURL(activity, item.getActiveHelpUrl(), null);
                            break;
                        case R.id.fansclub_scroll_header_cover:// 书籍封面
                            // For type 9, cover and title taps open the fan-club main page and
                            // record no event; other types open book detail.
                            if (type == 9) {
                                JumpUtil.goToFansMain(activity, item.getBid(), null, null, 0, 0, false, -1, null);
                            } else {
                                RDM.stat("event_Z249", null, ReaderApplication.getApplicationImp());
                                JumpUtil.goBookDetail(activity, String.valueOf(item.getBid()), (String) null,
                                        (Bundle) null, (JumpActivityParameter) null);
                            }
                            break;
                        case R.id.scroll_header_bookname:// 书籍名称
                            if (type == 9) {
                                JumpUtil.goToFansMain(activity, item.getBid(), null, null, 0, 0, false, -1, null);
                            } else {
                                RDM.stat("event_Z250", null, ReaderApplication.getApplicationImp());
                                JumpUtil.goBookDetail(activity, String.valueOf(item.getBid()), (String) null,
                                        (Bundle) null, (JumpActivityParameter) null);
                            }
                            break;
                        case R.id.scroll_header_author_icon:// 作者头像
                        case R.id.scroll_header_authorname:// 作者名称
                            // Author icon and author name taps do nothing for type 9.
                            if (type != 9) {
                                RDM.stat("event_Z251", null, ReaderApplication.getApplicationImp());
                                JumpUtil.openAuthorPage(activity,
                                        String.valueOf(item.getAuthorId()),
                                        item.getAuthor(), null, null);
                            }
                            break;
                        case R.id.scroll_header_fanscount_layout:// 关注人数布局
                            // The fans list opens for every type; only the statistics event is
                            // skipped for type 9.
                            JumpUtil.goFansList(activity, item.getBid(), type, null);
                            if (type != 9) {
                                RDM.stat("event_Z252", null, ReaderApplication.getApplicationImp());
                            }
                            break;
                        case R.id.scroll_header_rank_layout:// 排行榜入口
                            if (type == 9) {
                                JumpUtil.goRankPage(activity, 4, 0, null);
                            } else {
                                RDM.stat("event_Z253", null, ReaderApplication.getApplicationImp());
                                JumpUtil.goRankPage(activity, 0,
                                        0, null);
                            }
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    Logger.e(logTag, e.getMessage());
                }
                StatProxy.onClick(view);
            }
        };

        coverImage.setOnClickListener(clickListener);
        bookNameText.setOnClickListener(clickListener);
        rootView.findViewById(R.id.scroll_header_author_icon).setOnClickListener(clickListener);
        authorNameText.setOnClickListener(clickListener);
        levelTagIcon.setOnClickListener(clickListener);
        rootView.findViewById(R.id.scroll_header_fanscount_layout).setOnClickListener(clickListener);
        rootView.findViewById(R.id.scroll_header_rank_layout).setOnClickListener(clickListener);

        //异步加载字体,避免耗时
        ReaderIOTask numberTypefaceTask = new ReaderIOTask() {

            @Override
            public void run() {
                super.run();
                try {
                    // Views are not touched on the worker thread; the Typeface travels in msg.obj
                    // to handleMessage, and any loading failure is only logged.
                    Typeface typeface = DisplayUtils.loadTypeface("99", true);
                    Message message = handler.obtainMessage(msgTypefaceNumber);
                    message.obj = typeface;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    Logger.e(logTag, e.getMessage());
                }
            }

        };
        // Both tasks are queued at construction, so their typefaces may arrive before or after
        // bind; they change only typefaces, never text.
        TaskScheduler.getInstance().addTask(numberTypefaceTask);

        //异步加载字体,避免耗时
        ReaderIOTask textTypefaceTask = new ReaderIOTask() {

            @Override
            public void run() {
                super.run();
                try {
                    Typeface typeface = DisplayUtils.loadTextTypeface("88");
                    Message message = handler.obtainMessage(msgTypefaceText);
                    message.obj = typeface;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    Logger.e(logTag, e.getMessage());
                }
            }

        };
        TaskScheduler.getInstance().addTask(textTypefaceTask);
    }


    @Override
    public boolean handleMessage(Message msg) {

        switch (msg.what) {
            // Codes 0 and 1 re-post each other after levelUpDelay, or after 2000 ms when it is not
            // positive. This forms an endless alternation until bind removes both codes or release
            // clears the handler.
            case msgToggleOn:
                rankIncrText.setVisibility(View.INVISIBLE);
                levelUpIcon.setVisibility(View.VISIBLE);
                handler.sendEmptyMessageDelayed(msgToggleOff, levelUpDelay > 0 ? levelUpDelay : 2000);
                break;
            case msgToggleOff:
                rankIncrText.setVisibility(View.VISIBLE);
                levelUpIcon.setVisibility(View.INVISIBLE);
                handler.sendEmptyMessageDelayed(msgToggleOn, levelUpDelay > 0 ? levelUpDelay : 2000);
                break;
            case msgTypefaceNumber:
                // A message whose obj is not a Typeface changes nothing.
                if (msg.obj != null && msg.obj instanceof Typeface) {
                    Typeface typeface = (Typeface) msg.obj;
                    bgTextFirst.setTypeface(typeface);
                    bgTextSecond.setTypeface(typeface);
                    bgTextThird.setTypeface(typeface);
                }
                break;
            case msgTypefaceText:
                if (msg.obj != null && msg.obj instanceof Typeface) {
                    Typeface typeface = (Typeface) msg.obj;
                    authorNameText.setTypeface(typeface);
                }
                break;
            default:
                break;
        }
        // Under the Handler.Callback contract, returning false lets the Handler's own
        // handleMessage run as well.
        return false;
    }

    public void bind(FansHeaderItem fHeaderItem) {
        this.item = fHeaderItem;
        // Cancels any toggle loop left from a previous item, so rebinding never runs two loops at
        // once, and restores the rank text as the visible view.
        if (handler != null) {
            handler.removeMessages(msgToggleOff);
            handler.removeMessages(msgToggleOn);
            rankIncrText.setVisibility(View.VISIBLE);
            levelUpIcon.setVisibility(View.INVISIBLE);
        }
        bookNameText.setText(item.getTitle());
        authorNameText.setText(item.getAuthor());
        // All three background texts show the same author initial.
        bgTextFirst.setText(item.getAuthorInitial());
        bgTextSecond.setText(item.getAuthorInitial());
        bgTextThird.setText(item.getAuthorInitial());

        // getMedalDrawable returns 0 for levels outside 1 to 5.
        levelTagIcon.setImageResource(getMedalDrawable(item.getActiveLevel()));
        commentCountText.setText(CountFormatter.format(item
                .getCommentCount()));
        fansCountText.setText(CountFormatter.format(item.getFansCount()));

        // Type 9 tries the fan-club cover first. A null or empty result, or any other type, falls
        // back to the book cover URL.
        String coverUrl = null;
        if (type == 9) {
            coverUrl = DisplayUtils.getFansclubCoverUrl(item.getBid());
        }
        if (TextUtils.isEmpty(coverUrl)) {
            coverUrl = DisplayUtils.getCoverUrl(item.getBid());
        }
        ImageLoader.getInstance(rootView.getContext()).displayImage(coverUrl, coverImage, ImageOptionsProvider.getInstance().getImageLoadingOptions());
        // Ranks 1 to 199 show the number; 0, negatives and 200 or more show "200+". For example,
        // rank 150 with extraValue -3 loads the level-down badge, while extraValue 0 loads no
        // badge, so no toggle starts.
        if (item.getScoreRank() < 200 && item.getScoreRank() > 0) {
            rankIncrText.setText(String.valueOf(item.getScoreRank()));
            int levelResid = 0;
            if (item.getExtraValue() < 0) {
                levelResid = R.raw.fansclub_scroll_header_leveldown;
            } else if (item.getExtraValue() > 0) {
                levelResid = R.raw.fansclub_scroll_header_levelup;
            }
            if(levelResid != 0){
                // The badge is loaded by raw resource id, with disk caching off and the load
                // animation disabled.
                RequestManager requestManager = Glide
                        .with(rootView.getContext());
                ImageLoadHelper.ViewTag tag = new ImageLoadHelper.ViewTag();
                tag.resId = levelResid;
                tag.type = 2;
                requestManager.load(Integer.valueOf(tag.resId)).dontAnimate().diskCacheStrategy(DiskCacheStrategy.NONE).listener(new RequestListener<Integer, GlideDrawable>() {
                    @Override
                    public boolean onResourceReady(GlideDrawable resource,
                                     Integer model,
                                     Target<GlideDrawable> target,
                                     boolean isFromMemoryCache,
                                     boolean isFirstResource) {
                        // For a GIF, levelUpDelay becomes twice the sum of all frame delays. For
                        // example, 10 frames of 100 ms give 2000 ms, so each side of the toggle
                        // lasts two playthroughs. A non-GIF keeps whatever value was set before.
                        if (resource instanceof GifDrawable) {
                            GifDrawable drawable = (GifDrawable) resource;
                            GifDecoder decoder = drawable.getDecoder();
                            int duration = 0;
                            for (int i = 0; i < drawable.getFrameCount(); i++) {
                                duration += decoder.getDelay(i);
                            }
                            levelUpDelay = duration * 2;
                        }
                        // Starting with code 1 shows the rank text first; the badge appears after
                        // one delay.
                        if (handler != null) {
                            handler.sendEmptyMessage(msgToggleOff);
                        }
                        return false;
                    }

                    @Override
                    public boolean onException(Exception e,
                                     Integer model,
                                     Target<GlideDrawable> target,
                                     boolean isFirstResource) {
                        // On a load failure no toggle starts, so the rank text stays visible.
                        return false;
                    }
                }).into(levelUpIcon);
            }
        } else {
            rankIncrText.setText("200+");
        }
    }

    /**
     * Drops every pending toggle and typeface message. Once the handler is nulled, bind and the
     * badge callback no longer post new ones.
     */
    public void release() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * 等级标签的资源ID
     */
    private int getMedalDrawable(int activeLevel) {
        // Levels 1 to 5 map to medal drawables; any other level returns 0.
        int drawable = 0;
        switch (activeLevel) {
            case 1:
                drawable = R.drawable.fansclub_medal_1;
                break;
            case 2:
                drawable = R.drawable.fansclub_medal_2;
                break;
            case 3:
                drawable = R.drawable.fansclub_medal_3;
                break;
            case 4:
                drawable = R.drawable.fansclub_medal_4;
                break;
            case 5:
                drawable = R.drawable.fansclub_medal_5;
                break;
        }
        return drawable;
    }
}
