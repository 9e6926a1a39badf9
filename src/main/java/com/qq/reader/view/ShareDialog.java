/*
 * Builds a bottom share sheet that shows one tappable icon per share channel and passes the chosen
 * channel to ShareHelper. The constructor inflates the layout and wires both cancel areas. It can
 * also show a preview image of the share source. It then filters the requested channel ids into
 * ShareChannel items and inflates one row view for each. Tapping an item runs the optional
 * gotoShareListener, dismisses the sheet, stamps the channel type on the ShareInfo, starts the
 * share and then notifies the item listener. show(Boolean) can also fetch a guide text in the
 * background and post it onto the guide label.
 */
package com.qq.reader.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.greader.wxapi.WXApiManager;
import com.qq.reader.R;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.common.utils.Callback2;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.ScreenModeUtils;
import com.qq.reader.share.ShareChannel;
import com.qq.reader.share.ShareGuideTask;
import com.qq.reader.share.ShareHelper;
import com.qq.reader.share.ShareInfo;
import com.qq.reader.share.card.BaseShare;
import com.qq.reader.statistics.StatProxy;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ShareDialog extends BaseDialog
{

    /**
     * 图片分享的本地图片路径
     */
    public static final String shareImagePath = AppConfig.appDataDir + "share_image.jpeg";

    private Activity activity;
    private LinearLayout shareWayLayout;
    private ShareInfo shareRequest;
    private Intent intent = new Intent();
    private OnShareItemClickListener shareItemClickListener;
    private View titleView;
    private TextView guideView;

    protected Callback2 gotoShareListener = null;

    /**
     * Rebuilt by buildShareItems; addShareViews inflates one row view per entry, in list order.
     */
    private List<ShareChannel> shareItems = new ArrayList<ShareChannel>();

    public ShareDialog(Activity activity, ShareInfo shareRequest)
    {
        this(activity, shareRequest, null, false);
    }

    /**
     * channels lists the channel ids to offer, and null or empty falls back to ids 0 to 5.
     * showPreview loads shareRequest.getSourceUrl() into the preview image and gives the window
     * the activity window's height.
     */
    public ShareDialog(Activity activity, ShareInfo shareRequest, List<Integer> channels, boolean showPreview)
    {
        if (dialog == null)
        {
            intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            // This must run before anything below reads dialog, since every view lookup goes
            // through it.
            super.initDialog(activity, null, R.layout.sharedialog, 1, true);
            this.activity = activity;
            this.shareRequest = shareRequest;
            // Width is copied from the activity window. The params are written back only at the
            // end of this block, after the preview branch may also have set the height.
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.width = activity.getWindow().getAttributes().width;
            View cancelBtn = dialog.findViewById(R.id.cancel_button);
            View clickLayout = dialog.findViewById(R.id.click_layout);
            // One listener serves both the cancel button and the outer click area, so tapping
            // either one cancels the dialog.
            android.view.View.OnClickListener clickListener = new android.view.View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    ShareDialog.this.cancel();
                    StatProxy.onClick(v);
                }
            };
            clickLayout.setOnClickListener(clickListener);
            cancelBtn.setOnClickListener(clickListener);
            shareWayLayout = (LinearLayout) dialog.findViewById(R.id.share_way_layout);
            if (showPreview)
            {
                ImageView preview = (ImageView) dialog.findViewById(R.id.preview_view);
                // The cached image for this URL is cleared first, so the preview loads it again
                // instead of reusing the cache.
                ImageLoader.clearCache(this.shareRequest.getSourceUrl());
                ImageLoader.getInstance(this.activity).displayImage(this.shareRequest.getSourceUrl(), preview);
                dialog.findViewById(R.id.preview_layout).setVisibility(View.VISIBLE);
                lp.height = activity.getWindow().getAttributes().height;
            }
            titleView = dialog.findViewById(R.id.message_dialog_title);
            guideView = (TextView) dialog.findViewById(R.id.share_guide_tv);
            dialog.getWindow().setAttributes(lp);
        }
        // This runs after titleView is looked up, because it changes that view's padding.
        applyScreenPadding();
        if (this.shareRequest == null)
        {
            // A default request is created when the caller passed none.
            this.shareRequest = new BaseShare();
        }
        List<Integer> shareChannels = channels;
        // For example, passing null yields [0,1,2,3,4,5]. When WeChat is unusable, buildShareItems
        // then drops 0 and 1, leaving four items.
        if (shareChannels == null || shareChannels.size() == 0)
        {
            shareChannels = new ArrayList<Integer>();
            shareChannels.add(0);
            shareChannels.add(1);
            shareChannels.add(2);
            shareChannels.add(3);
            shareChannels.add(4);
            shareChannels.add(5);
        }
        buildShareItems(shareChannels);
        addShareViews();
    }

    public Dialog getDialog()
    {
        return dialog;
    }

    private void applyScreenPadding()
    {
        // The title gets left and right padding from margins index 0 and 2 only when getMargins
        // returns an array and the theme mode is 0. Otherwise the layout's padding stays.
        int theme = ((AppConfig.ThemeConfig) null).getThemeMode(activity.getApplicationContext());
        int[] ms = ScreenModeUtils.getMargins(activity);
        if (ms != null && theme == 0)
            titleView.setPadding(ms[0], 0, ms[2], 0);
    }

    /**
     * 添加item点击监听器
     */
    public void setOnShareItemClickListener(OnShareItemClickListener listener)
    {
        this.shareItemClickListener = listener;
    }

    /**
     * 重新设置分享数据
     */
    public void setRequest(ShareInfo request)
    {
        // This replaces the request used by the next shareTo. A null value there is replaced with
        // a fresh BaseShare.
        this.shareRequest = request;
    }

    private void shareTo(int type)
    {
        // The sheet is dismissed first. An existing request gets the tapped channel as its share
        // type, while a newly created BaseShare is used without setting one. The item listener
        // runs after ShareHelper.share returns, not when a result arrives.
        if (dialog != null && dialog.isShowing())
        {
            dialog.dismiss();
        }
        if (shareRequest != null)
        {
            shareRequest.setShareType(type);
        }
        else
        {
            shareRequest = new BaseShare();
        }
        ShareHelper.share(activity, shareRequest, new ShareHelper.ShareCallback()
        {

            @Override
            public void onShareResult(int code)
            {
                // Result codes 100005 and 100006 both dismiss the dialog if it is still showing.
                // Every other code is ignored.
                switch (code)
                {

                    case 100005:
                        if (dialog != null && dialog.isShowing())
                        {
                            dialog.dismiss();
                        }
                        break;
                    case 100006:
                        if (dialog != null && dialog.isShowing())
                        {
                            dialog.dismiss();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        if (shareItemClickListener != null)
            shareItemClickListener.onShareItemClick(type);
    }

    public void setGotoShareListener(Callback2 gotoShareListener)
    {
        this.gotoShareListener = gotoShareListener;
    }

    private void addShareViews()
    {
        // Views are only appended to shareWayLayout, never removed here, so this runs once, right
        // after buildShareItems in the constructor.
        for (final ShareChannel channel : shareItems)
        {
            RelativeLayout item = (RelativeLayout) LayoutInflater.from(activity).inflate(
                    R.layout.sharedialog_item, null);
            ImageView img = (ImageView) item.findViewById(R.id.img);
            TextView txt = (TextView) item.findViewById(R.id.txt);
            txt.setText(channel.getName());
            img.setBackgroundResource(channel.getIconRes());
            item.setOnClickListener(new android.view.View.OnClickListener()
            {

                @Override
                public void onClick(View arg0)
                {
                    // gotoShareListener runs before shareTo, so it runs before the dialog is
                    // dismissed and the share starts.
                    if (gotoShareListener != null)
                    {
                        gotoShareListener.call();
                    }
                    shareTo(channel.getType());
                    StatProxy.onClick(arg0);
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            // This leaves a 20 dp gap to the right of each item.
            params.setMargins(0, 0, DisplayUtils.dip2px(20.0F), 0);
            shareWayLayout.addView(item, params);
        }
    }

    /**
     * 构建分享项目
     */
    private ShareDialog buildShareItems(List<Integer> channels)
    {
        // A null or empty list leaves earlier items untouched. Otherwise the list is cleared and
        // rebuilt in the given order, so duplicate ids give duplicate items. It returns this so
        // calls can be chained.
        if (channels != null && channels.size() != 0)
        {
            if (shareItems != null && shareItems.size() > 0)
            {
                shareItems.clear();
            }

            for (Integer channel : channels)
            {
                // 渠道 0 和 1 需要微信可用
                if ((channel.intValue() == 0 || channel.intValue() == 1)
                        && isWeixinShareAvailable() == false)
                    continue;
                shareItems.add(new ShareChannel(channel.intValue()));
            }
        }
        return this;
    }

    /**
     * 请求分享引导文案
     */
    private void requestShareGuide()
    {
        // The task runs through TaskScheduler. Every view change in its callbacks goes through
        // guideView.post, which runs it on the view's UI thread.
        ShareGuideTask shareGuideTask = new ShareGuideTask(new ReaderTaskCallback()
        {

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask task, String strInfo, long logId)
            {
                try
                {
                    JSONObject json = new JSONObject(strInfo);
                    // optInt reads a missing code as 0. Three cases hide the guide: a non-zero
                    // code, an empty desc, or a connection error. In each of them, if the host
                    // activity is a ReaderBaseActivity, setDoAfterShareFinish(1) is also called.
                    // Only a zero code with a non-empty desc shows the text.
                    if (0 != json.optInt("code"))
                    {
                        // 更新了或解析失败，粗暴的隐藏
                        guideView.post(new Runnable()
                        {

                            @Override
                            public void run()
                            {
                                guideView.setVisibility(View.GONE);
                            }
                        });
                        if (getActivity() instanceof ReaderBaseActivity)
                        {
                            ((ReaderBaseActivity) getActivity())
                                    .setDoAfterShareFinish(1);
                        }
                        return;
                    }
                    final String desc = json.optString("desc");
                    if (!TextUtils.isEmpty(desc))
                    {
                        guideView.post(new Runnable()
                        {

                            @Override
                            public void run()
                            {
                                guideView.setVisibility(View.VISIBLE);
                                guideView.setText(desc);
                            }
                        });
                    }
                    else
                    {
                        guideView.post(new Runnable()
                        {

                            @Override
                            public void run()
                            {
                                guideView.setVisibility(View.GONE);
                            }
                        });
                        if (getActivity() instanceof ReaderBaseActivity)
                        {
                            ((ReaderBaseActivity) getActivity())
                                    .setDoAfterShareFinish(1);
                        }
                    }
                }
                catch (Exception e)
                {
                    // A parse failure is only printed, so the guide's visibility and the activity
                    // flag stay as they were.
                    e.printStackTrace();
                }
            }

            @Override
            public void onConnectionError(ReaderProtocolTask task, Exception e)
            {
                // 更新了或解析失败，粗暴的隐藏
                guideView.post(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        guideView.setVisibility(View.GONE);
                    }
                });
                if (getActivity() instanceof ReaderBaseActivity)
                {
                    ((ReaderBaseActivity) getActivity())
                            .setDoAfterShareFinish(1);
                }
            }
        });
        // The task is only queued here, so the reply arrives after the dialog is already showing.
        TaskScheduler.getInstance().addTask(shareGuideTask);
    }

    private boolean isWeixinShareAvailable()
    {
        // Both checks must hold: WeChat must be installed and its API supported.
        return WXApiManager.getInstance(activity).isWXinstalled()
                && WXApiManager.getInstance(activity).isWXsupportApi();
    }

    @Override
    public void show()
    {
        super.show();
        // The plain show always hides the guide label, so text from an earlier show(true) does not
        // carry over.
        hideGuideText();
    }

    /**
     * 
     * @param showGuide 是否显示引导文案
     */
    public void show(Boolean showGuide)
    {
        super.show();
        if (showGuide)
        {// 请求引导文字
            // The label keeps its layout state until the background reply posts a change.
            requestShareGuide();
        }
        else
        {
            hideGuideText();
        }
    }

    private void hideGuideText()
    {
        // guideView is assigned only inside the constructor's dialog == null branch.
        if (guideView != null)
        {
            guideView.setVisibility(View.GONE);
        }
    }

    public interface OnShareItemClickListener
    {
        /**
         * 点击item的监听
         */
        void onShareItemClick(int shareType);
    }
}
