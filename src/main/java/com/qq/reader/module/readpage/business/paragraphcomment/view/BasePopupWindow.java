/*
 * Builds the shared frame for the paragraph-comment popup. During construction it measures the
 * activity's content area, inflates the popup layout and binds its child views, then applies
 * night-mode resources and landscape widths before wrapping the layout in a PopupWindow.
 * Subclasses add their own wiring through setupListeners, which runs once inside the constructor
 * after the close and dismiss handlers exist. Callers pass the tapped paragraph's bounds to
 * setBaseRect before prepareShow, because prepareShow picks the arrow direction from those bounds
 * and sizes the window to the measured area. showPopup and dismissPopup both hand their work to
 * the UI thread, and the dismissed flag set on dismissal stops showPopup from reopening the same
 * instance.
 */
package com.qq.reader.module.readpage.business.paragraphcomment.view;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.config.CommonConfig;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.ScreenModeUtils;
import com.qq.reader.module.readpage.business.paragraphcomment.page.ParagraphCommentPage;
import com.qq.reader.module.readpage.readerui.ReaderTextPageView;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.pullupdownlist.XListViewFooterWithNightMode;

/**
 * Extends View so that getContext and getResources below resolve against the activity given to the
 * constructor.
 */
public abstract class BasePopupWindow extends View {

    protected Activity activity = null;
    PopupWindow popupWindow = null;
    protected ParagraphCommentPage commentPage;
    int horizontalMargin = DisplayUtils.dpToPx(14.0F);
    int maxHeight;

    ViewGroup contentView;
    protected FrameLayout containerLayout;
    private int screenWidth;
    private int screenHeight;
    protected LinearLayout inputLayout;
    protected ParagraphCommentXListView commentList;
    protected RelativeLayout loadContainer;
    protected FrameLayout topLayout;
    protected int arrowWidth;
    protected int arrowHeight;
    protected TextView guideText;
    protected LinearLayout loadingLayout;
    protected TextView inputHint;
    protected ImageView closeIcon;
    protected View dividerView;
    protected View anchorView;
    protected ImageView writeIcon;
    protected View shadowTopView;
    protected View shadowBottomView;
    /**
     * Input bar height read in prepareShow; getHeight returns 0 until the layout has been
     * measured.
     */
    int inputHeight;

    /**
     * Arrow direction values chosen in updateArrowDirection; the field starts at directionDown
     * until prepareShow runs.
     */
    protected final int directionUp = 0;
    protected final int directionDown = 1;
    protected int arrowDirection = directionDown;
    /**
     * Paragraph bounds from setBaseRect; this class reads only rectTop and rectBottom, to find the
     * vertical midpoint.
     */
    protected int rectLeft, rectTop, rectRight, rectBottom;
    /**
     * Not read in this class; the subclass passes it to the comment menu as key_view_height.
     */
    protected int viewHeight;
    /**
     * Set by the dismiss listener and never cleared here, so after the first dismissal every later
     * showPopup on this instance returns at once.
     */
    private boolean dismissed = false;

    /**
     * initView runs inside this constructor, so a subclass's setupListeners override executes
     * before that subclass's field initializers and constructor body, and may use only fields set
     * by this class.
     */
    public BasePopupWindow(Activity context, View anchor) {
        super(context);
        activity = context;
        anchorView = anchor;
        initView();
    }

    /**
     * Must be called before prepareShow; otherwise all five values stay 0 and updateArrowDirection
     * sees a midpoint of 0.
     */
    public void setBaseRect(int rectLeft, int rectTop, int rectRight, int rectBottom, int viewHeight) {
        this.rectLeft = rectLeft;
        this.rectTop = rectTop;
        this.rectRight = rectRight;
        this.rectBottom = rectBottom;
        this.viewHeight = viewHeight;
    }

