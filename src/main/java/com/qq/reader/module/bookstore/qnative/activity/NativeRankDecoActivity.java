/*
 * Shows a tabbed decoration screen with two tabs: a read-page background fragment and a font
 * plugin fragment. Intent extras choose the starting tab and which tabs carry a new-tip badge.
 * onCreate fills the inherited tab list before calling the base onCreate, then refreshes the pager
 * adapter and selects startIndex. getTabView builds each tab header and caches it in tabViews;
 * onPageSelected later restyles those headers to highlight the current tab, hides its badge and
 * sends a stat event. A login result from any deco fragment makes every deco fragment pull its
 * list again.
 */
package com.qq.reader.module.bookstore.qnative.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.AbsBaseTabActivity;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.module.bookstore.qnative.fragment.RankDecoBaseFragment;
import com.qq.reader.module.bookstore.qnative.fragment.ReadPageBGGiftSelectFragment;
import com.qq.reader.module.bookstore.qweb.TabInfo;
import com.qq.reader.plugin.PluginFontFragment;
import com.qq.reader.plugin.dress.DressItem;

import java.util.ArrayList;
import java.util.HashMap;

public class NativeRankDecoActivity extends AbsBaseTabActivity implements ViewPager.OnPageChangeListener,RankDecoBaseFragment.DecoLoginCallback {

    /**
     * Tab positions whose header shows the new-tip image until that tab is selected; filled by
     * parseJumpTabs before any tab view is built.
     */
    private ArrayList<Integer> newTipTabs = new ArrayList<Integer>();

    /**
     * Set once the delayed tab refresh in onResume has run, so later resumes skip it.
     */
    private boolean loadDone = false;

    private String title;

