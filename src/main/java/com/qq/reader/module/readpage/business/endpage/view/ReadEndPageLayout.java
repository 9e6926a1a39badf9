/*
 * Drives the reader's end-of-book page. The constructor inflates the layout and gathers four
 * sections into themeViews. loadEndPage picks an endPageType from the book and starts an
 * EndPageLoader with this object as its callback. onDataReceived hands the raw data string to
 * every section, and onComplete sets which sections are visible from orientation and endPageType
 * before calling each section's onComplete. setLoading and setError swap the loading and failure
 * views against the sections, and stored theme values are applied in setupClickListeners.
 */
package com.qq.reader.module.readpage.business.endpage.view;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.ReaderPageActivity;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.stat.newstat.card.JumpStatInfo;
import com.qq.reader.common.utils.ColorUtils;
import com.qq.reader.common.utils.NightModeUtil;
import com.qq.reader.liveshow.utils.DensityUtil;
import com.qq.reader.module.readpage.ReaderThemeView;
import com.qq.reader.module.readpage.business.endpage.contract.EndPageContract.EndPageCallback;
import com.qq.reader.module.readpage.business.endpage.loader.EndPageLoader;
import com.qq.reader.readengine.model.IBook;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.EmptyView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ReadEndPageLayout implements EndPageCallback,ReaderThemeView {
    private Drawable backgroundDrawable;
    private int backgroundColor;
    private int textColor;
    private IBook book;

    /**
     * Filled in the constructor with the top, ads, horizontal list and membership sections.
     * setupClickListeners and setTextColor walk it to pass the text color on.
     */
    private List<ReaderThemeView> themeViews = null;

    /**
     * 记录首次进入的状态，value=true为需要加载
     * */
    boolean firstShow = true;
    private Activity activity;

    private View rootView;
    RelativeLayout rootLayout;
    ReadTopLayout topLayout;
    ReadAdsLayout adsLayout;
    EndPageHorizonList horizonList;
    ReadMonthLayout monthLayout;

    NightModeUtil themeHelper;

    View loadingView;
    EmptyView failedView;
    EndPageLoader endPageLoader;
    Handler handler;
    /**
     * Set to 1, 2 or 3 in loadEndPage, and read by onComplete to choose the visible sections. For
     * read types that loadEndPage does not handle it keeps its previous value, which is 0 at
     * first.
     */
    int endPageType;
    /**
     * Net id taken in setBook. For a book with read type 0, a value above zero counts as listed
     * (type 2), and zero or below as unlisted (type 3).
     */
    long bookNetId;

    public ReadEndPageLayout(final Activity activity){
        this.activity = activity;

        // position is declared further down. It is created here with the page name and receives
        // the book's net id as page did in setBook.
        position = new JumpStatInfo("pn_readerendpage");
        rootView = LayoutInflater.from(this.activity).inflate(R.layout.readerendpage, null);
        // The four sections below are custom views inside the inflated layout, so their theming
        // and data calls reach them directly.
        rootLayout = (RelativeLayout) rootView.findViewById(R.id.readerendpage_root);
        topLayout = (ReadTopLayout) rootView.findViewById(R.id.reader_top_endpage);
        adsLayout = (ReadAdsLayout) rootView.findViewById(R.id.reader_ads_endpage);
        horizonList = (EndPageHorizonList) rootView.findViewById(R.id.endpage_list_horizon);
        monthLayout = (ReadMonthLayout) rootView.findViewById(R.id.reader_month_endpage);
        themeViews = new ArrayList<>();
        themeViews.add(topLayout);
        themeViews.add(adsLayout);
        themeViews.add(horizonList);
        themeViews.add(monthLayout);

        loadingView = rootView.findViewById(R.id.loading_layout);
        failedView = (EmptyView) rootView.findViewById(R.id.failed_layout);
    }

    public View getRootView(){
        return rootView;
    }

    /**
     * Call after construction. It wires the clicks and then applies whatever background and text
     * color were stored earlier, with a stored drawable winning over the stored color.
     */
    public void setupClickListeners(){
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ReaderPageActivity)activity).openOptionsMenu();
                StatProxy.onClick(v);
            }
        });

        // A tap on the page or on the failure view opens the reader's options menu; only the
        // reload button retries.
        failedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ReaderPageActivity)activity).openOptionsMenu();
                StatProxy.onClick(v);
            }
        });
        failedView.setReloadClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On a retry, firstShow is already false, so the loading view is not shown again;
                // loadEndPage only hides the failure view before loading.
                loadEndPage();
                StatProxy.onClick(v);
            }
        });

        themeHelper = new NightModeUtil(activity, true);
        themeHelper.register(R.id.readerendpage_root);
        if(backgroundDrawable != null )
        {
            rootView.setBackgroundDrawable(backgroundDrawable);
        }else{
            rootView.setBackgroundColor(backgroundColor);
        }

        for(ReaderThemeView view : themeViews)
        {
            view.setTextColor(textColor);
        }
    }

    public void loadEndPage() {
        // Only the first load shows the loading view, which also hides every section.
        if (firstShow) {
            setLoading(true);
            firstShow = false;
        }
        setError(false);
        // A new main-looper handler is made for each load and passed to the loader.
        handler = new Handler(Looper.getMainLooper());
        if (book != null) {
            // Example: read type 0 with net id 12345 gives type 2, and read type 0 with net id 0
            // gives type 3. An online-chapter book gives 2 when finished and 1 when not. A null
            // book loads nothing.
            if (book.getReadType() == 0) {
                if(bookNetId >0)//已上架
                {
                    endPageType = 2;
                }else//未上架
                {
                    endPageType = 3;
                }
            } else if (IBook.isOnlineChapterRead(book.getReadType())) {
                if(book.isFinish())//已完结
                {
                    endPageType = 2;
                }else //未完结
                {
                    endPageType = 1;
                }
            }
            endPageLoader = new EndPageLoader(book,endPageType,handler,this);
            endPageLoader.load();
        }
    }

    @Override
    public void onDataReceived(String data,IBook book) {
        // Every section gets the same raw string and book.
        topLayout.onDataReceived(data,book);
        adsLayout.onDataReceived(data,book);
        monthLayout.onDataReceived(data,book);
        horizonList.onDataReceived(data,book);

    }

    @Override
    public void onComplete() {
        // Clears both overlays before the sections are made visible below.
        setLoading(false);
        setError(false);
        Resources resources = activity.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        // Pixel sizes are read at call time, so a 1080x1920 screen counts as portrait. In
        // landscape only the horizontal list is shown, whatever the type.
        if (screenWidth<screenHeight) {
            // Type 3 swaps the top and ads sections for the membership section, next to the list.
            if(endPageType == 3)
            {
                //未上架书 ，进入会员页面
                topLayout.setVisibility(View.GONE);
                adsLayout.setVisibility(View.GONE);
                horizonList.setVisibility(View.VISIBLE);
                monthLayout.setVisibility(View.VISIBLE);

                // On short screens, for example 540x960, the membership section gets a 35dp top
                // margin.
                if(activity.getResources().getDisplayMetrics().heightPixels < 1000)
                {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) monthLayout.getLayoutParams();
                    layoutParams.topMargin = DensityUtil.dip2px(activity,35f);
                    monthLayout.setLayoutParams(layoutParams);
                }
                RDM.stat("event_Z587", new HashMap<String, String>(), ReaderApplication.getApplicationImp());
            }else if(endPageType == 2)
            {
                topLayout.setVisibility(View.VISIBLE);
                adsLayout.setVisibility(View.VISIBLE);
                horizonList.setVisibility(View.VISIBLE);
                monthLayout.setVisibility(View.GONE);
            }else if(endPageType == 1)
            {
                topLayout.setVisibility(View.VISIBLE);
                adsLayout.setVisibility(View.VISIBLE);
                horizonList.setVisibility(View.VISIBLE);
                monthLayout.setVisibility(View.GONE);
                RDM.stat("event_Z593", new HashMap<String, String>(), ReaderApplication.getApplicationImp());
            }
        } else {
            topLayout.setVisibility(View.GONE);
            adsLayout.setVisibility(View.GONE);
            horizonList.setVisibility(View.VISIBLE);
            monthLayout.setVisibility(View.GONE);
        }

        // Each section's onComplete runs after visibility is set, even for hidden sections.
        topLayout.onComplete();
        adsLayout.onComplete();
        horizonList.onComplete();
        monthLayout.onComplete();
        RDM.stat("event_RA401", null, ReaderApplication.getApplicationImp());
    }

    @Override
    public void setLoading(boolean loading) {
        // Turning loading on hides the failure view and all sections. Turning it off only hides
        // the loading view and leaves the sections to onComplete.
        if (loading) {
            loadingView.setVisibility(View.VISIBLE);
            failedView.setVisibility(View.GONE);
            topLayout.setVisibility(View.GONE);
            adsLayout.setVisibility(View.GONE);
            horizonList.setVisibility(View.GONE);
            monthLayout.setVisibility(View.GONE);
        } else {
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setError(boolean error) {
        // An error hides the loading view and all sections. Clearing it only hides the failure
        // view.
        if (error) {
            failedView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            topLayout.setVisibility(View.GONE);
            adsLayout.setVisibility(View.GONE);
            horizonList.setVisibility(View.GONE);
            monthLayout.setVisibility(View.GONE);
        } else {
            failedView.setVisibility(View.GONE);
        }
    }

    public boolean hasTopContent() {
        // Defaults to true when topLayout is null; otherwise it returns the top section's share
        // availability.
        boolean result = true;
        if (topLayout != null) {
            result = topLayout.isShareAvailable();
        }
        return result;
    }

    public void resetTopLayout(){
        if(topLayout != null){
            topLayout.setupShareButton();
        }
    }
    public void setBook(IBook book) {
        // Null is ignored, so the previous book and net id stay in place.
        if(book != null)
        {
            bookNetId = book.getBookNetId();
            this.book = book;
            position.setPageDid(String.valueOf(bookNetId));
        }
    }

    private JumpStatInfo position;

    public void onConfigurationChanged(Configuration newConfig) {
        // Re-runs onComplete so visibility follows the new orientation. This also calls every
        // section's onComplete again and repeats the completion stat.
        onComplete();
    }

    @Override
    public void onModeChanged(boolean isVisible) {

    }

    public void updateLoadingTextColor() {
        TextView textView = (TextView) loadingView.findViewById(R.id.tv_loading);
        // Loading and failure text use the stored textColor at half alpha.
        int descColor = ColorUtils.adjustAlpha(textColor, 0.5f);
        textView.setTextColor(descColor);
        failedView.getContentView().setTextColor(descColor);
    }

    @Override
    public void setTextColor(int color) {

        // The color is stored before the null check, so setupClickListeners can still apply it
        // later.
        textColor = color;

        if(themeViews == null){
            return;
        }
        updateLoadingTextColor();
        for (ReaderThemeView view : themeViews) {
            view.setTextColor(color);
        }
    }

    @Override
    public void setTitleColor(int color) {

    }

    @Override
    public void setPageHeaderColor(int color) {

    }
    @Override
    public void setBackgroundColor(int backGroundColor) {

        this.backgroundColor = backGroundColor;
        // Clearing the drawable makes setupClickListeners fall back to this color.
        this.backgroundDrawable = null;

        // Before rootView exists, only the value is stored.
        if (rootView == null) {
            return;
        }
        rootView.setBackgroundColor(backGroundColor);
    }
    @Override
    public void setBackgroundDrawable(Drawable backgroundDrawable) {

        // Stored so that setupClickListeners prefers it over backgroundColor. The color setter is
        // the only place that clears it.
        this.backgroundDrawable = backgroundDrawable;

        if(rootView == null)
        {
            return;
        }

        rootView.setBackgroundDrawable(backgroundDrawable);
    }

    public void updateRedHeart(boolean isLike,int redHeartNum, int errorCode) {
        // Both red-heart methods forward to the top section and do nothing when it is null.
        if(topLayout != null)
        {
            topLayout.setRedHeartNum(isLike,redHeartNum,errorCode);
        }
    }

    public void setTopStatus(int type)
    {
        if(topLayout != null)
        {
            topLayout.setRedHeartState(type);
        }
    }
}