    private void initView() {
        // Width and height come from the content view's current size, so the activity must already
        // be laid out; before layout both read 0.
        screenWidth = activity.getWindow().getDecorView().findViewById(Window.ID_ANDROID_CONTENT).getWidth();
        // A nonzero bezel type gets the system bar height subtracted in every case except below
        // Android P when notch is enabled or the cutout is not filled. For example, with notch
        // disabled and the cutout filled, the bar height is subtracted on any SDK.
        int bezelType = ScreenModeUtils.isBezelLessWithDeviceBrand(activity);

        if (bezelType != 0) {
            boolean hasNavBar = AppConfig.ThemeConfig.isNotchEnabled(activity);

            if (hasNavBar || !ScreenModeUtils.isFillCutout(activity, bezelType)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    screenHeight = activity.getWindow().getDecorView().findViewById(Window.ID_ANDROID_CONTENT).getHeight() - DisplayUtils.getSystemBarHeight(activity);
                } else {
                    screenHeight = activity.getWindow().getDecorView().findViewById(Window.ID_ANDROID_CONTENT).getHeight();
                }
            } else {
                screenHeight = activity.getWindow().getDecorView().findViewById(Window.ID_ANDROID_CONTENT).getHeight() - DisplayUtils.getSystemBarHeight(activity);
            }
        } else {
            screenHeight = activity.getWindow().getDecorView().findViewById(Window.ID_ANDROID_CONTENT).getHeight();
        }

        // Inflated with a null parent, so the root's own layout params are dropped; the
        // PopupWindow sizes the content instead.
        contentView = (ViewGroup) LayoutInflater.from(activity.getApplicationContext()).inflate(R.layout.bookstore_section_comment_popup, null);
        inputHint = contentView.findViewById(R.id.tv_input_hint);
        containerLayout = contentView.findViewById(R.id.ll_container);
        inputLayout = contentView.findViewById(R.id.ll_input);
        commentList = contentView.findViewById(R.id.webpage_popupmenu_listview);
        commentList.setXListFooter(new XListViewFooterWithNightMode(activity));
        loadContainer = contentView.findViewById(R.id.load_container);
        inputLayout = contentView.findViewById(R.id.ll_input);
        topLayout = contentView.findViewById(R.id.ll_top);
        guideText = contentView.findViewById(R.id.tv_guide_text);
        loadingLayout = contentView.findViewById(R.id.loading_layout);
        closeIcon = contentView.findViewById(R.id.close_iv);
        dividerView = contentView.findViewById(R.id.divide_v);
        writeIcon = contentView.findViewById(R.id.write_iv);
        shadowTopView = contentView.findViewById(R.id.shadow_top_v);
        shadowBottomView = contentView.findViewById(R.id.shadow_bottom_v);

        // Both steps need the child views looked up above, and they run before the PopupWindow
        // wraps contentView.
        applyNightTheme();
        adjustWidth();

        popupWindow = new PopupWindow(contentView);

