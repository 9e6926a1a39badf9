/*
 * Shows a four-tab ranking screen with one tab per category key, each tab a
 * NativePageFragmentForActRank built from its own copy of the launch extras. onCreate picks the
 * starting category from the extras or the stored user sex, and initViews then styles the title
 * bar, opens the matching tab and listens for tab changes. Per-category NativePageConfig objects
 * arrive through message 1000 or a tab switch and are kept in pages by favor key. They fill a
 * popup menu of sort items, and picking an item reloads the current tab's fragment with that rank
 * type. The pages map, the popup and the rank button are shared by these paths; the button's text
 * and arrow follow the selected sort and whether the menu is open.
 */
package com.qq.reader.activity;

import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.module.bookstore.qnative.NativePageFactory;
import com.qq.reader.module.bookstore.qnative.fragment.NativePageFragmentForActRank;
import com.qq.reader.module.bookstore.qnative.page.NativePageConfig;
import com.qq.reader.module.bookstore.qweb.TabInfo;
import com.qq.reader.module.bookstore.qweb.WebAdViewPager;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.GuideShadowView;
import com.qq.reader.view.HighLightArea;
import com.qq.reader.view.web.WebPopupMenu;

import java.util.HashMap;
import java.util.List;

public class CommentSquareActivityRankActivity extends BaseWebTabActivity {

    /** 榜单类型 */
    private int                       rankType;
    // 分类名
    private String[]                  categoryNames = {"男生", "女生", "出版", "漫画"};
    // 分类名对应的关键字，分类名和key的顺序必须一致
    private String[]                  categoryKeys = {"1", "2", "3", "4"};
    // 标题
    private final String              TITLE  = "书友圈热度榜";

    /**
     * Launch extras, null until onCreate; every tab bundle and every reload in openRankPage starts
     * as a copy of them.
     */
    private Bundle                    intentExtras = null;
    /**
     * Latest config for each category key "1" to "4", replaced whenever a newer one for the same
     * key arrives; read to build the menu and to label the rank button.
     */
    private HashMap<String, NativePageConfig> pages                      = new HashMap<String, NativePageConfig>();

    /**
     * Arrow shown on the rank button while the menu is closed; the close arrow below is shown
     * while it is open.
     */
    private Drawable                  arrowOpenDrawable;
    private Drawable                  arrowCloseDrawable;

    
    /** 排行菜单 */
    private WebPopupMenu              popupMenu;
    /** 排行按钮 */
    private Button                    rankButton;

