/*
 * Shows a thanks-letter dialog and can turn the letter into a saved image for saving, sharing or
 * posting. The JSON in the "data" argument is parsed in onCreate into plain fields, and type picks
 * one of two variants: 0 for a reward ranking, anything else for a new 太傅. onCreateView inflates
 * the variant's layout, binds its views and plays a Lottie intro that reveals the letter when it
 * ends. Each button first dismisses the dialog. Save, share and go-to-circle then all go through
 * save, which builds an offscreen copy of the letter, waits for the avatar to load, captures the
 * copy on an IO task and passes the saved file path to a SaveImageCallBack.
 */
package com.qq.reader.module.qmessage.dialog;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.login.LoginCallback2;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderIOTask;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.TimeUtils;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.widget.ImageUtil;
import com.qq.reader.liveshow.utils.DensityUtil;
import com.qq.reader.module.medal.SaveImageCallBack;
import com.qq.reader.share.card.ImageShare;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.EllipsizeTextView;
import com.qq.reader.view.ShareDialog;
import com.qq.reader.view.CustomToast;
import com.qq.reader.widget.UserCircleImageView;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own button clicks. All per-letter state lives in instance fields set once during
 * onCreate.
 */
public class WriterThanksDialogFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Raw JSON from the "data" argument, kept only so parceData can read it.
     */
    private String jsonStr;
    /** 作者名 */
    private String authorName;
    /** 头像url */
    private String avatar;
    /** 获得时间 */
    private String time;
    /** 书名 */
    private String bookName;
    /** 读者名 */
    private String userName;
    /** 留言内容 */
    private String reply;
    /** 活动类型，0 代表 打赏排名；其他 代表 晋级太傅 */
    private int type;
    /** 活动名次 */
    private int rank;
    /** 书籍id */
    private long bid;
    private Activity activity;
    private Resources resources;
    LottieAnimationView lottieAnimationView;
    RelativeLayout rl_container_writerths;
    private TextView tv_time_writerths;
    private TextView tv_title_writerths;
    private TextView tv_reward_writerths;
    private TextView tv_toreader_writerths;
    private TextView tv_content_writerths;
    private TextView tv_writername_writerths;
    private RelativeLayout rl_share_writerths;
    private RelativeLayout rl_save_writerths;
    private Button btn_gocircle_writerths;
    private Button btn_close_writer_ths;
    /**
     * Full-screen overlay view whose touch listener never consumes events.
     */
    View bg_night_writerths;
    /**
     * Root of the inflated dialog layout; initView looks up every dialog view inside it.
     */
    View view;
    /**
     * Used only when type is 0. savepicBackground follows the same rule for the saved-image
     * layout.
     */
    private int dialogBackground = R.drawable.dialog_writerths_top5;
    private int savepicBackground = R.drawable.savepic_writerths_top5;

    int randomNum;
    Typeface typeface;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        resources = activity.getResources();
        Random random = new Random();
        randomNum = random.nextInt(5);

        typeface = DisplayUtils.loadTypeface("88");
        Bundle bundle = getArguments();
        if (bundle != null) {
            jsonStr = bundle.getString("data");
            // Without arguments nothing is parsed. type then stays 0, so the reward-ranking
            // variant is shown, and the string fields stay null.
            parceData();
        }
    }

    /**
     * Reads data.ext from the argument JSON. If data or ext is missing, every field keeps its
     * default. Missing keys inside ext give 0 for numbers and "" for strings under org.json opt*
     * rules.
     */
    private void parceData() {
        try {
            JSONObject baseData = new JSONObject(jsonStr);
            JSONObject data = baseData.optJSONObject("data");
            if (data != null){
                JSONObject ext = data.optJSONObject("ext");
                if (ext != null) {
                    type = ext.optInt("awardType");
                    rank = ext.optInt("rank");
                    bid = ext.optLong("bid");

                    long getDay = ext.optLong("getDay");
                    // getDay is in seconds and is scaled to milliseconds before formatting, e.g.
                    // 1500000000 becomes 1500000000000.
                    time = TimeUtils.formatTime(TimeUtils.dateFormat, getDay * 1000);

                    bookName = ext.optString("bName");
                    userName = ext.optString("userName");
                    // The pattern is the four literal characters backslash, r, backslash, n, as
                    // they appear in escaped text. Each occurrence becomes a real line break so
                    // the letter shows on several lines.
                    reply = ext.optString("reply").replace("\\r\\n", "\n");
                    authorName = ext.optString("authorName");
                    avatar = ext.optString("avatar");
                }
            }
        } catch (JSONException e) {
            // If parsing fails partway, the fields already assigned keep their values and the rest
            // stay at their defaults.
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (type == 0) {
            view = inflater.inflate(R.layout.writer_thanks_dialog_top5, null);
        } else {
            view = inflater.inflate(R.layout.writer_thanks_dialog_taifu, null);
        }
        initView();
        Map<String, String> params = new HashMap<String,String>();
        params.put("origin", Integer.toString(type));
        // Reports which variant opened as the "origin" parameter, e.g. type 0 gives "0".
        RDM.stat("event_Z631", params, ReaderApplication.getApplicationImp());
        return view;
    }

    /**
     * Binds the dialog views from view, applies the custom typeface and then fills the content.
     */
    private void initView() {
        // This runs from onCreateView, before DialogFragment puts the view into the dialog, which
        // requestWindowFeature needs.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);
        lottieAnimationView = view.findViewById(R.id.lottie_view);
        rl_container_writerths = view.findViewById(R.id.rl_container_writerths);
        tv_time_writerths = view.findViewById(R.id.tv_time_writerths);
        tv_title_writerths = view.findViewById(R.id.tv_title_writerths);
        tv_reward_writerths = view.findViewById(R.id.tv_reward_writerths);
        tv_toreader_writerths = view.findViewById(R.id.tv_toreader_writerths);
        tv_content_writerths = view.findViewById(R.id.tv_content_writerths);
        tv_writername_writerths = view.findViewById(R.id.tv_writername_writerths);
        rl_share_writerths = view.findViewById(R.id.rl_share_writerths);
        rl_save_writerths = view.findViewById(R.id.rl_save_writerths);
        btn_gocircle_writerths = view.findViewById(R.id.btn_gocircle_writerths);
        btn_close_writer_ths = view.findViewById(R.id.btn_close_writer_ths);
        bg_night_writerths = view.findViewById(R.id.bg_night_writerths);

        // The typeface can be null when loading fails. The two text views then keep their layout
        // font.
        if (typeface != null) {
            tv_content_writerths.setTypeface(typeface);
            tv_writername_writerths.setTypeface(typeface);
        }
        setView();
    }

    /**
     * Fills the text views, wires the buttons and starts the intro animation. Empty strings leave
     * the layout's own text in place.
     */
    private void setView() {
        if (!TextUtils.isEmpty(time)) {
            tv_time_writerths.setText(time);
        }
        if (!TextUtils.isEmpty(bookName)) {
            tv_title_writerths.setText(bookName);
        }
        if (type == 0) {
            // A missing rank reads as 0. For example, rank 3 gives "打赏第3名".
            tv_reward_writerths.setText("打赏第" + rank + "名");
        } else {
            tv_reward_writerths.setText("新晋太傅");
        }
        if (!TextUtils.isEmpty(userName)) {
            tv_toreader_writerths.setText("致" + userName + "：");
        }
        if (!TextUtils.isEmpty(reply)) {
            tv_content_writerths.setText(reply);
        }
        if (!TextUtils.isEmpty(authorName)) {
            tv_writername_writerths.setText(authorName);
        }

        // All four clickable views share onClick, which tells them apart by view id.
        btn_gocircle_writerths.setOnClickListener(this);
        rl_share_writerths.setOnClickListener(this);
        rl_save_writerths.setOnClickListener(this);
        btn_close_writer_ths.setOnClickListener(this);

        if (type == 0) {
            lottieAnimationView.setImageAssetsFolder("lottie/writerths/white/images");
            lottieAnimationView.setAnimation("lottie/writerths/white/data.json");
        } else {
            lottieAnimationView.setImageAssetsFolder("lottie/writerths/golden/images");
            lottieAnimationView.setAnimation("lottie/writerths/golden/data.json");
        }

        // Plays once over the whole clip so onAnimationEnd fires exactly once to reveal the
        // letter.
        lottieAnimationView.loop(false);
        lottieAnimationView.setMinAndMaxProgress(0, 1);
        lottieAnimationView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }
            @Override
            public void onAnimationEnd(Animator animator) {
                // Shows the letter container and close button after the intro, then runs the XML
                // animator on the container.
                rl_container_writerths.setVisibility(View.VISIBLE);
                btn_close_writer_ths.setVisibility(View.VISIBLE);
                Animator animator1 = AnimatorInflater.loadAnimator(activity, R.animator.animator_writerths_dialog);
                animator1.setTarget(rl_container_writerths);
                animator1.start();
            }
            @Override
            public void onAnimationCancel(Animator animator) {
            }
            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        lottieAnimationView.playAnimation();
        // Only the ranking variant gets this background in code. The 太傅 variant keeps whatever its
        // layout sets.
        if (type == 0) {
            rl_container_writerths.setBackgroundResource(dialogBackground);
        }

        // Returning false leaves touches unconsumed, so they reach the views underneath the
        // overlay.
        bg_night_writerths.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        AppConfig.ThemeConfig themeConfig =null;
        if(themeConfig.nightMode){
            bg_night_writerths.setVisibility(View.VISIBLE);
        }else {
            bg_night_writerths.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        int colorBg = ContextCompat.getColor(activity, android.R.color.transparent);
        // A transparent window background means only the layout's own backgrounds are drawn around
        // the letter.
        window.setBackgroundDrawable(new ColorDrawable(colorBg));
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
    }


    @Override
    public void onClick(View v) {
        dismiss();
        switch (v.getId()) {
            case R.id.rl_share_writerths:
                //点击分享按钮
                share();
                RDM.stat("event_Z633", null, ReaderApplication.getApplicationImp());
                break;

            case R.id.rl_save_writerths:
                //感谢函，点击保存相册
                save(true, new SaveImageCallBack() {
                    @Override
                    public void saveImageSuccess(String path) {
                        if (activity != null) {
                            CustomToast.makeToast(activity.getApplicationContext(), "已保存到相册", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void saveImageFail() {
                        if (activity != null) {
                            CustomToast.makeToast(activity.getApplicationContext(), "保存图片失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                RDM.stat("event_Z634", null, ReaderApplication.getApplicationImp());
                break;
            case R.id.btn_gocircle_writerths:
                //感谢函，点击去书圈
                goCircle();
                RDM.stat("event_Z632", null, ReaderApplication.getApplicationImp());
                break;

            case R.id.btn_close_writer_ths:
                dismiss();
                break;
            default:
                break;

        }
        // The click is logged for every view, the close button included.
        StatProxy.onClick(v);
    }

    /**
     * Saves the letter image first, then opens the comment editor with that image. Posting needs a
     * logged-in user.
     */
    private void goCircle() {
        save(true, new SaveImageCallBack() {
            @Override
            public void saveImageSuccess(String path) {
                // Nothing happens on success unless the host is a ReaderBaseActivity, since login
                // is started through it.
                if (activity instanceof ReaderBaseActivity) {
                    if (!LoginManager.isLoggedIn()) {
                        // Registered as the activity's next task, so the comment editor opens only
                        // after a login result arrives.
                        LoginCallback2 task = new LoginCallback2() {
                            @Override
                            public void onLoginResult(int code) {
                                // Only result code 1 goes on to posting. Any other code ends the
                                // flow quietly.
                                switch (code) {
                                    case 1:
                                        //登录成功，去发布评论
                                        goCommitAllComment(path);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        };
                        ((ReaderBaseActivity) activity).setLoginNextTask(task);
                        ((ReaderBaseActivity) activity).startLogin();
                    } else {
                        //已经是登录态，去发布评论
                        goCommitAllComment(path);

                    }
                }

            }

            @Override
            public void saveImageFail() {
                if (activity != null) {
                    CustomToast.makeToast(activity.getApplicationContext(), "保存图片失败", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Opens the comment editor for book bid with the saved image attached. The topic title and
     * description depend on type.
     */
    private void goCommitAllComment(String imagePath){
        String topicName = "";
        String topicDescription = "";
        if (type == 0) {
            topicName = "收到了作家大大发的感谢信";
            topicDescription = "晒出来让你们眼红一下，羡慕不？嫉妒不？";
        } else {
            topicName = "我晋级为本圈太傅了";
            topicDescription = "作家大大亲自给我发来了祝贺！";
        }

        // bid is boxed to a Long for goToComment. The book and author names are passed alongside
        // the image path.
        JumpUtil.goToComment(activity, Long.valueOf(bid), null, null, 0, 0f,
                imagePath, topicName, topicDescription, 8, bookName, authorName, null);

    }

    /**
     * Saves the letter image, then opens a ShareDialog on the saved file's path.
     */
    private void share() {
        save(true, new SaveImageCallBack() {
            @Override
            public void saveImageSuccess(String path) {
                if (activity != null) {
                    ShareDialog shareDialog = new ShareDialog(activity, new ImageShare().setImagePath(path));
                    shareDialog.show();
                }
            }

            @Override
            public void saveImageFail() {
                if (activity != null) {
                    CustomToast.makeToast(activity.getApplicationContext(), "分享图片失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * Picks the offscreen layout from type and book-name length, then hands it to initSavePicView,
     * which finishes asynchronously through the callback.
     */
    private void save(boolean isShare, SaveImageCallBack saveImageCallBack) {
        View savepicView;
        if (type == 0) {
            // Names under 11 characters use the one-line layout. For example, an 8-character name
            // fits with its suffix, and a 12-character name uses the two-line layout.
            boolean short_bookname = bookName.length() < 11;
            if (short_bookname) {
                savepicView = LayoutInflater.from(activity).inflate(R.layout.writer_thanks_savepic_top5, null);
            } else {
                savepicView = LayoutInflater.from(activity).inflate(R.layout.writer_thanks_savepic_top52, null);
            }
        } else {
            boolean short_bookname = bookName.length() < 11;
            if (short_bookname) {
                savepicView = LayoutInflater.from(activity).inflate(R.layout.writer_thanks_savepic_taifu, null);
            } else {
                savepicView = LayoutInflater.from(activity).inflate(R.layout.writer_thanks_savepic_taifu2, null);
            }
        }

        initSavePicView(savepicView, isShare, saveImageCallBack);
    }

    /**
     * Fills the offscreen letter copy the same way setView fills the dialog, adds a QR code for
     * the book, then loads the avatar. The capture waits for that load.
     */
    private void initSavePicView(View viewGroup, boolean isShare, SaveImageCallBack saveImageCallBack) {
        RelativeLayout rl_container_savepic = viewGroup.findViewById(R.id.rl_container_savepic);
        LinearLayout ll_top_savepic = viewGroup.findViewById(R.id.ll_top_savepic);
        UserCircleImageView iv_icon_writerths_savepic = viewGroup.findViewById(R.id.iv_icon_writerths_savepic);
        TextView tv_title_writerths_savepic = viewGroup.findViewById(R.id.tv_title_writerths_savepic);
        TextView tv_time_writerths_savepic = viewGroup.findViewById(R.id.tv_time_writerths_savepic);
        TextView tv_toreader_writerths_savepic = viewGroup.findViewById(R.id.tv_toreader_writerths_savepic);
        TextView tv_content_writerths_savepic = viewGroup.findViewById(R.id.tv_content_writerths_savepic);
        TextView tv_writername_writerths_savepic = viewGroup.findViewById(R.id.tv_writername_writerths_savepic);
        ImageView iv_qrcode_writerths_savepic = viewGroup.findViewById(R.id.iv_qrcode_writerths_savepic);
        LinearLayout ll_container_reward = viewGroup.findViewById(R.id.ll_container_reward);
        EllipsizeTextView tv_reward_writerths_savepic = viewGroup.findViewById(R.id.tv_reward_writerths_savepic);
        ImageView iv_level_writerths_savepic = viewGroup.findViewById(R.id.iv_level_writerths_savepic);
        LinearLayout ll_container2 = viewGroup.findViewById(R.id.ll_container2);
        TextView tv_reward_writerths_savepic2 = viewGroup.findViewById(R.id.tv_reward_writerths_savepic2);
        ImageView iv_level_writerths_savepic2 = viewGroup.findViewById(R.id.iv_level_writerths_savepic2);

        // Loaded again because this copy is built outside the dialog and needs its own font setup.
        typeface = DisplayUtils.loadTypeface("88");
        if (typeface != null) {
            tv_content_writerths_savepic.setTypeface(typeface);
            tv_writername_writerths_savepic.setTypeface(typeface);
        }
        if (type == 0) {
            rl_container_savepic.setBackgroundResource(savepicBackground);
        }
        if (!TextUtils.isEmpty(userName)) {
            tv_title_writerths_savepic.setText(userName);
        }
        if (!TextUtils.isEmpty(time)){
            if (type == 0) {
                tv_time_writerths_savepic.setText(time + "获得");
            } else {
                tv_time_writerths_savepic.setText(time + "晋级为");
            }
        }
        // The 11-character limit matches the layout choice in save. Short names carry their suffix
        // on one line, and long names move the suffix to the second text view.
        if (!TextUtils.isEmpty(bookName)) {
            if (type == 0) {
                if (bookName.length() < 11) {
                    tv_reward_writerths_savepic.setText(bookName + "当日打赏第" + rank +"名");
                } else {
                    tv_reward_writerths_savepic.setText(bookName);
                    tv_reward_writerths_savepic2.setText("当日打赏第" + rank + "名");
                }
            } else {
                if (bookName.length() < 11) {
                    tv_reward_writerths_savepic.setText(bookName + "太傅");
                } else {
                    tv_reward_writerths_savepic.setText(bookName);
                    tv_reward_writerths_savepic2.setText("太傅");
                }
            }

        }
        if (!TextUtils.isEmpty(userName))
            tv_toreader_writerths_savepic.setText("致读者" + userName + "：");
        if (!TextUtils.isEmpty(reply))
            tv_content_writerths_savepic.setText(reply);

        if (!TextUtils.isEmpty(authorName))
            tv_writername_writerths_savepic.setText(authorName);
        // For example, bid 12345 gives a URL ending in "bookDetailShare.html?tf=1&bid=12345".
        String shareUrl = AppConfig3.baseUrl + "bookDetailShare.html?" +
                "tf=1&bid=" + bid;

        // A QR failure is only printed, so the letter is still captured without a code.
        try {
            ImageUtil.loadQrCode(activity, resources.getColor(R.color.shareimage_bg_white), 80, iv_qrcode_writerths_savepic, shareUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String imageUrl = "https:" + "//"
                + "i" + "." + "loli" + "." + "net" + "/" +
                "2019" + "/" + "04" + "/" + "21" +
                "/5cbc2f6d58094.png";
        avatar = imageUrl;
        if (!TextUtils.isEmpty(avatar)) {
            // 头像加载完成后再截取整张图片
            ImageLoader.getInstance(activity).displayImage(avatar, iv_icon_writerths_savepic, null, new RequestListener<String, GlideDrawable>() {
                // A failed avatar load ends the flow with saveImageFail, and no capture is made.
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    saveImageCallBack.saveImageFail();
                    // Returning false lets the image loader handle the target as usual.
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    // The view is captured only once the avatar is ready, so the saved image
                    // includes it.
                    loadBitmapFromView(viewGroup, isShare, saveImageCallBack);
                    return false;
                }
            });
        }
    }

    /**
     * Renders the offscreen view to a bitmap on a background IO task and saves it.
     * ImageUtil.saveBitmap reports the outcome through the callback.
     */
    private void loadBitmapFromView(View finalView, boolean isShare, SaveImageCallBack saveImageCallBack) {
        TaskScheduler.getInstance().execute(new ReaderIOTask() {
            @Override
            public void run() {
                super.run();
                Bitmap bitmap = null;
                try {
                    // The fixed 360 x 640 dp size is converted to pixels. At density 3.0 that is
                    // about 1080 x 1920 px.
                    bitmap = ImageUtil.captureView(finalView, DensityUtil.dip2px(activity, 360.0F),
                            DensityUtil.dip2px(activity, 640.0F));
                    ImageUtil.saveBitmap(activity, bitmap, isShare, saveImageCallBack);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        //埋点
        StatProxy.setPageHidden(this, hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        //埋点
        StatProxy.onPagePause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        //埋点
        StatProxy.onPageResume(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        //埋点
        StatProxy.setPageVisible(this, isVisibleToUser);
    }
}
