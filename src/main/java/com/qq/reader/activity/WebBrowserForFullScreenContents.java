/*
 * Shows web content full screen under a title bar that starts transparent with white icons and
 * fades to a solid colour once the page scrolls past a threshold, then fades back when it returns
 * above it. onCreate reads two intent flags before super.onCreate builds the views, sets the
 * default colours, then restyles the title bar, sizes its buttons and attaches the scroll
 * listener. The titleTransparent field records the current state, so each fade runs only when the
 * scroll crosses the threshold. setTitleBackgroundColor and setTitleTextColor only store colours,
 * which take effect at the next opaque transition. Page-load, title-bar and immersive-mode
 * callbacks all clear the padding of the layout holding the title bar and WebView.
 */
package com.qq.reader.activity;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.qq.reader.R;
import com.qq.reader.common.config.AppConfig;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.view.FixedWebView;

public class WebBrowserForFullScreenContents extends WebBrowserForContents {
    /**
     * 标题栏背景渐变滚动比例
     */
    private float scrollRatio = 0.4f;
    /**
     * 标题栏底色
     */
    private RelativeLayout titleBar;
    /**
     * 标题栏的背景
     */
    private int titleBackgroundColor;
    /** 标题字符的颜色（普通） */
    private int titleTextColor;
    /**
     * 标题栏透明背景色
     */
    private int transparentColor;
    /**
     * 标题栏底色处于透明 或 不透明状态
     */
    private boolean titleTransparent = true;
    /**
     * 标题滚动事件触发临界值
     */
    private int scrollThreshold;
    /**
     * 是否需要回退到上一个页面
     */
    private boolean needGoBack = false;
    /** 包含标题和WebView的布局 */
    private RelativeLayout webViewLayout;

    /**
     * applyHigherApiSettings runs before super.onCreate so its WebView setting is in place before
     * the views exist, and findViewById is only valid after super.onCreate has set the layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        applyHigherApiSettings();
        readGoBackFlag();
        // Defaults are opaque white for the solid bar and white with zero alpha for the
        // transparent state, so the fade changes only the alpha.
        titleBackgroundColor = Color.parseColor("#ffffff");
        transparentColor = Color.parseColor("#00ffffff");
        super.onCreate(savedInstanceState);
        titleBar = (RelativeLayout) findViewById(R.id.common_titler);
        webViewLayout = (RelativeLayout) findViewById(R.id.webview_layout);
        initTitleBar();
        layoutTitleButtons();
        bindScrollListener();
    }
    
    /**
     * 
    * @Description: 修改标题样式
    * @return void
     */
    private void initTitleBar() {
    	// Title and divider start hidden and the icons switch to white variants to suit the
    	// transparent bar; each view is null-checked because it comes from the base class.
    	if (titleBarDivider != null) {
                titleBarDivider.setVisibility(View.GONE);
            }
            if (titleView != null) {
                titleView.setVisibility(View.GONE);
            }
            if (shareButton != null) {
                shareButton.setImageResource(R.drawable.titlebar_icon_share_selector_white);
            }
            if (collectButton != null) {
                collectButton.setImageResource(R.drawable.icon_toolbar_collect_white);
            }
            if (backButton != null) {
                backButton.setImageResource(R.drawable.titlebar_icon_back_selector_white);
            }
            // Without both the title bar and the WebView layout the scroll effect cannot work, so
            // the activity is closed instead.
            if (this.titleBar != null && webViewLayout != null) {
                titleBar.setBackgroundColor(transparentColor);
            } else {
                finish();
            }
    }

    /**
     * 读取是否回退页面的选项
     */
    private void readGoBackFlag() {
        // Any Throwable while reading the extras is logged and needGoBack keeps its default of
        // false.
        try {
            if (getIntent() != null) {
                Bundle mBundle = getIntent().getExtras();
                if (mBundle != null) {
                    needGoBack = mBundle.getBoolean("com.qq.reader.need_do_goback", false);
                }
            }
        } catch (Throwable throwable) {
            Logger.w("WebBrowserForFullScreenContents", throwable.getMessage());
        }
    }
    