    /** 高亮区域对象 */
    private HighLightArea highlightRect;
    /** 浮层 */
    private GuideShadowView shadowView;
    /**
     * title bar
     */
    private View titleBarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {    	
        // Every tab bundle is copied from these extras, so the screen closes when they are
        // missing; the base class is still created, with no tabs.
        intentExtras = getIntent().getExtras();
        if (intentExtras == null) {
            super.onCreate(savedInstanceState);
            finish();
            return;
        }

        // Runs before super.onCreate so rankType is already set when setupTabs reads it to decide
        // which tab keeps the launch rank type.
        readRankType(intentExtras);
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {    	
        titleBarView=findViewById(R.id.common_titler);
        titleBarView.setBackgroundColor(getResources().getColor(R.color.transparent));
        ImageView defaultBackView = (ImageView) findViewById(R.id.profile_header_left_back);
        defaultBackView.setImageResource(R.drawable.titlebar_icon_back);
        defaultBackView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                StatProxy.onClick(v);
            }
        });
        
        TextView titleView = (TextView) findViewById(R.id.profile_header_title);
        titleView.setTextColor(getResources().getColor(R.color.text_color_c101));
        titleView.getPaint().setFakeBoldText(true);
        
        findViewById(R.id.common_tab__line).setVisibility(View.GONE);
        final RelativeLayout tabsLayout=(RelativeLayout) findViewById(R.id.common_tab_tabs_layout);
        // The listener removes itself on the first layout pass, so the tab strip height is set to
        // 40dp only once; below Jelly Bean only the older removeGlobalOnLayoutListener name
        // exists.
        tabsLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                if(Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN){
                    tabsLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }else{
                    tabsLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                // The cast holds only while the tab strip's parent is a LinearLayout.
                LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams) tabsLayout.getLayoutParams();
                lp.height = ReaderApplication.getApplicationImp().getResources().getDimensionPixelOffset(R.dimen.common_dp_40);
                tabsLayout.setLayoutParams(lp);
            }
        });
        

        mHeaderView.setVisibility(View.VISIBLE);
        
  
        // Bounds are required because setCompoundDrawables, unlike the intrinsic-bounds variant,
        // draws nothing for a drawable without bounds.
        arrowOpenDrawable = getResources().getDrawable(R.drawable.search_tab_arrow_open_blue);
        arrowOpenDrawable.setBounds(0, 0, arrowOpenDrawable.getMinimumWidth(), arrowOpenDrawable.getMinimumHeight());
        arrowCloseDrawable = getResources().getDrawable(R.drawable.search_tab_arrow_close_blue);
        arrowCloseDrawable.setBounds(0, 0, arrowCloseDrawable.getMinimumWidth(), arrowCloseDrawable.getMinimumHeight());

        rankButton = (Button) findViewById(R.id.profile_header_right_button);
        rankButton.setBackgroundResource(R.drawable.shape_rectangle_blue_border_radius);
        rankButton.setCompoundDrawables(null, null, arrowOpenDrawable, null);
        rankButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_class_2));
        rankButton.setTextColor(getResources().getColor(R.color.text_color_c301));
        rankButton.setGravity(Gravity.CENTER);
        rankButton.setMaxLines(1);
        RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams) rankButton.getLayoutParams();
        // Height, right margin and padding are adjusted only when the button already has layout
        // params.
        if(lp!=null){
        lp.height=(int) getResources().getDimension(R.dimen.common_dp_20);
        lp.rightMargin=(int) getResources().getDimension(R.dimen.activity_left_right_margin);
        rankButton.setLayoutParams(lp);
        rankButton.setPadding((int)getResources().getDimension(R.dimen.common_dp_6), 0, (int)getResources().getDimension(R.dimen.common_dp_6), 0);
        }
        rankButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { toggleRankMenu();
                StatProxy.onClick(v);}
        });
        // An offscreen limit equal to the category count keeps all four tab pages alive, so
        // switching tabs does not rebuild them.
        mViewPager.setOffscreenPageLimit(categoryNames.length);
        mViewPager.initTouchHandling();
        mViewPager.setShouldIntercept(new WebAdViewPager.TouchInterceptor() {
            
            @Override
            public boolean shouldIntercept() {
                return true;
            }
            
            @Override
            public void onTouchFinished() {
            }
        });
            
        // Turns the rank type into a tab index, for example type 3 takes the default branch and
        // opens tab 2; the bound check skips the jump if the adapter holds fewer pages.
        int index = mapRankType(rankType);
        if (index < mViewPager.getAdapter().getCount()) {
            mViewPager.setCurrentItem(index);
        }
        mAdapter.notifyDataSetChanged(); 

        mTabIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Positions past the key array are ignored. A category with no stored config yet
                // hides the rank button; otherwise the menu is rebuilt with its selected item
                // checked, the label is refreshed and a stat is sent with the category key and
                // selected sort.
                if (position < categoryKeys.length) {
                    if (pages == null || pages.get(categoryKeys[position]) == null) {
                        rankButton.setVisibility(View.INVISIBLE);
                    } else {
                        updatePopupMenu(true, pages.get(categoryKeys[position]));
                        updateRankButtonText();
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("sex", getCurrentRankKey() + "");
                        map.put("type", pages.get(categoryKeys[position]).getSelectedSort());
                        RDM.stat("event_Z188", map, getContext());
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

        });
        
        // Initial stat for the launch; getInt gives 0 when the extras carry no rank type.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("sex", rankType + "");
        map.put("type", intentExtras.getInt("URL_BUILD_PERE_RANK_TYPE")+ "");
        RDM.stat("event_Z188", map, getContext());
    }

    /** {@inheritDoc} */
    @Override
    protected boolean handleMessageImp(Message msg) {
        // Message 1000 carries a config in obj, and arg1 equal to 1 asks for the selected sort to
        // be checked in the menu; a null config hides the button. Both cases count as handled.
        switch (msg.what) {
        // 排行配置刷新
        case 1000:
            NativePageConfig config = (NativePageConfig) msg.obj;
            if (config == null) {
                rankButton.setVisibility(View.INVISIBLE);
                return true;
            }

            updatePopupMenu(msg.arg1 == 1, config);
            updateRankButtonText();
            return true;
        }
        return super.handleMessageImp(msg);
    }

    /**
     * Creates the popup and its listeners on the first call only, then stores the config. The menu
     * is rebuilt only when the config's favor key is the current tab's key; with one or no sort
     * item the button is hidden. For example, a config for key "2" arriving while tab 0 is shown
     * is only stored, and is used when tab 1 is selected.
     */
    private void updatePopupMenu(boolean setCheckItem, final NativePageConfig nativeConfig) {
        if (popupMenu == null) {
            popupMenu = new WebPopupMenu(this, R.layout.webpage_popup_menu);
            // Cancelling restores the open arrow and takes the shadow overlay off the decor view.
            popupMenu.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    rankButton.setCompoundDrawables(null, null, arrowOpenDrawable, null);
                    if (shadowView != null) {
                        ((ViewGroup) getWindow().getDecorView()).removeView(shadowView);
                    }
                }
            });

            popupMenu.setOnItemSelectedListener(new WebPopupMenu.OnItemSelectedListener() {
                @Override
                public boolean onItemSelected(int id, Bundle bundle) {
                    // Menu ids are the indexes used in the rebuild loop below, so get(id) maps the
                    // choice back to its sort item; the selected sort is stored before the label
                    // and page are refreshed.
                    popupMenu.setCheckedItem(id);

                    pages.get(getCurrentRankKey()).setSelectedSort(
                                       pages.get(getCurrentRankKey()).getSortItems().get(id).sort);
                    updateRankButtonText();
                    openRankPage(id);
                    return false;
                }
            });
            
            popupMenu.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                	AppConfig.ThemeConfig themeConfig = null;
                    if (!themeConfig.hideGuideShadow) {
                        if (shadowView == null) {
                            shadowView = new GuideShadowView(CommentSquareActivityRankActivity.this);
                        }
                        shadowView.setHighLightRect(getHighlightRect());
                        ((ViewGroup) getWindow().getDecorView()).addView(shadowView);
                    }
                }
            });
        }

        if (nativeConfig != null) {
            // Any stored entry for the same favor key is dropped, so the map holds one config per
            // category.
            if (pages.get(nativeConfig.getFavorKey()) != null) {
                pages.remove(nativeConfig.getFavorKey());
            }
            pages.put(nativeConfig.getFavorKey(), nativeConfig);

            if (getCurrentRankKey().equals(nativeConfig.getFavorKey())) {
                int size = nativeConfig.getSortItems().size();
                if (size > 1) {
                    popupMenu.clearItems();
                    for (int i = 0; i < size; i++) {
                        NativePageConfig.NativePageConfigItem item =nativeConfig.getSortItems().get(i);
                        // Labels show only the part after the first dash, for example "abc-def"
                        // becomes "def".
                        popupMenu.addItem(i, stripRankPrefix(item.name), null);
                        if (setCheckItem) {
                            if (item.sort.equals(nativeConfig.getSelectedSort())) {
                                popupMenu.setCheckedItem(i);
                            }
                        }
                    }
                    rankButton.setVisibility(View.VISIBLE);
                } else {
                    rankButton.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Computes the title bar's screen bounds once and caches them, so later moves or resizes of
     * the title bar are not picked up. For example, a bar at (0, 50) sized 1080 by 120 gives
     * Rect(0, 50, 1080, 170).
     */
    private HighLightArea getHighlightRect() {
        if (highlightRect == null) {
            View v=titleBarView;
            int[] location = new int[2];
            int[] location1 = new int[2];
            v.getLocationOnScreen(location);
            location1[0] = location[0] + v.getWidth();
            location1[1] = location[1] + v.getHeight();
            highlightRect = new HighLightArea();
            highlightRect.rect = new Rect(location[0], location[1], location1[0], location1[1]);
            highlightRect.cornerType = 1;
        }

        return highlightRect;
    }

    /**
     * Reloads the current tab with a fresh copy of the extras carrying the current category key
     * and the menu index i as rank type, then refreshes without the pull-down. The cast holds
     * because setupTabs builds every tab with NativePageFragmentForActRank.
     */
    private void openRankPage(int i) {
        NativePageFragmentForActRank rankFragment = (NativePageFragmentForActRank) getCurrentFragment();
        Bundle ab = new Bundle(intentExtras);
        ab.putString("KEY_JUMP_PAGENAME", "bookCommentSquareActRank");
        ab.putString("URL_BUILD_PERE_RANK_FAVOR", getCurrentRankKey());
        ab.putInt("URL_BUILD_PERE_RANK_TYPE", i);
        rankFragment.mHoldPage = NativePageFactory.getInstance().createPage(ab, rankFragment);
        rankFragment.refreshBundleWithFilter(ab);
        rankFragment.refreshWithoutPulldown(true);
        
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("sex", getCurrentRankKey() + "");
        map.put("type", i + "");
        RDM.stat("event_Z188", map, getContext());
    }

    /**
     * Labels the button with the name of the sort item whose sort equals the selected one; if
     * several match, the last one wins, and with no match the text is left unchanged.
     */
    private void updateRankButtonText() {
        if (rankButton != null) {
            String key = getCurrentRankKey();
            if (pages != null && pages.containsKey(key)) {
                String sort = pages.get(key).getSelectedSort();
            	List<NativePageConfig.NativePageConfigItem> array =pages.get(key).getSortItems();
                for (NativePageConfig.NativePageConfigItem item : array) {
                    if (item.sort.equals(sort)) {
                        rankButton.setText(stripRankPrefix(item.name));
                    }
                }
            }
        }
    }

    /**
     * Null or empty input returns null; otherwise the text after the first dash is kept, so
     * "a-b-c" gives "b-c" and a name without a dash is returned as is.
     */
    private String stripRankPrefix(String name) {
        if (name == null || TextUtils.isEmpty(name)) {
            name = null;
        } else {
            if (name.contains("-")) {
                name = name.subSequence(name.indexOf("-") + 1, name.length()).toString();
            }
        }

        return name;
    }


    /**
     * Falls back to the first key "1" when the pager is missing or its index is past the key
     * array.
     */
    private String getCurrentRankKey() {
        return mViewPager != null && mViewPager.getCurrentItem() < categoryKeys.length ? categoryKeys[mViewPager.getCurrentItem()] : categoryKeys[0];
    }

    /**
     * Maps 1 to 0, 2 to 1 and 4 to 3, and every other value, 3 included, to 2, matching the order
     * of categoryKeys.
     */
    private int mapRankType(int rankType) {
        int i = 0;
        switch (rankType) {
            case 1:
                i = 0;
                break;
            case 2:
                i = 1;
                break;
            case 4:
                i = 3;
                break;
            default:
                i = 2;
                break;
        }

        return i;
    }

    /**
     * Does nothing until a config has created the popup; night mode is applied to the menu before
     * each show.
     */
    private void toggleRankMenu() {
        if (popupMenu == null) {
            return;
        }

        if (popupMenu.isShowing()) {
            popupMenu.cancel();
            rankButton.setCompoundDrawables(null, null, arrowOpenDrawable, null);
        } else {
            popupMenu.getNightModeUtil().applyNightMode(R.id.readpage_topbar_popup);
            popupMenu.show(true);
            rankButton.setCompoundDrawables(null, null, arrowCloseDrawable, null);
        }
    }

    /**
     * Builds no tabs when the extras are missing. Tabs are added in category order, so a tab's
     * index matches its key's index. Each tab gets its own copy of the extras with its category
     * key; only the tab whose key equals rankType keeps the launch rank type, and the others get
     * 0. For example, with rankType 2 only tab "2" keeps the launch value.
     */
    @Override
    protected void setupTabs(Bundle savedInstanceState) {
    	if (intentExtras == null) {
    		return;
    	}
    	int length = categoryNames.length;
    	for (int i = 0; i < length; i ++) {
    		Bundle ab = new Bundle(intentExtras);
    		HashMap<String, Object> map = new HashMap<String, Object>();
    		ab.putString("URL_BUILD_PERE_RANK_FAVOR", categoryKeys[i]);
    		if (!categoryKeys[i].equals(String.valueOf(rankType))) {
        		ab.putInt("URL_BUILD_PERE_RANK_TYPE", 0);
    		}
    		map.put("key_data", ab);
    		mTabList.add(i, new TabInfo(NativePageFragmentForActRank.class, "", categoryNames[i], map));
        }
    	
    	mTabIndicator.setIndicatorBottomPadding(0);
    	mTabIndicator.setTabs(3, mTabList);
    }

    @Override
    protected String getActivityTitle() {
        return TITLE;
    }
    
    /**
     * A value of 1 to 4 in the extras is kept. Otherwise a stored sex of 1 or 2 is used as the
     * type, and any other value gives 3; for example, missing extras give -1, and a stored sex of
     * 0 then gives type 3.
     */
    private void readRankType(Bundle extras) {
        // 先从extras中读，如果没有，则从配置中读取
        int type = extras.getInt("URL_BUILD_PERE_RANK_FAVOR", -1);
        switch(type){
            case 1:
            case 2:
            case 3:
            case 4:
                break;
            default:
                int sex = AppConfig.AppConfigPrefs.getUserSex(CommentSquareActivityRankActivity.this);
                switch (sex) {
                case 1:
                    type = 1;
                    break;
                case 2:
                    type = 2;
                    break;
                case 3:
                    type = 3;
                    break;
                default:
                    type = 3;
                    break;
                }
                break;
        }
        
        rankType = type;
    }
}
