/*
 * Renders one paragraph comment as a card in a list page and handles what the user does on it.
 * parseData turns a JSON object, or an already parsed cached comment, into a ParagraphComment
 * stored as item 0. attachView later reads that item back to fill in the text, avatar, name, time,
 * badges, an optional border, and either a private label or a praise counter. Taps are reported to
 * the host through getEvnetListener().doFunction as a Bundle whose int "_key" says which action
 * happened. A like is applied to the model and views at once, then kept, adjusted or rolled back
 * when a background praise task answers. The pinned-header setters only take effect if they are
 * called before attachView.
 */
package com.qq.reader.module.readpage.business.paragraphcomment.card;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.emotion.EmotionParser;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.login.LoginCallback2;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.common.readertask.protocol.ParaCommentPraiseTask;
import com.qq.reader.common.utils.CountFormatter;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.listener.DebouncedClickListener;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.paragraphcomment.ParagraphCommentBorder;
import com.qq.reader.module.readpage.business.paragraphcomment.model.CachedParagraphComment;
import com.qq.reader.module.readpage.business.paragraphcomment.model.ParagraphComment;
import com.qq.reader.module.sns.reply.format.ReplyTextBuilder;
import com.qq.reader.readengine.model.ReaderNote;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.CenteredImageSpan;
import com.qq.reader.view.CustomToast;
import com.qq.reader.view.anim.AgreeAnimPopup;
import com.qq.reader.view.mask.MaskUtils;
import com.qq.reader.widget.UserCircleImageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Card for a single comment. Its one data item, the ParagraphComment, is shared by the click
 * handlers and network callbacks, which all read and change it in place.
 */
public class ParagraphCommentCard extends BaseCard {

    /**
     * Set from item 0 by attachView or setNote. The praise handlers change its isAgree and
     * agreeCount directly, so the model always matches what the counter shows.
     */
    private ParagraphComment mParagraphComment;

    /**
     * Kept so that tryHideAgreePopAnim can dismiss the like popup shown by doAgree. It stays null
     * until the first successful like.
     */
    private com.qq.reader.view.anim.AgreeAnimPopup mAgreePopupWindow;
    /**
     * Read once from the page arguments. When true, the stat events for expand, praise and
     * user-center taps are skipped.
     */
    private boolean isImportBook = false;

    /**
     * Chooses which stat event a praise tap reports: "event_z437" when true, otherwise
     * "event_Z62".
     */
    private boolean mFromAuthorWords;

    private boolean isHavePaddingTop = true;
    //是否置顶
    private boolean isToping = false;
    //置顶标题内容
    private String headerTitle;
    //置顶标题距离顶部padding
    private int headerPaddingTop = 0;

    /**
     * Filled in by the constructor from isHorizontal(), so the card keeps the orientation it was
     * built in. In landscape it fixes the container width at 343dp and gives the pinned header a
     * 40dp top padding.
     */
    private boolean isHorizontal = false;

    /**
     * Reads "paragraph_key_import" from the bound page's arguments, with false as the default.
     * Field initializers such as the two animations run after super() returns and before this
     * body.
     */
    public ParagraphCommentCard(BaseNativePage baseNativePage, String id) {
        super(baseNativePage, id);
        Bundle bundle = getBindPage().getArguments();
        isImportBook = bundle.getBoolean("paragraph_key_import", false);
        isHorizontal = isHorizontal();
    }

    /**
     * Loaded from the application context when the card is created. Neither animation is started
     * anywhere in this card except the shake in doAgree.
     */
    private Animation mAgreeAnimaiton = AnimationUtils.loadAnimation(ReaderApplication.getApplicationImp(), R.anim.agreescale_out);
    /**
     * Shake played when the user taps praise on a comment they have already liked.
     */
    private Animation mUnAgreeAnimaiton = AnimationUtils.loadAnimation(ReaderApplication.getApplicationImp(), R.anim.hasagree_shake);