    /**
     * Only the fragment that reported the login gets the worn dress item, and every other
     * RankDecoBaseFragment tab pulls with null. Tabs holding other fragment types are left alone.
     */
    @Override
    public void onDecoLoginResult(RankDecoBaseFragment from, DressItem wearDress) {
        if (tabs != null) {
            for(int i=0;i<tabs.size();i++) {
                TabInfo info = tabs.get(i);
                if (info != null && info.mFragment instanceof RankDecoBaseFragment) {
                    RankDecoBaseFragment fragment = (RankDecoBaseFragment) info.mFragment;
                    if (fragment == from) {
                        fragment.pullDecoList(wearDress);
                    } else {
                        fragment.pullDecoList(null);
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        // Parsed before super.onCreate because tab headers read newTipTabs when they are built.
        String[] jumpTabs = getIntent().getStringArrayExtra("RANK_DECO_JUMP_EXTRA_KEY");

        parseJumpTabs(jumpTabs);

        title = getString(R.string.rank_deco_title);

        // Tab order defines positions, so the background tab is 0 and the font tab is 1.
        tabs.add(new TabInfo(new ReadPageBGGiftSelectFragment(),"",getString(R.string.rank_deco_tab_name_read_bg),null));

        Bundle extra =  new Bundle();
        extra.putInt("fromActivity",11);
        extra.putString("PLUGIN_TYPE","2");
        // The font fragment receives its Bundle wrapped in the tab map under key_data.
        HashMap<String,Object> map = new HashMap<String,Object>();
        map.put("key_data",extra);

        tabs.add(new TabInfo(new PluginFontFragment(),"",getString(R.string.rank_deco_tab_name_front),map));

        // The index extra is a string. A missing or empty value keeps startIndex at 0, and a
        // non-numeric one is logged and also keeps 0.
        String index = getIntent().getStringExtra("index");
        try {
            if (!TextUtils.isEmpty(index)) {
                startIndex = Integer.parseInt(index);
            }
        }catch (Exception e1) {
            Logger.e("Error",e1.getMessage());
        }

        super.onCreate(savedInstance);
        // The tabs were added before the base setup, so the adapter is notified and the first
        // selection is applied by hand. This also styles the headers and sends the stat for the
        // starting tab.
        pagerAdapter.notifyDataSetChanged();
        tabStrip.setCurrentItem(startIndex);
        onPageSelected(startIndex);
        // Captured so finish can tell whether the theme config value changed while this screen was
        // open.
        savedConfigValue = ((AppConfig.ThemeConfig)null).getConfigValue(this.getApplicationContext());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The header refresh is delayed by 500 ms and runs on the first resume only; until it has
        // run, each resume posts it again.
        if (!loadDone) {
            tabStrip.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tabStrip.refreshTabs();
                    loadDone = true;
                }
            },500);
        }
    }

    private String savedConfigValue = "";
    private int startIndex = 0;
    @Override
    public void finish() {

        // Cancels only when the screen was opened at index 4 and the theme config value still
        // equals the one saved in onCreate; every other case returns RESULT_OK.
        if (startIndex == 4 && savedConfigValue.equals(((AppConfig.ThemeConfig)null).getConfigValue(this.getApplicationContext()))) {
            this.setResult(RESULT_CANCELED);
        } else {
            this.setResult(RESULT_OK);
        }
        super.finish();
    }

    // Maps the deco type ids passed in the intent to the tab positions that show a new tip
    private void parseJumpTabs(String[] jumpTabs) {
        // Existing entries are cleared so repeated calls don't accumulate positions.
        if (newTipTabs == null) {
            newTipTabs = new ArrayList<Integer>();
        } else {
            newTipTabs.clear();;
        }

        // A null array leaves the list empty, unmatched ids are ignored, and a repeated id adds
        // the same position again. For example, {"203"} marks only position 1.
        for(int i=0;jumpTabs != null && i<jumpTabs.length;i++) {
            if (String.valueOf(201).equals(jumpTabs[i])) {
                newTipTabs.add(0);
            } else if (String.valueOf(203).equals(jumpTabs[i])) {
                newTipTabs.add(1);
            } else if (String.valueOf(202).equals(jumpTabs[i])) {
                newTipTabs.add(2);
            }
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void setupContent(Bundle savedInstance) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabsLayout
                .getLayoutParams();

        // This activity receives page changes through the tab strip, which is how onPageSelected
        // restyles the headers.
        tabStrip.setOnPageChangeListener(this);

        tabsLayout.setVisibility(View.VISIBLE);
        titleBarLine.setVisibility(View.GONE);

        viewPager.setOffscreenPageLimit(3);

        ImageView leftView = (ImageView) tabsLayout
                .findViewById(R.id.title_left);
        leftView.setVisibility(View.GONE);

        params.height = this.getResources().getDimensionPixelOffset(
                R.dimen.original_titlerbar_height);

        tabStrip.setShouldExpand(false);
        tabStrip.setTabs(3, tabs);
    }

    @Override
    protected String getTitleText() {
        return title;
    }

    @Override
    public View getTabView(int position) {
        TabInfo info = tabs.get(position);

        // Each call inflates a fresh header. The badge keeps the layout's default visibility and
        // is only forced visible for listed positions.
        View view = getLayoutInflater().inflate(R.layout.rank_deco_tab_item_title_view, null);
        TextView title = (TextView) view.findViewById(R.id.tv_title);
        ImageView imgNewTip = (ImageView) view.findViewById(R.id.img_newtip);
        if (newTipTabs != null && newTipTabs.contains(position)) {
            imgNewTip.setVisibility(View.VISIBLE);
        }

        title.setText(info.title);

        // tabViews is padded with nulls up to position, so a header can be stored at its index
        // even when built out of order. For example, building position 1 first gives [null, view].
        if (tabViews.size() > position) {
            tabViews.set(position, view);
        } else {
            while (tabViews.size() <= position) {
                tabViews.add(null);
            }
            tabViews.set(position,view);
        }

        return view;
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    private int currentPage;

    @Override
    public void onPageSelected(int currentItem) {
        currentPage = currentItem;
        // Only headers already stored are restyled. The selected one gets the larger select text
        // size and full color and loses its badge. The others get the smaller size and the p60
        // color and keep any badge.
        for (int i = 0; tabViews != null && i < tabViews.size(); i++) {
            TextView title = (TextView) tabViews.get(i).findViewById(R.id.tv_title);
            ImageView imgNewTip = (ImageView) tabViews.get(i).findViewById(R.id.img_newtip);
            if (currentItem == i) {
                title.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        ReaderApplication.getApplicationImp().getResources().getDimensionPixelOffset(R.dimen.rankboard_title_select_textsize));
                title.setTextColor(getResources().getColor(R.color.text_color_c104));
                imgNewTip.setVisibility(View.GONE);
            } else {
                title.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        ReaderApplication.getApplicationImp().getResources().getDimensionPixelOffset(R.dimen.text_size_class_3));
                title.setTextColor(getResources().getColor(R.color.text_color_c104_p60));
            }
        }
        HashMap<String, String> statParamMap = new HashMap<String, String>();
        // The stat origin is 1-based, so selecting the font tab at position 1 reports "2".
        statParamMap.put("origin", String.valueOf(currentItem + 1));
        RDM.stat("event_Z141", statParamMap, ReaderApplication.getApplicationImp());
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.rank_deco_layout;
    }
}