    /**
     * 返回是否需要回退页面
     */
    @Override
    public boolean needDoGoBack(){
        return needGoBack;
    }
    
    @Override
    public void backToMain(){
    	// Going back from this page opens the main activity through JumpUtil.
    	JumpUtil.goMainActivity(this, null, true); 
    }
    
    /**
     * 动态修改背景颜色
     */
    @Override
    public void setTitleBackgroundColor(String color){
    	// Accepts colours with or without a leading "#", e.g. "ff8800" becomes "#ff8800"; null or
    	// empty input is ignored, and a string Color.parseColor cannot read throws.
    	if(!TextUtils.isEmpty(color)){
            if(color.startsWith("#")){
            	titleBackgroundColor = Color.parseColor(color);
            }else{
            	titleBackgroundColor = Color.parseColor("#" + color);
            }
        }
    }
    
    /**
    * 动态修改文字颜色
    */
    @Override
    public void setTitleTextColor(String color){
       // Same parsing as the background colour; the stored value is applied only when it is
       // non-zero, so 0 means the default text colour is kept.
       if(!TextUtils.isEmpty(color)){
            if(color.startsWith("#")){
            	titleTextColor = Color.parseColor(color);
            }else{
            	titleTextColor = Color.parseColor("#" + color);
            }
       }
   }
    /**
     * 尝试读取是否使用较高的API
     */
    private void applyHigherApiSettings() {
        try {
            if (getIntent() != null) {
                Bundle mBundle = getIntent().getExtras();
                // The option is off unless the intent extra is true, and
                // enableSlowWholeDocumentDraw is called only on Lollipop or later.
                if (mBundle != null && mBundle.getBoolean("com.qq.reader.need_higher_api", false)) {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        WebView.enableSlowWholeDocumentDraw();
                    }
                }
            }
        } catch (Throwable throwable) {
            Logger.w("WebBrowserForFullScreenContents", throwable.getMessage());
        }
    }

    /**
     * 调整标题栏按钮的大小、背景和边距
     */
    private void layoutTitleButtons() {
        // Any exception, such as a missing button or missing layout params, is swallowed and the
        // rest of the sizing and margin steps are skipped.
        try {
            setButtonStyle(backButton);//返回按钮
            setButtonStyle(shareButton);//分享按钮
            setButtonStyle(collectButton);//收藏按钮
            
            // Only the back button gets a left margin and only the share button a right margin;
            // the collect button keeps its margins.
            setButtonMargin(backButton,1);
            setButtonMargin(shareButton,4);
        } catch (Exception e_ex) {

        }
    }
    
    private void setButtonMargin(View button,int direction){
        // Margins are changed only for margin-capable layout params; direction 1 sets the left
        // margin, 4 the right, and any other value changes nothing but still reapplies the params.
        if (button.getLayoutParams() != null && button.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            android.view.ViewGroup.MarginLayoutParams p_open = (android.view.ViewGroup.MarginLayoutParams) button.getLayoutParams();
            if(direction == 1){
                p_open.leftMargin = DisplayUtils.dip2px(10.5f);
            }else if(direction == 4){
                p_open.rightMargin = DisplayUtils.dip2px(10.5f);
            }
            button.setLayoutParams(p_open);
        }
    }
    
    
    private void setButtonStyle(View button){
        ViewGroup.LayoutParams p_open = button.getLayoutParams();
        // Buttons become 36 dp squares on the transition background; the padding of 4 is in raw
        // pixels, not dp.
        p_open.height = DisplayUtils.dip2px(36.0f);
        p_open.width = DisplayUtils.dip2px(36.0f);
        button.setLayoutParams(p_open);
        button.setBackgroundResource(R.drawable.common_title_transition_bg);
        button.setPadding(4,4,4,4);
    }

    /**
     * 给WebView向下滚动的事件设置一个监听器，当滚动超过指定尺寸的时候，更换背景色和按钮样式
     * 
     */
    private void bindScrollListener() {
        // The threshold is AppConfig.failCount times 0.4, truncated, e.g. a failCount of 1000
        // gives 400.
        scrollThreshold = (int) (AppConfig.failCount * scrollRatio);
        try {
            fixedWebView.setOnScrollChangedListener(new FixedWebView.OnScrollChangedCallback() {
                @Override
                public void onScrollChanged3(WebView webView, int x, int y, int oldX, int oldY) {
                    // The bar returns to transparent when either the WebView's scroll position or
                    // the reported y is below the threshold; the titleTransparent check keeps the
                    // fade from restarting on every scroll event.
                    if (!titleTransparent && (webView.getScrollY() < scrollThreshold || y < scrollThreshold)) {
                        titleTransparent = true;
                        titleView.setVisibility(View.GONE);
                        ObjectAnimator anim = ObjectAnimator.ofObject(titleBar, "backgroundColor", new ArgbEvaluator(),
                                titleBackgroundColor, transparentColor);
                        anim.setDuration(1200);
                        anim.start();
                        backButton.setBackgroundResource(R.drawable.common_title_transition_bg);
                        backButton.setImageResource(R.drawable.titlebar_icon_back_selector_white);
                        titleBarDivider.setVisibility(View.GONE);
                        shareButton.setBackgroundResource(R.drawable.common_title_transition_bg);
                        collectButton.setBackgroundResource(R.drawable.common_title_transition_bg);
                        
                    } else if (titleTransparent && (webView.getScrollY() >= scrollThreshold || y >= scrollThreshold)) {
                        titleTransparent = false;
                        titleView.setVisibility(View.VISIBLE);
                        if (titleTextColor != 0) {
                            titleView.setTextColor(titleTextColor);
                        }
                        // On the solid bar the buttons lose their transition background and the
                        // back icon switches from the white variant to the normal one.
                        backButton.setBackgroundResource(0);
                        backButton.setImageResource(R.drawable.titlebar_icon_back_selector);
                        titleBarDivider.setVisibility(View.VISIBLE);
                        shareButton.setBackgroundResource(0);
                        collectButton.setBackgroundResource(0);
                        ObjectAnimator anim = ObjectAnimator.ofObject(titleBar, "backgroundColor", new ArgbEvaluator(),
                                transparentColor, titleBackgroundColor);
                        anim.setDuration(1200);
                        anim.start();
                        
                    }
                }
            });
        } catch (Exception e_ex) {
            // If the listener cannot be attached, the bar is fixed in its transparent look for the
            // whole page.
            if (titleBar != null) {
                titleBar.setBackgroundColor(transparentColor);
            }
            if (backButton != null) {
                backButton.setBackgroundResource(R.drawable.common_title_transition_bg);
            }
            if (shareButton != null) {
                shareButton.setBackgroundResource(0);
            }
            if (collectButton != null) {
                collectButton.setBackgroundResource(0);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void loadWebPage(String url){
        super.loadWebPage(url);
        
    }

    /**
     * Unlike onImmerseModeSwitched, this override and updateTitleBar do not call super, so their
     * only effect here is the padding reset.
     */
    @Override
    protected void onPageLoaded(WebView paramWebView) {
        resetWebViewPadding();
    }

    @Override
    protected void updateTitleBar() {
        resetWebViewPadding();
    }
    
    @Override
    public void onImmerseModeSwitched() {
        super.onImmerseModeSwitched();
        resetWebViewPadding();
    }

    /**
     * 去掉WebView布局的内边距
     */
    private void resetWebViewPadding() {
        // The padding is cleared only on API 19 and later and only when the layout was found.
        if (Build.VERSION.SDK_INT >= 19 && webViewLayout != null) {
            webViewLayout.setPadding(0, 0, 0, 0);
        }
    }
}