    @Override
    public int getResLayoutId() {
        return R.layout.bookstore_section_comment_item;
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        ParagraphComment paragraphComment;
        boolean inCache = jsonObject.optBoolean("data_from_cache", false);
        if (inCache) {
            paragraphComment = ((CachedParagraphComment) jsonObject).getComment();
        } else {
            paragraphComment = new ParagraphComment();
            paragraphComment.parseData(jsonObject);
        }
        addItem(paragraphComment);
        return true;
    }

    @Override
    public void attachView() {
        if (isHorizontal) {
            // In landscape the card is pinned to 343dp wide instead of using the width from the
            // layout file.
            View layoutRl = ViewHolderUtils.findCachedView(getCardRootView(), R.id.container_rl);
            layoutRl.getLayoutParams().width = DisplayUtils.dpToPx(343f);
        }

        initNightMode();
        mParagraphComment = (ParagraphComment) getItemList().get(0);
        if (mParagraphComment == null) {
            return;
        }

        // The card id becomes the comment id.
        setCardId(mParagraphComment.id);
        final TextView textView = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.tv_section_comment);
        // isReply == 0 marks a top-level comment. Any other value uses ReplyTextBuilder.
        if (mParagraphComment.isReply == 0) {
            if (mParagraphComment.isHotNote) {
                CenteredImageSpan span;
                if (AppConfig.ThemeConfig.nightMode) {
                    span = new CenteredImageSpan(getEvnetListener().getFromActivity(), R.drawable.win_hot_note_icon_night);
                } else {
                    span = new CenteredImageSpan(getEvnetListener().getFromActivity(), R.drawable.win_hot_note_icon);
                }

                // "1  " is a placeholder. The span set on character 0 below replaces the "1" with
                // the hot-note icon, and the two spaces separate it from the text. The cast
                // assumes EmotionParser returns a SpannableString for this input.
                SpannableString replySpannableString = (SpannableString) EmotionParser.parse(getEvnetListener().getFromActivity(), "1  " + mParagraphComment.replyContent, textView.getTextSize(), 1, 3);
                replySpannableString.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                textView.setText(replySpannableString);
            } else {
                textView.setText(EmotionParser.parse(getEvnetListener().getFromActivity(), mParagraphComment.replyContent, textView.getTextSize(), 1, 3));
            }
        } else {
            // Reply info stays null when there is no nickname, so ReplyTextBuilder gets no reply
            // target to show.
            ReplyTextBuilder.ReplyInfo replyInfo = null;
            if (!TextUtils.isEmpty(mParagraphComment.replyNickName)) {
                replyInfo = new ReplyTextBuilder.ReplyInfo(
                        mParagraphComment.replyNickName,// 被回复人昵称
                        mParagraphComment.isReplyAuthor ? mParagraphComment.replyAuthorId : String.valueOf(mParagraphComment.replyUin),// 被回复人Uin/作者ID
                        mParagraphComment.isReplyAuthor // 是否回复作者
                );
            }
            if (mParagraphComment.isHotNote) {
                textView.setText((SpannableString) ReplyTextBuilder.buildReplyTextWithBadges(
                        getEvnetListener().getFromActivity(),
                        mParagraphComment.isHotNote,// 是否是精华评论
                        false,
                        mParagraphComment.replyContent,
                        replyInfo,// 回复指向
                        textView.getTextSize()));
            } else {
                textView.setText(ReplyTextBuilder.buildReplyTextWithBadge(
                        getEvnetListener().getFromActivity(),
                        false,
                        mParagraphComment.replyContent,
                        replyInfo,// 回复指向
                        textView.getTextSize()));
            }
            //【重要！】设置点击事件监听器，否则ClickableSpan不生效
            textView.setOnTouchListener(ReplyTextBuilder.createLinkTouchListener());
        }