        // A tap on the root, outside any child that takes its own clicks, notifies the reader page
        // and then closes the popup.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ReaderTextPageView.onPopupClosed();
                dismissPopup();
                StatProxy.onClick(view);
            }
        });
        // Runs on every dismissal, including ones that do not go through dismissPopup. commentPage
        // is set only by subclasses, hence the null check.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                dismissed = true;
                ReaderTextPageView.onPopupClosed();
                if (commentPage != null) {
                    commentPage.hideAgreePopAnims();
                }
            }
        });

        // A click listener makes the input bar consume its taps, so they never reach the root
        // listener that closes the popup.
        inputLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatProxy.onClick(view);
            }
        });

        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ReaderTextPageView.onPopupClosed();
                dismissPopup();
                StatProxy.onClick(view);
            }
        });

        // Subclass hook; it runs after the base listeners exist, so an override can reuse every
        // view bound above.
        setupListeners();
        ScreenModeUtils.refreshPopupWindowBezeLess(ReaderApplication.getApplicationImp(),
                popupWindow);
    }

    /**
     * When width is at most height, the input bar spans its parent. Otherwise the input bar is
     * fixed at 375dp and the list at 343dp. The params are edited in place and take effect when
     * the popup is first laid out.
     */
    private void adjustWidth() {
        ViewGroup.LayoutParams params = inputLayout.getLayoutParams();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        boolean isCHFit = metrics.widthPixels <= metrics.heightPixels;
        if (isCHFit) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            params.width = DisplayUtils.dpToPx(375.0F);
            ViewGroup.LayoutParams listParam = commentList.getLayoutParams();
            listParam.width = DisplayUtils.dpToPx(343.0F);
        }
    }

    /**
     * Only swaps in night resources; in day mode the inflated layout keeps its defaults.
     */
    private void applyNightTheme() {
        if (AppConfig.ThemeConfig.nightMode) {
            inputLayout.setBackground(getDrawable2(R.drawable.section_comment_background_night));
            inputHint.setBackground(getDrawable2(R.drawable.section_comment_background_night));
            inputHint.setTextColor(getContext().getResources().getColor(R.color.text_color_c102));
            closeIcon.setImageResource(R.drawable.close_paragraphcomment_night);
            dividerView.setBackgroundColor(getColor2(R.color.paragraphcomment_bottom_divide_night));
            writeIcon.setBackground(getDrawable2(R.drawable.write_paragraphcomment_night));

            TextView loadingText = contentView.findViewById(R.id.default_loading_text);
            ProgressBar progressBar = contentView.findViewById(R.id.default_progress);
            guideText.setBackground(ReaderApplication.getApplicationImp().getResources().getDrawable(R.drawable.section_comment_card_background_night));
            shadowTopView.setBackground(getDrawable2(R.drawable.night_top_gradient_cover_list_paragraphcomment));
            shadowBottomView.setBackground(getDrawable2(R.drawable.night_bottom_gradient_cover_list_paragraphcomment));
            if (progressBar != null) {
                progressBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progress_loading_night));
            }
        }
    }

    private Drawable getDrawable2(int id) {
        return activity.getResources().getDrawable(id);
    }

    private int getColor2(int id) {
        return getContext().getResources().getColor(id);
    }

    /**
     * Empty by default; called once from initView during construction.
     */
    protected void setupListeners() {
    }

    /**
     * Must follow setBaseRect. Reads the arrow drawable only to record its intrinsic size, records
     * the input bar height and sizes the window to the measured content area. It does not show the
     * window.
     */
    public void prepareShow() {
        updateArrowDirection();

        int id;
        switch (arrowDirection) {
            case directionUp:
                id = R.drawable.section_comment_arrow_up;
                break;
            default:
                id = R.drawable.section_comment_arrow_down;
                break;
        }

        Drawable arrow = activity.getApplicationContext().getResources().getDrawable(id);
        arrowHeight = arrow.getIntrinsicHeight();
        arrowWidth = arrow.getIntrinsicWidth();

        inputHeight = inputLayout.getHeight();
        popupWindow.setHeight(screenHeight);
        popupWindow.setWidth(screenWidth);
    }

    /**
     * Returns without effect while already showing, after any dismissal, or when the anchor or
     * activity is missing or the activity is finishing. Otherwise the show is posted to the
     * anchor's queue, so it runs on the UI thread at the top-left corner.
     */
    protected void showPopup() {
        if (popupWindow.isShowing() || dismissed) {
            return;
        }
        if (anchorView == null || activity == null || activity.isFinishing()) {
            return;
        }
        anchorView.post(new Runnable() {
            @Override
            public void run() {
                popupWindow.showAtLocation(anchorView, Gravity.LEFT | Gravity.TOP, 0, 0);

            }
        });
    }

    /**
     * Skipped once the activity is finishing. Otherwise the dismissal runs on the UI thread, which
     * fires the dismiss listener and sets dismissed.
     */
    public void dismissPopup() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                popupWindow.dismiss();
            }
        });

    }

    // 检测应该显示在底部还是顶部
    private void updateArrowDirection() {
        // realH is screenHeight minus CommonConfig.selectedTab unless notch is enabled. Example:
        // screenHeight 2000 and selectedTab 100 give realH 1900 and a threshold of 950. A
        // paragraph spanning 1000–1100 has midpoint 1050 and gets directionDown; one spanning
        // 200–300 has midpoint 250 and gets directionUp.
        int realH = screenHeight;
        if (!AppConfig.ThemeConfig.isNotchEnabled(ReaderApplication.getApplicationImp())) {
            realH -= CommonConfig.selectedTab;
        }
        int y = rectTop + (rectBottom - rectTop) / 2;
        if (y >= realH / 2) {// 放在顶部
            arrowDirection = directionDown;
        } else {
            arrowDirection = directionUp;
        }
    }
}
