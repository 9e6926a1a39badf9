/*
 * Shows one topic's comment list under a header banner, with a back button, a share button and a
 * publish button in a title bar that fades in once the header scrolls away. Pages arrive through
 * onHandleNewData and are kept in mHoldPage. When mHoldPage is a TopicDetailPage, results from the
 * publishing flow, handler messages and activity results change its cards and then call refresh.
 * doFunction takes commands in bundles keyed by function_type: type 1 sets the title and header
 * height, type 5 opens publishing with prefilled text, and KEY_TOPIC_DETAIL_SET_BACKGROUND sets up
 * the banner. The scroll listener depends on mScrollHeight, which only doFunction type 1 sets;
 * until then the title bar stays hidden over the header.
 */
package com.qq.reader.module.topiccomment.fragment;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.emotion.CommentPublisher;
import com.qq.reader.common.login.LoginCallback2;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.module.bookstore.qnative.fragment.NativeGeneralRefreshListFragment;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePage;
import com.qq.reader.module.bookstore.qnative.view.GeneralXListFooter;
import com.qq.reader.module.sns.fansclub.views.AlphaAnimView;
import com.qq.reader.module.topiccomment.bean.AggTopicBean;
import com.qq.reader.module.topiccomment.page.TopicDetailPage;
import com.qq.reader.module.topiccomment.utils.TopicCommentUtils;
import com.qq.reader.share.card.ImageDownloadShare;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.CustomToast;
import com.qq.reader.view.ShareDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NativeFragmentOfTopicDetail extends NativeGeneralRefreshListFragment {


    /**
     * Parsed from the entering bundle's topic_comment_id; it stays 0 when that extra is absent or
     * is not a valid long, e.g. "12a" gives 0.
     */
    private long mTopicId = 0;
    private String mTopicName;
    private int mFromOrigin;

    /**
     * A function_type value that doFunction handles by setting up the pull-down banner; the three
     * string keys below name that bundle's extras.
     */
    public static final int KEY_TOPIC_DETAIL_SET_BACKGROUND = 2222;

    public static final String KEY_TOPIC_DETAIL_BANNER_IMAGE_URL = "key_topic_detail_banner_image_url";
    public static final String KEY_TOPIC_DETAIL_BACKGROUND_STYLE = "key_topic_detail_background_style";
    public static final String KEY_TOPIC_DETAIL_REFRESH_ANIMATION_STYLE = "key_topic_detail_refresh_animation_style";

    /**
     * 从header计算所得的距离title_bar高度的间隔
     */
    private int mScrollHeight;
    /**
     * header高度
     */
    private int mLastTopHeight;
    /**
     * title bar的颜色
     */
    private int mTitleBarStartColor;
    /**
     * End colour of the title bar fade: showTitleGroup animates from start to end, and
     * hideTitleGroup from end to start.
     */
    private int mTitleBarEndColor;
    private View mTitleGroup;
    /**
     * Set to true by showTitleGroup and to false by hideTitleGroup. Because it starts true, the
     * first showTitleGroup call returns at once, while the first hide takes effect.
     */
    private boolean mIsTitleBarInvisible = true;
    private ImageView backView;
    private AlphaAnimView mTopicSubmit;
    private ImageView rightCollectImage;


    @Override
    protected boolean interceptHandleNewData() {
        return true;
    }

    @Override
    protected boolean onHandleNewData(NativePage page, boolean isFistPage) {
        // Load-more pages get the current topic id and name stamped onto their cards before being
        // appended; any other page replaces the held data through fillData.
        if (page.isLoadMorePage()) {
            reAssignForceTopicBean(page);
            mHoldPage.addMore(page);
        } else
            mHoldPage.fillData(page);
        return true;
    }

    private void reAssignForceTopicBean(NativePage page) {
        if (page != null && page instanceof TopicDetailPage) {
            ((TopicDetailPage) page).setForceTopicForCards(mTopicId, mTopicName);
        }
    }


    @Override
    protected GeneralXListFooter.FooterConfig createFooterParams() {
        return new GeneralXListFooter.FooterConfig(supportPagination())
                .setEmptyTitle(getString(R.string.bookclub_none_reply))
                .setUnavailableHint(getString(R.string.comment_topic_detail_noneavailable));
    }

    @Override
    protected boolean handleUnAvailableData(NativePage page) {
        if (page instanceof TopicDetailPage) {
            // A negative result code counts as unavailable here, without asking the base class.
            if (((TopicDetailPage) page).getResultCode() < 0) {
                return true;
            }
        }
        return super.handleUnAvailableData(page);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.nativebookstore_topic_detail_fragment;
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);

        mTitleGroup = rootView.findViewById(R.id.common_titler);

        backView = (ImageView) rootView.findViewById(R.id.profile_header_left_back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
                StatProxy.onClick(v);
            }
        });

        // The icons start white for the transparent bar over the header; hideTitleGroup and
        // showTitleGroup tint them later.
        backView.setImageResource(R.drawable.titlebar_icon_back_press_white);

        mTopicSubmit = (AlphaAnimView) rootView.findViewById(R.id.topic_submit);
        rootView.findViewById(R.id.title_bar_line).setVisibility(View.GONE);
        mTopicSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Activity activity = getFromActivity();
                if (activity != null) {
                    // A logged-out user is sent to login first. The publish screen opens only when
                    // the login callback reports result 1; any other result does nothing.
                    if (LoginManager.isLoggedIn()) {
                        goCommitCommentAct(activity);
                    } else {
                        LoginCallback2 c = new LoginCallback2() {
                            @Override
                            public void onLoginResult(int result) {
                                switch (result) {
                                    case 1:
                                        goCommitCommentAct(activity);
                                        break;
                                }
                            }
                        };
                        ((ReaderBaseActivity) activity).setLoginNextTask(c);
                        ((ReaderBaseActivity) activity).startLogin();
                    }
                }
                StatProxy.onClick(v);
            }
        });

        rightCollectImage = (ImageView) rootView.findViewById(R.id.profile_header_right_collect);
        rightCollectImage.setImageResource(R.drawable.titlebar_icon_share_white);
        rightCollectImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                if(activity == null){
                    StatProxy.onClick(v);
                    return;
                }
                if (mHoldPage != null && mHoldPage instanceof TopicDetailPage) {
                    TopicDetailPage page = (TopicDetailPage) mHoldPage;
                    String topicName = getString(R.string.comment_topic_detail_share,
                            TopicCommentUtils.normalizeTopicTag(page.getTopicName()));
                    String pictureUrl = page.getTopicShowUrl();
                    // When the topic has no picture, a fixed image address becomes the share
                    // thumbnail.
                    if (TextUtils.isEmpty(pictureUrl)) {
                        pictureUrl = "http://img.example/cover/100icon.png";
                    }
                    String summary = DisplayUtils.toPlainString((CharSequence) page.getTopicIntro());
                    // The share summary is capped at 300 characters, so a 450-character intro
                    // keeps only its first 300.
                    if (!TextUtils.isEmpty(summary) && summary.length() > 300) {
                        summary = summary.substring(0, 300);
                    }
                    // The shared link carries this page's topic id and the fixed ctype from
                    // getCtype.
                    String targetUrl = AppConfig3.ServerUrl.topicDetailUrl + "?topicId=" + page.getTopicId() + "&ctype=" + getCtype();
                    String tid = null;
                    ShareDialog shareDialog = new ShareDialog(activity, new ImageDownloadShare()
                            .setWebUrl(targetUrl)
                            .setThumbUrl(pictureUrl)
                            .setTitle(topicName)
                            .setSummary(summary)
                            .setTid(tid));
                    shareDialog.show();
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("topic_id", String.valueOf(page.getTopicId()));
                    RDM.stat("event_C336", params, ReaderApplication.getApplicationImp());
                }
                StatProxy.onClick(v);
            }
        });

        mTitleBarStartColor = ReaderApplication.getApplicationImp().getResources().getColor(R.color.skin_set_bookshelf_scroll_title_bar_start_color);
        mTitleBarEndColor = ReaderApplication.getApplicationImp().getResources().getColor(R.color.skin_set_bookshelf_scroll_title_bar_end_color);
        mPullDownView.setBannerHeight(getResources().getDimensionPixelOffset(R.dimen.common_banner_height));
    }

    @Override
    protected void initViewsDataEvent() {
        super.initViewsDataEvent();
        // Reads the topic id, title and origin from the entering bundle. The stat event is still
        // sent when id parsing failed, and then it reports 0.
        if (mEnterBundle != null) {
            String topicId = mEnterBundle.getString("topic_comment_id");
            if (!TextUtils.isEmpty(topicId)) {
                try {
                    mTopicId = Long.parseLong(topicId);
                } catch (NumberFormatException e) {
                    mTopicId = 0L;
                }
            }
            mTopicName = mEnterBundle.getString("LOCAL_STORE_IN_TITLE");
            if (!TextUtils.isEmpty(mTopicName)) {
                // The normalized name is shown before any page data arrives; doFunction type 1 may
                // replace it later.
                mTitleView.setText(TopicCommentUtils.normalizeTopicTag(mTopicName));
            }
            // getInt gives 0 when the origin extra is absent.
            mFromOrigin = mEnterBundle.getInt("topic_comment_origin_from");
            Map<String, String> params = new HashMap<String, String>();
            params.put("topic_id", String.valueOf(mTopicId));
            params.put("origin", String.valueOf(mFromOrigin));
            RDM.stat("event_C334", params, ReaderApplication.getApplicationImp());
        }
    }

    @Override
    public void doFunction(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        int functionType = bundle.getInt("function_type");
        switch (functionType) {
            // Type 1 carries the header's height and the topic name. It is the only path that
            // makes mScrollHeight nonzero, so the scroll listener can reveal the title bar.
            case 1:
                int topHeight = bundle.getInt("topic_header_top_height");
                mTopicName = bundle.getString("aggtopicName");
                refreshTitleAndHeaderHeight(mTopicName, topHeight);
                break;
            // Type 5 opens the publish screen with text and a task key taken from the bundle,
            // behind the same login gate as the publish button.
            case 5:
                final Activity activity = getFromActivity();
                if (activity != null) {
                    if (LoginManager.isLoggedIn()) {
                        goCommitCommentAct(activity, bundle);
                    } else {
                        LoginCallback2 c = new LoginCallback2() {
                            @Override
                            public void onLoginResult(int result) {
                                switch (result) {
                                    case 1:
                                        goCommitCommentAct(activity, bundle);
                                        break;
                                }
                            }
                        };
                        ((ReaderBaseActivity) activity).setLoginNextTask(c);
                        ((ReaderBaseActivity) activity).startLogin();
                    }
                }
                break;
            case KEY_TOPIC_DETAIL_SET_BACKGROUND:
                // Pads the banner down by the title bar's current height and pulls the refresh
                // view up by the same amount. Before layout that height is 0, so neither value is
                // shifted.
                mPullDownView.setmBannerPaddingTop(getTitleBarHeight());
                mPullDownView.setmRefeshViewMarginBottom(-getTitleBarHeight());
                String bannerpure = bundle.getString(KEY_TOPIC_DETAIL_BANNER_IMAGE_URL);
                int backgroundPosition = bundle.getInt(KEY_TOPIC_DETAIL_BACKGROUND_STYLE);
                int refreshIcon = bundle.getInt(KEY_TOPIC_DETAIL_REFRESH_ANIMATION_STYLE);
                mPullDownView.setRefreshAnimationStyle(refreshIcon);
                // A missing or empty banner URL makes the bundled header bitmap the background.
                if (bannerpure == null || bannerpure.length() == 0) {
                    mPullDownView.setBackground(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.topic_comment_header_bg), backgroundPosition);
                } else {
                    mPullDownView.setBackground(bannerpure, backgroundPosition);
                }
                break;
        }
    }


    @Override
    public void onUpdateEnd() {
        super.onUpdateEnd();
        // The publish and share buttons are shown together, and only when the failure layout is
        // hidden and the footer is not in state 6.
        boolean isShow = mFailedLayout.getVisibility() != View.VISIBLE
                && mXListView.getXListFooter().getState() != 6;
        mTopicSubmit.setVisibility(isShow ? View.VISIBLE : View.GONE);
        rightCollectImage.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * 监听listview的滑动状态，以显示隐藏标题栏
     */
    @Override
    protected AbsListView.OnScrollListener createCustomScrollListener() {
        return new AbsListView.OnScrollListener() {
            boolean titleHidden = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                mTopicSubmit.onScrollStateChanged(view, scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                int childCount = view.getChildCount();
                // While position 0 is visible and more than one child exists, the bar shows only
                // once the first child's top has moved up by more than mScrollHeight. With
                // mScrollHeight 450, a top of -460 shows the bar and -300 hides it. Otherwise the
                // bar is shown.
                if (firstVisibleItem == 0 && childCount > 1) {
                    View firstVisibleItemView = view.getChildAt(0);
                    // 如果scrollHeight没有设置成功(scrollHeight==0)下面条件不成立，会调用hideTitleGroup
                    if (mScrollHeight > 0 && Math.abs(firstVisibleItemView.getTop()) > mScrollHeight) {
                        showTitleGroup(true);
                    } else {
                        // The first hide passes false because titleHidden starts false, so the
                        // initial state applies instantly; later hides animate.
                        hideTitleGroup(titleHidden);
                        titleHidden = true;
                    }
                } else {
                    showTitleGroup(true);
                }
                // The pull-down view gets the list offset on every scroll event.
                mPullDownView.setListScrollDist(getListScrollDist());

            }
        };
    }


    /**
     * Returns the first child's top while position 0 is first visible, and Integer.MIN_VALUE once
     * the list has scrolled past it. Returns 0 when the adapter is missing or empty, or no child
     * exists yet.
     */
    public int getListScrollDist() {
        int listViewTopDist = 0;
        if (mAdapter != null && mAdapter.getCount() > 0) {
            if (mXListView.getFirstVisiblePosition() > 0) {
                listViewTopDist = Integer.MIN_VALUE;
            } else {
                View firstChild = mXListView.getChildAt(0);
                if (firstChild != null)
                    listViewTopDist = firstChild.getTop();
            }
        }
        return listViewTopDist;
    }

    /**
     * 修改标题及头部高度
     */
    private void refreshTitleAndHeaderHeight(String titleName, int topHeight) {
        // The title is rewritten only when the name differs from the text already shown.
        if (!TextUtils.isEmpty(titleName) && !TextUtils.equals(titleName, mTitleView.getText())) {
            mTitleView.setText(TopicCommentUtils.normalizeTopicTag(titleName));
        }
        // 高度有效且发生变化时才更新
        if (topHeight > 0 && mLastTopHeight != topHeight) {
            mLastTopHeight = topHeight;
            // Header height minus title bar height, e.g. 600 - 150 = 450. If the title group has
            // not been laid out, its height is 0 and the full header height is used.
            mScrollHeight = topHeight - mTitleGroup.getHeight();
        }
    }

    /**
     * 显示标题栏
     */
    private void showTitleGroup(boolean animation) {
        // This guard means repeated scroll events while the bar is already shown do no work and
        // start no new animation.
        if (!mIsTitleBarInvisible) {
            mIsTitleBarInvisible = true;
        } else {
            return;
        }
        mTitleView.setVisibility(View.VISIBLE);
        // A multiplier of 0xff000000 zeroes the RGB channels, so the back and share icons draw
        // black on the opaque bar.
        backView.setColorFilter(new LightingColorFilter(0xff000000, 0x00000000));
        rightCollectImage.setColorFilter(new LightingColorFilter(0xff000000, 0x00000000));
        if (animation) {

            // ArgbEvaluator blends the two colours over 200 ms through the view's
            // setBackgroundColor. Without animation, the end colour is set directly.
            ObjectAnimator colorAnim = ObjectAnimator.ofObject(mTitleGroup, "backgroundColor", new ArgbEvaluator(),
                    Integer.valueOf(mTitleBarStartColor), Integer.valueOf(mTitleBarEndColor));
            colorAnim.setDuration(200);
            colorAnim.start();
        } else {
            mTitleGroup.setBackgroundColor(mTitleBarEndColor);
        }
    }

    /**
     * 隐藏标题栏
     */
    private void hideTitleGroup(boolean animation) {
        if (mIsTitleBarInvisible) {
            mIsTitleBarInvisible = false;
        } else {
            return;
        }
        mTitleView.setVisibility(View.GONE);
        // A multiplier of all ones leaves the icon colours unchanged, which restores the white
        // drawables over the header.
        backView.setColorFilter(new LightingColorFilter(0xFFFFFFFF, 0x00000000));
        rightCollectImage.setColorFilter(new LightingColorFilter(0xFFFFFFFF, 0x00000000));
        if (animation) {

            ObjectAnimator colorAnim = ObjectAnimator.ofObject(mTitleGroup, "backgroundColor", new ArgbEvaluator(),
                    Integer.valueOf(mTitleBarEndColor), Integer.valueOf(mTitleBarStartColor));
            colorAnim.setDuration(200);
            colorAnim.start();
        } else {
            mTitleGroup.setBackgroundColor(mTitleBarStartColor);
        }
    }

    /**
     * The same fixed ctype goes into the share link and into CommentPublisher.
     */
    private int getCtype() {
        return 14;
    }

    /**
     * Path taken by the publish button: it records a stat event and opens publishing with no
     * prefilled text or task key.
     */
    private void goCommitCommentAct(Activity activity) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("topic_id", String.valueOf(mTopicId));
        RDM.stat("event_C340", params, ReaderApplication.getApplicationImp());
        AggTopicBean action = new AggTopicBean(mTopicName, mTopicId);
        JumpUtil.goPublishTopicComment(activity, action, null, null,null);

    }

    /**
     * Path taken by doFunction type 5: no stat event is sent, and the text and task key come from
     * the bundle and may be null.
     */
    private void goCommitCommentAct(Activity activity, Bundle bundle) {
        String text = bundle.getString("PARA_TYPE_TOPIC_CONTENT");
        String taskKey = bundle.getString("KEY_TASK_KEY");
        AggTopicBean action = new AggTopicBean(mTopicName, mTopicId);
        JumpUtil.goPublishTopicComment(activity, action, text, taskKey, null);
    }

    @Override
    public void notifyData() {
        // Failed cards are added to the page before the base class notifies, so they appear in the
        // same update.
        if (mHoldPage != null && mHoldPage instanceof TopicDetailPage) {
            ((TopicDetailPage) mHoldPage).addFailedCards();
        }
        super.notifyData();
    }


    @Override
    protected boolean handleMessageImp(Message msg) {
        switch (msg.what) {
            // msg.obj is cast to JSONObject. The card matching its "signal" is removed and
            // "comment" is inserted at that index, or at Integer.MAX_VALUE when none matched. Any
            // exception is only logged, and the method returns true without reaching the base
            // class.
            case 6000014:
                try {
                    if (!isDetached()) {
                        CustomToast.makeToast(getApplicationContext(), R.string.comment_send_success, 0).show();
                        JSONObject json = (JSONObject) msg.obj;
                        if (mHoldPage != null && mHoldPage instanceof TopicDetailPage) {
                            TopicDetailPage detail = (TopicDetailPage) mHoldPage;
                            String signal = json.optString("signal");
                            int fakeIndex = detail.removeSignalCard(signal);
                            detail.insertCard(fakeIndex == -1 ? Integer.MAX_VALUE : fakeIndex, json.optJSONObject("comment"));
                            refresh();
                        }
                    }
                } catch (Exception e) {
                    Logger.e(TAG, e.getMessage());
                }
                return true;
            // msg.obj is used as a card id; the list refreshes only when a card was actually
            // removed, and the base class still sees the message.
            case 6000015:
                if (!isDetached() && mHoldPage != null
                        && mHoldPage instanceof TopicDetailPage
                        && msg.obj != null && msg.obj instanceof String) {
                    String commendid = (String) msg.obj;
                    TopicDetailPage holdPage = (TopicDetailPage) mHoldPage;
                    int index = holdPage.removeSignalCard(commendid);
                    if (index != -1) {
                        refresh();
                    }
                }
                break;
            // While attached and holding a topic page, the list just refreshes; the base class
            // then handles the message as well.
            case 6000021:
                if (!isDetached() && mHoldPage != null
                        && mHoldPage instanceof TopicDetailPage) {
                    refresh();
                }
                break;
        }
        return super.handleMessageImp(msg);
    }

    @Override
    public void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1002 is handled as a comment send result and 20100 as a comment operation
        // result; other codes only reach the base class.
        switch (requestCode) {
            case 1002: {
                handleSendComment(resultCode, data);
                break;
            }
            case 20100: {
                handleOpenTopic(resultCode, data);
                break;
            }
        }
    }

    /**
     * 处理回复返回
     */
    private void handleSendComment(int resultCode, final Intent data) {
        // A result other than OK, or OK with DELETE_COMMENT set, only refreshes. OK without it
        // hands the intent to a CommentPublisher bound to this topic and its ctype.
        if (resultCode == Activity.RESULT_OK) {
            if (!data.getBooleanExtra("DELETE_COMMENT", false)) {
                CommentPublisher publisher = new CommentPublisher(mHandler, mTopicId, mTopicName, getCtype()) {

                    @Override
                    public void onCommentUpdated(String signal, String commentId) {
                        // Each update puts a card for the posted comment into the page through
                        // handleFakeComment.
                        handleFakeComment(signal, commentId);
                    }

                    @Override
                    public void onPostStatus(Context context, byte status, long notifyId, String topicName, int pendingCount) {
                        // Tapping the notification reopens this topic from the fragment's current
                        // id and name.
                        Intent intent = JumpUtil.createTopicIntent(ReaderApplication.getApplicationImp(),
                                NativeFragmentOfTopicDetail.this.mTopicName,
                                String.valueOf(NativeFragmentOfTopicDetail.this.mTopicId), 0);
                        final NotificationManager notifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        if (notifyMgr != null) {
                            // Any earlier notification with the same id is cancelled first, so
                            // status 30 leaves none on screen.
                            notifyMgr.cancel((int) notifyId);
                        }
                        String contentTitle = "话题:" + topicName;
                        String contentText = null;
                        switch (status) {
                            case 30:
                                break;
                            case 31:
                                // Status 31 sets the failure count text and then runs into
                                // default. Any other status posts a notification whose text is
                                // null.
                                contentText = CommentPublisher.countPendingTasks(String.valueOf(NativeFragmentOfTopicDetail.this.mTopicId), pendingCount) + "条话题发送失败";
                                // fall through
                            default:
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                // The fixed request code 25 with FLAG_UPDATE_CURRENT reuses one
                                // PendingIntent, updating its extras with each newer intent.
                                PendingIntent pendingIntent = PendingIntent.getActivity(context, 25, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                                NotificationCompat.Builder builder = DisplayUtils.createNotificationBuilder(context);
                                builder.setTicker(contentText);
                                builder.setContentTitle(contentTitle);
                                builder.setContentText(contentText);
                                builder.setContentIntent(pendingIntent);
                                Notification notification = builder.build();
                                // FLAG_AUTO_CANCEL removes the notification once it is tapped.
                                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                                notifyMgr.notify((int) notifyId, notification);
                                break;
                        }
                    }
                };
                publisher.submitComment(data);

            } else {
                refresh();
            }

        } else {
            refresh();
        }
    }

    /**
     * Called by the publisher: the page adds the comment under its id and signal for this topic,
     * and the list refreshes.
     */
    private void handleFakeComment(String signal, String commentId) {
        if (mHoldPage != null && mHoldPage instanceof TopicDetailPage) {
            TopicDetailPage holdpage = (TopicDetailPage) mHoldPage;
            AggTopicBean action = new AggTopicBean(mTopicName, mTopicId);
            holdpage.postComment(commentId, signal, action);
            refresh();
        }
    }

    private void handleOpenTopic(int resultCode, final Intent data) {
        // Only an OK result whose operation is the delete action removes a card and refreshes;
        // anything else is ignored without a refresh.
        if (mHoldPage != null && mHoldPage instanceof TopicDetailPage
                && resultCode == Activity.RESULT_OK && data != null
                && "operation_comment_action_del".equalsIgnoreCase(data.getStringExtra("operation_comment_action"))) {
            String commentId = data.getStringExtra("operation_comment_id");
            TopicDetailPage page = (TopicDetailPage) mHoldPage;
            page.removeSignalCard(commentId);
            refresh();
        }
    }

    /**
     * 获取标题的高度
     */
    public int getTitleBarHeight() {
        // Gives 0 before initViews has found the title group, and also before it has been laid
        // out.
        if (mTitleGroup != null) {
            return mTitleGroup.getHeight();
        }
        return 0;
    }
}