        final ImageView arrowDown = (ImageView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.section_comment_arrow_down);
        // Posted so the check runs after layout. Before the first layout getLayout() is null, and
        // isMaxLines would always return false.
        textView.post(new Runnable() {
            @Override
            public void run() {
                // The arrow is shown only when the text needs at least 3 lines and the laid-out
                // text is not the same as the full text.
                if (isMaxLines(textView, 3)) {
                    arrowDown.setVisibility(View.VISIBLE);
                } else {
                    arrowDown.setVisibility(View.GONE);
                    
                }

            }
        });
        arrowDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expands the text to at most 200 lines and hides the arrow, so a second tap does
                // nothing.
                if (arrowDown.getVisibility() == View.VISIBLE) {
                    // Despite its name this holds the measured height in pixels. The posted
                    // runnable subtracts it from the height after relayout and sends the
                    // difference to the host with "_key" 2. For example, 120px before and 300px
                    // after sends 180.
                    final int linesBefore = textView.getMeasuredHeight();
                    textView.setMaxLines(200);
                    arrowDown.setVisibility(View.GONE);
                    textView.post(new Runnable() {
                        @Override
                        public void run() {
                            int heightAfter = textView.getMeasuredHeight();
                            int deltaLines = heightAfter - linesBefore;
                            Bundle bundle = new Bundle();
                            bundle.putInt("_key", 2);
                            bundle.putInt("height", deltaLines);
                            getEvnetListener().doFunction(bundle);
                        }
                    });
                    if (!isImportBook) {
                        RDM.stat("event_Z63", null, getEvnetListener().getFromActivity());
                    }
                }
                StatProxy.onClick(v);
            }
        });
        // A tap on the card body asks the host to open the action dialog for this comment.
        ViewHolderUtils.findCachedView(getCardRootView(), R.id.rl_root).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                showLinearDialog();
            }
        });
        // A tap on the outer container only sends "_key" 3. What happens next is left to the host.
        ViewHolderUtils.findCachedView(getCardRootView(), R.id.container_rl).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putInt("_key", 3);
                getEvnetListener().doFunction(bundle);
            }
        });
        // pub == 0 marks a private comment. It shows a private label where the praise counter
        // would be, and setPrivateSign attaches no praise click handler.
        if (mParagraphComment.pub == 0) {
            setPrivateSign();
        } else {
            setPraise();
        }
        final UserCircleImageView avatarView = (UserCircleImageView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.iv_author_avatar);
        ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(mParagraphComment.userIcon, avatarView, ImageOptionsProvider.getInstance().getAuthorHeadOptions());
        avatarView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                goUserCenter();
            }
        });

        customUserMark();
        TextView userNameView = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.tv_author_name);
        // Names longer than 14 characters are cut to their first 14 plus "...". For example, a
        // 20-character name shows 14 characters followed by the ellipsis. Names of exactly 14
        // characters are shown whole. userName must not be null.
        if(mParagraphComment.userName.length()>14){
            userNameView.setText(mParagraphComment.userName.substring(0,14)+"...");
        }else {
            userNameView.setText(mParagraphComment.userName);
        }
        userNameView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                goUserCenter();
            }
        });
        TextView publishTimeView = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.tv_publish_time);
        String time = CountFormatter.formatTime(mParagraphComment.creatTime);
        publishTimeView.setText(time);
        // The border is optional. Its top and bottom images are chosen by the current day or night
        // theme.
        if (mParagraphComment.getBorder() != null) {
            ParagraphCommentBorder paragraphCommentBorder = mParagraphComment.getBorder();
            ImageView borderTopImageView = (ImageView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.border_top_iv);
            ImageView borderBottomImageView = (ImageView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.border_bottom_iv);

            Double underHeight = paragraphCommentBorder.getUnderHeight();
            Double topHeight = paragraphCommentBorder.getTopHeight();
            if (AppConfig.ThemeConfig.nightMode) {
                ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(paragraphCommentBorder.getNightTopImageUrl(), borderTopImageView);
                ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(paragraphCommentBorder.getNightUnderImageUrl(), borderBottomImageView);
            } else {
                ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(paragraphCommentBorder.getDayTopImageUrl(), borderTopImageView);
                ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(paragraphCommentBorder.getDayUnderImageUrl(), borderBottomImageView);
            }


            //边框高度按基准高度的比例计算
            int baseHeight = DisplayUtils.dpToPx(74);
            // Each border height is its ratio times 74dp in pixels, cut down to an int. For
            // example, at density 2.0 the base is 148px, so a ratio of 0.5 gives 74px.
            ViewGroup.LayoutParams lp = borderBottomImageView.getLayoutParams();
            lp.height = (int) (baseHeight * underHeight);
            borderBottomImageView.setLayoutParams(lp);

            ViewGroup.LayoutParams lp1 = borderTopImageView.getLayoutParams();
            lp1.height = (int) (baseHeight * topHeight);
            borderTopImageView.setLayoutParams(lp1);
        }
    }
    //用户标记：0.普通读者 1.包月用户 2.包年用户
    private void customUserMark() {

        //是否显示包月、包年标记
        boolean monthVipMark, yearVipMark;
        // Unknown vipType values are treated like 0, showing no VIP mark.
        switch (mParagraphComment.vipType) {
            case 0: monthVipMark = yearVipMark =  false; break;
            case 1: monthVipMark = true; yearVipMark = false; break;
            case 2: monthVipMark = false; yearVipMark = true; break;
            default: monthVipMark = yearVipMark  = false; break;
        }
        // The flags line up by index with tempMarkArray. Index 3 is the month mark and index 4 is
        // the year mark.
        boolean[] boolFlag =  new boolean[]{false, false, false, monthVipMark ,yearVipMark };
        LinearLayout ll_user_mark = (LinearLayout) ViewHolderUtils.findCachedView(getCardRootView(), R.id.ll_user_mark);
        //作者标记
        ImageView iv_author_mark = (ImageView) ViewHolderUtils.findCachedView(ll_user_mark, R.id.iv_author_mark);
        //管理员标记
        ImageView iv_admin_mark = (ImageView) ViewHolderUtils.findCachedView(ll_user_mark, R.id.iv_admin_mark);
        //用户活动标记
        ImageView iv_act_level_mark = (ImageView) ViewHolderUtils.findCachedView(ll_user_mark, R.id.iv_act_level_mark);
        //用户粉丝标记
        ImageView iv_fans_level_mark = (ImageView) ViewHolderUtils.findCachedView(ll_user_mark, R.id.iv_fans_level_mark);
        //包月头像标记
        ImageView iv_month_vip_mark = (ImageView) ViewHolderUtils.findCachedView(ll_user_mark, R.id.iv_month_vip_mark);
        //包年头像标记
        ImageView iv_year_vip_mark = (ImageView) ViewHolderUtils.findCachedView(ll_user_mark, R.id.iv_year_vip_mark);
        View[] tempMarkArray = {iv_admin_mark, iv_act_level_mark, iv_fans_level_mark, iv_month_vip_mark, iv_year_vip_mark};
        //上述标记的排列顺序为：1.活动 2.粉丝等级 3.管理员
        View[] viewMarkArray = {iv_act_level_mark, iv_fans_level_mark, iv_admin_mark, iv_month_vip_mark, iv_year_vip_mark};
        //累计可见标记数
        int vivibleCnt = 0;
        // The loop stops at the shorter of the two arrays. Today both hold five entries.
        for (int i = 0; i < boolFlag.length && i < tempMarkArray.length; i++) {
            if (boolFlag[i]) {
                tempMarkArray[i].setVisibility(View.VISIBLE);
                //设置活动图标
                if (tempMarkArray[i] == iv_act_level_mark) {
                    int actLvlIconResId = getActivityLevelIconId(mParagraphComment.activityLevel);
                    iv_act_level_mark.setImageResource(actLvlIconResId);
                    MaskUtils.applyNightFilter(iv_act_level_mark);
                } else if (tempMarkArray[i] == iv_fans_level_mark) {
                    int fanLvlIconResId = getFanLevelIconId(mParagraphComment.fansLevel);
                    iv_fans_level_mark.setImageResource(fanLvlIconResId);
                    MaskUtils.applyNightFilter(iv_fans_level_mark);
                }
                vivibleCnt++;
            } else {
                tempMarkArray[i].setVisibility(View.GONE);
            }
        }
        //给第一个可见标记设置左边距
        if (vivibleCnt > 0) {
            for (View v : viewMarkArray) {
                if (v.getVisibility() == View.VISIBLE) {
                    ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                    p.setMargins(DisplayUtils.dpToPx(6), p.topMargin, p.rightMargin, p.bottomMargin);
                    v.setLayoutParams(p);
                    break;
                }
            }
        }
        iv_author_mark.setVisibility(View.GONE);
        //是否置顶
        LinearLayout headerLayout = (LinearLayout) ViewHolderUtils.findCachedView(getCardRootView(), R.id.header_ll);
        LinearLayout innerHeaderLinearLayout = (LinearLayout) ViewHolderUtils.findCachedView(getCardRootView(), R.id.header_container_ll);
        // isToping comes from setToping. It must be set before attachView, or the header keeps
        // whatever state it had from the last bind.
        if(isToping){
            headerLayout.setVisibility(View.VISIBLE);
            headerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("_key", 3);
                    getEvnetListener().doFunction(bundle);
                    StatProxy.onClick(v);
                }
            });
            //内层消费点击，不触发外层的回调
            innerHeaderLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatProxy.onClick(v);
                }
            });
            // Landscape always uses a fixed 40dp. Portrait uses headerPaddingTop, which is treated
            // as dp, with a default of 0.
            if(isHorizontal){
                headerLayout.setPadding(0,DisplayUtils.dpToPx(40f),0,0);
            }else {
                headerLayout.setPadding(0,DisplayUtils.dpToPx(headerPaddingTop),0,0);
            }
            ((TextView)ViewHolderUtils.findCachedView(getCardRootView(), R.id.headerTitle_tv)).setText(getHeaderTitle());
            // The pinned layout uses a 6dp top padding and the plain layout uses 7dp. Both use 8dp
            // at the bottom.
            getCardRootView().setPadding(0,DisplayUtils.dpToPx(6f),0,DisplayUtils.dpToPx(8f));
        }else{
            headerLayout.setVisibility(View.GONE);
            getCardRootView().setPadding(0,DisplayUtils.dpToPx(7f),0,DisplayUtils.dpToPx(8f));
        }
    }

    /**
     * Changes colors, background and filters only when night mode is on. In day mode it leaves the
     * views as they are.
     */
    private void initNightMode() {
        if (AppConfig.ThemeConfig.nightMode) {
            ViewHolderUtils.findCachedView(getCardRootView(), R.id.rl_root).setBackground(ReaderApplication.getApplicationImp().getResources().getDrawable(R.drawable.section_comment_card_background_night));
            ((TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.tv_section_comment)).setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(R.color.text_color_c102));
            ((TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.tv_publish_time)).setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(R.color.text_color_c102));
            ViewHolderUtils.findCachedView(getCardRootView(), R.id.localstore_adv_divider).setBackgroundColor(ReaderApplication.getApplicationImp().getResources().getColor(R.color.section_comment_line_night));
            ((ImageView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.section_comment_arrow_down)).setImageResource(R.drawable.btn_open_arrow_gray_night);
            final UserCircleImageView avatarView = (UserCircleImageView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.iv_author_avatar);
            avatarView.setBorderColor(ReaderApplication.getApplicationImp().getResources().getColor(R.color.text_color_c102));
            ((TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.headerTitle_tv)).setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(R.color.text_color_c103));
            MaskUtils.applyNightFilter(avatarView);
        }
    }

    /**
     * Reuses the Bundle returned by the page's getArguments and adds "_key" 1, the private flag
     * and the serialized comment. The host receives the same bundle that the constructor read
     * "paragraph_key_import" from.
     */
    private void showLinearDialog() {
        Bundle bundle = getBindPage().getArguments();
        bundle.putInt("_key", 1);
        bundle.putBoolean("paragraph_key_private", mParagraphComment.pub == 0);
        bundle.putSerializable("paragraph_key", mParagraphComment);
        getEvnetListener().doFunction(bundle);
    }

    /**
     * For private comments: sets the label "私密" (private) with a themed color, and a 10x11dp
     * private icon in place of the praise icon.
     */
    private void setPrivateSign() {
        TextView privateSign = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.tv_count_praise);
        ImageView agreeImageView = (ImageView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.iv_praise);
        if (AppConfig.ThemeConfig.nightMode) {
            privateSign.setTextColor(getEvnetListener().getFromActivity().getResources().getColor(R.color.text_color_c102));
            agreeImageView.setImageResource(R.drawable.icon_paragraph_comment_private_night);
        } else {
            privateSign.setTextColor(getEvnetListener().getFromActivity().getResources().getColor(R.color.text_color_c103));
            agreeImageView.setImageResource(R.drawable.icon_paragraph_comment_private);
        }
        privateSign.setText("私密");
        agreeImageView.getLayoutParams().height = DisplayUtils.dpToPx(11f);
        agreeImageView.getLayoutParams().width = DisplayUtils.dpToPx(10f);
    }

    /**
     * Shows the like count, left blank when it is zero, and sets the icon and color from isAgree.
     * It then attaches one debounced handler to both the praise row and the icon. Logged-out users
     * are sent to login, and the like is applied only if the login result flag is 1.
     */
    private void setPraise() {
        final TextView countView = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.tv_count_praise);
        final ImageView praiseIcon = (ImageView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.iv_praise);
            countView.setTextColor(getEvnetListener().getFromActivity().getResources().getColor(R.color.text_color_c102));
        praiseIcon.getLayoutParams().height = DisplayUtils.dpToPx(12f);
        praiseIcon.getLayoutParams().width = DisplayUtils.dpToPx(12f);
        // A zero count shows nothing instead of "0".
        if (mParagraphComment.agreeCount == 0) {
            countView.setText("");
        } else {
            countView.setText(CountFormatter.formatCount((long) (mParagraphComment.agreeCount)));
        }
        if (mParagraphComment.isAgree == 0) {
            praiseIcon.setImageResource(R.drawable.icon_new_agree_normal);
            countView.setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(R.color.text_color_c102));
        } else {
            praiseIcon.setImageResource(R.drawable.bookclub_agree_press);
            countView.setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(R.color.bookclub_textorange));
        }
        DebouncedClickListener listener = new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                ReaderBaseActivity rbActivity = (ReaderBaseActivity) getEvnetListener().getFromActivity();
                if (LoginManager.isLoggedIn()) {
                    doAgree(praiseIcon, countView);
                } else {
                    rbActivity.startLogin();
                    rbActivity.setLoginNextTask(new LoginCallback2() {
                        @Override
                        public void onLoginResult(int flag) {
                            if (flag == 1) {
                                // After a successful login, doAgree runs 50ms later on the main
                                // looper rather than directly inside the login callback.
                                Handler mHandler = new Handler(Looper.getMainLooper());
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        doAgree(praiseIcon, countView);
                                    }
                                }, 50);
                            }
                        }
                    });
                }
                // The stat event is sent on every tap, whether or not the like then goes ahead.
                if (isFromAuthorWords()) {
                    RDM.stat("event_z437", null, ReaderApplication.getApplicationImp());
                } else {
                    if (!isImportBook) {
                        RDM.stat("event_Z62", null, getEvnetListener().getFromActivity());
                    }
                }
            }
        };
        ViewHolderUtils.findCachedView(getCardRootView(), R.id.ll_praise).setOnClickListener(listener);
        praiseIcon.setOnClickListener(listener);
    }

    /**
     * When isAgree is already 1, it shows "已赞过" (already liked) with a shake and does not call the
     * server. Otherwise it sets isAgree to 1, adds one to the count, shows the orange icon and the
     * popup, and then submits the like only when isLocked == 0. For locked comments the like stays
     * local.
     */
    private void doAgree(final ImageView praiseIcon, final TextView countView) {
        // Keeps the icon unclickable while the animation runs, which blocks taps made during the
        // shake.
        Animation.AnimationListener listener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                praiseIcon.setClickable(false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                praiseIcon.setClickable(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };
        if (mParagraphComment.isAgree == 1) {
            CustomToast.makeToast(ReaderApplication.getApplicationImp(), "已赞过", 0).show();
            praiseIcon.startAnimation(mUnAgreeAnimaiton);
            mUnAgreeAnimaiton.setAnimationListener(listener);
        } else {
            final View pop = ViewHolderUtils.findCachedView(getCardRootView(), R.id.ll_praise);
            mParagraphComment.isAgree = 1;
            // The change is made before the server answers. tuSubmitPraise undoes or adjusts it if
            // the request fails.
            mParagraphComment.agreeCount +=1;
            countView.setText(CountFormatter.formatCount((mParagraphComment.agreeCount)));
            countView.setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(R.color.bookclub_textorange));
            praiseIcon.setImageResource(R.drawable.bookclub_agree_press);
            //点赞后，大拇指应该变为橙色
            mAgreePopupWindow = com.qq.reader.view.anim.AgreeAnimPopup.showNormal(getEvnetListener().getFromActivity(), praiseIcon, pop, false);
            if (mParagraphComment.isLocked == 0){
                tuSubmitPraise(mParagraphComment.id, praiseIcon, countView);
            }
        }
    }
    /**
     * Undoes a like after a failure. It shows "点赞失败" (like failed), takes one off the count but
     * never goes below zero, and restores the normal icon and isAgree = 0. For example, 3 becomes
     * 2, while 1 becomes 0 and shows blank. It must run on the main thread because it changes
     * views.
     */
    private void doUnAgreeOnMainThread(final ImageView praiseIcon, final TextView countView) {
        CustomToast.makeToast(ReaderApplication.getApplicationImp(), "点赞失败", 0).show();
        if (mParagraphComment.agreeCount > 1) {
            mParagraphComment.agreeCount -=1;
            countView.setText(CountFormatter.formatCount(mParagraphComment.agreeCount));
        } else {
            mParagraphComment.agreeCount = 0;
            countView.setText("");
        }
        praiseIcon.setImageResource(R.drawable.icon_new_agree_normal);
        countView.setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(R.color.text_color_c102));
        mParagraphComment.isAgree = 0;
    }
    /**
     * Sends the like for the given comment id through TaskScheduler. Each callback result is
     * posted to the main looper before it touches views or the shared model.
     */
    private void tuSubmitPraise(String idea_id, final ImageView praiseIcon, final TextView countView) {
        ParaCommentPraiseTask task = new ParaCommentPraiseTask(idea_id, new ReaderTaskCallback() {
            @Override
            public void onConnectionError(ReaderProtocolTask task, final Exception ex) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        doUnAgreeOnMainThread(praiseIcon,countView);
                    }
                });
            }

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask task, String data, long extr) {
                // Response code 0 keeps the like as it is. Code 1 keeps the liked icon and isAgree
                // but takes one off the count. Any other code, a connection error or bad JSON
                // rolls the like back.
                int code = -1;
                try {
                    code = new JSONObject(data).optInt("code");
                    if (code == 0) {
                        return;
                    }
                    if (code == 1) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // Stops the count from going below 1. For example, a count of 1 is
                                // raised to 2 and then lowered back to 1, while a count of 5
                                // becomes 4.
                                if (mParagraphComment.agreeCount <= 1) {
                                    mParagraphComment.agreeCount = 2;
                                }
                                mParagraphComment.agreeCount -= 1;
                                countView.setText(CountFormatter.formatCount(mParagraphComment.agreeCount));
                            }
                        });
                        return;
                    }
                    Handler mHandler = new Handler(Looper.getMainLooper());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            doUnAgreeOnMainThread(praiseIcon,countView);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A response that is not valid JSON is treated like a connection error, so the
                    // like is rolled back.
                    onConnectionError(task, e);
                }
            }
        }

        );
        TaskScheduler.getInstance().addTask(task);
    }


    /**
     * Commenters with a positive authorId open the author page. Everyone else opens the user home
     * page by uin.
     */
    private void goUserCenter() {
        if (mParagraphComment.authorId > 0) {
            JumpUtil.openAuthorPage(getEvnetListener().getFromActivity(), String.valueOf(mParagraphComment.authorId), mParagraphComment.userName, mParagraphComment.userIcon, null);
        } else {
            JumpUtil.goUserHomePage(getEvnetListener().getFromActivity(), String.valueOf(mParagraphComment.uin), mParagraphComment.userName, mParagraphComment.userIcon, null);
        }
        if (!isImportBook) {
            RDM.stat("event_Z61", null, getEvnetListener().getFromActivity());
        }
    }


    /**
     * Never returns null. When there is no comment item, callers get a new empty ParagraphComment
     * that is not stored in the card.
     */
    public ParagraphComment getData() {
        if (getItemList().size() > 0 && getItemList().get(0) != null) {
            return (ParagraphComment) getItemList().get(0);
        } else {
            return new ParagraphComment();
        }
    }

    /**
     * True when the layout has at least `lines` lines and the text in the layout is not equal to
     * the view's text. It returns false before the first layout, while getLayout() is null.
     */
    private boolean isMaxLines(TextView view, int lines) {
        if (view.getLayout() != null && view.getLayout().getLineCount() > lines - 1 && (!view.getLayout().getText().toString().equals(view.getText().toString()))) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isFromAuthorWords() {
        return mFromAuthorWords;
    }

    public void setFromAuthorWords(boolean mFromAuthorWords) {
        this.mFromAuthorWords = mFromAuthorWords;
    }

    public void setNoPaddingTop() {
        isHavePaddingTop = false;
    }

    /**
     * Attaches the note to the stored comment and updates mParagraphComment, so this can be called
     * before attachView. It does nothing when there is no comment item.
     */
    public void setNote(ReaderNote note) {
        if (getItemList().size() > 0 && getItemList().get(0) != null) {
            mParagraphComment = (ParagraphComment) getItemList().get(0);
            if (mParagraphComment != null) {
                mParagraphComment.mNote = note;
            }
        }
    }

    /**
     * Dismisses the like popup from the last doAgree if it is still showing. It is safe to call
     * before any like, because the field is null then.
     */
    public void tryHideAgreePopAnim() {
        if (mAgreePopupWindow != null && mAgreePopupWindow.isShowing()) {
            mAgreePopupWindow.dismissIfShowing();
        }
    }

    public boolean isToping() {
        return isToping;
    }

    public void setToping(boolean toping) {
        isToping = toping;
    }

    public String getHeaderTitle() {
        return headerTitle;
    }

    public void setHeaderTitle(String headerTitle) {
        this.headerTitle = headerTitle;
    }

    /**
     * The value is in dp. customUserMark converts it, and only in portrait.
     */
    public void setHeaderpaddingTop(int headerPaddingTop) {
        this.headerPaddingTop = headerPaddingTop;
    }

    public int getHeaderPaddingTop() {
        return this.headerPaddingTop;
    }

    /**
     * Compares the current display pixels. A square screen counts as not horizontal.
     */
    public boolean isHorizontal() {
        Resources resources = ReaderApplication.getApplicationImp().getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        boolean isHorizontal = false;
        if (dm.widthPixels > dm.heightPixels) {
            isHorizontal = true;
        }
        return isHorizontal;
    }
}
