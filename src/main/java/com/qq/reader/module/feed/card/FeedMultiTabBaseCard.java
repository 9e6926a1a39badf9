/*
 * Base for feed cards that show a row of tabs above a ViewPager, with one page per tab and a
 * clickable caption below. parseData builds one TabData per drawerList entry, and each TabData
 * asks the subclass to turn its items into T values through parseBookItem; the subclass also
 * supplies the page views. attachView binds the tab strip and the pager and fills a page's content
 * only on its first visit, which cacheDatas records. lastPos keeps the selected tab across
 * attaches. isDataRefresh is set by every parse and cleared at the end of attachView, and while it
 * is set the card builds new adapters and new page views.
 */
package com.qq.reader.module.feed.card;

import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.model.StatCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.bookstore.qnative.view.HorizontalRecyclerView;
import com.qq.reader.module.feed.data.impl.FeedBaseCard;
import com.qq.reader.module.feed.multitab.adapter.MultiTabAdapter;
import com.qq.reader.module.feed.multitab.adapter.TabPagerAdapter;
import com.qq.reader.module.feed.multitab.view.MultiTabViewPager;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.statistics.StatTags;
import com.qq.reader.statistics.param.ParamMap;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class FeedMultiTabBaseCard<T> extends FeedBaseCard {
  public static final String TAG = "FeedMutiTabBaseCard";

  private static final String JSON_KEY_DRAWER_LIST="drawerList";
  private static final String JSON_KEY_CONTENT_LIST="bookList";

  public FeedMultiTabBaseCard(BaseNativePage bnp, String cardId, int firstLevelStyle, int secondLevelStyle) {
    super(bnp, TAG);
    this.firstLevelStyle = firstLevelStyle;
    this.secondLevelStyle = secondLevelStyle;
    // The tab title typeface is loaded once per card and handed to the tab adapter in attachView.
    hanSerifCn = DisplayUtils.getTypeface("99", true);
  }

  protected MultiTabAdapter mTitleAdapter;
  protected TabPagerAdapter mContentAdapter;
  protected LinearLayout ll_container;    //顶层容器
  // 上次的位置
  protected int lastPos = 0;


  // 记录已填充数据的页卡
  protected SparseArray<Boolean> cacheDatas = new SparseArray<>();
  /**
   * One entry per tab, in tab order; pager page i and tab i both index this list.
   */
  protected List<TabData> mutiTabDatas = new ArrayList<>();

  /**
   * Pager pages from getViewPagerContent, one per tab, rebuilt after the data is re-parsed.
   */
  protected List<View> views = new ArrayList<>();

  private boolean isDataRefresh = true;   // 如果重新请求data，需要刷新

  protected int firstLevelStyle;
  protected int secondLevelStyle;

  @Override
  public int getResLayoutId() {
    return R.layout.qr_card_layout_feed_muti_tab;
  }

  private Typeface hanSerifCn;

  public abstract List<View> getViewPagerContent();

  @Override
  public void attachView() {
    final HorizontalRecyclerView mTitleList = (HorizontalRecyclerView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.common_tab_tille);
    final LinearLayoutManager layoutManager = new LinearLayoutManager(getEvnetListener().getFromActivity(), LinearLayoutManager.HORIZONTAL, false);
    mTitleList.setLayoutManager(layoutManager);

    final TextView bottomTV = (TextView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.common_tab_bottom_tv);
    MultiTabViewPager mContentPager = (MultiTabViewPager) ViewHolderUtils.findCachedView(getCardRootView(), R.id.common_tab_viewpager);

    // Keeps one page on each side alive, so a neighbouring page can exist before its data has been
    // filled.
    mContentPager.setOffscreenPageLimit(1);

    initCardData();    // 创建viewpager的页卡views

    // initCardData has already clamped lastPos into range, but the list must not be empty here;
    // parseData returns false when there are no tabs.
    TabData curData = mutiTabDatas.get(lastPos);

    // 内容 ViewPager
    mContentAdapter = ((TabPagerAdapter) mContentPager.getAdapter());
    // A new adapter over the current page views is built when none exists or the data was just
    // re-parsed; otherwise the existing adapter only gets the current page's items.
    if (mContentAdapter == null || isDataRefresh) {
      mContentAdapter = new TabPagerAdapter(views);
      mContentPager.setAdapter(mContentAdapter);
      mContentAdapter.updateItemData(lastPos, curData.books, false);
    } else {
      mContentAdapter.updateItemData(lastPos, curData.books, true);
    }

    setBottomText(bottomTV, curData.topDesc);

    // 当前页面是否被重新赋予数据
    cacheDatas.put(lastPos, true);

    // 标签列表
    mTitleAdapter = (MultiTabAdapter) mTitleList.getAdapter();
    // Same rule as for the pager: a fresh tab adapter after a re-parse, otherwise a refresh of the
    // existing one.
    if (mTitleAdapter == null || isDataRefresh) {
      mTitleAdapter = new MultiTabAdapter(getEvnetListener().getFromActivity(), mutiTabDatas, hanSerifCn);
      mTitleList.setAdapter(mTitleAdapter);
    } else {
      mTitleAdapter.notifyDataSetChanged();
    }

    // A tab tap fills the target page on its first visit, moves the pager, highlights the tab,
    // updates the caption and column id, and remembers the position.
    mTitleAdapter.setListener(new MultiTabAdapter.OnItemClickListener() {
      @Override
      public void onItemClick(View v, RecyclerView.ViewHolder holder, int position, List datas) {
        if (mutiTabDatas != null && position < mutiTabDatas.size()) {
          if (mContentAdapter != null) {
            if (cacheDatas.get(position) == null || !cacheDatas.get(position)) {
              mContentAdapter.updateItemData(position, mutiTabDatas.get(position).books, false);    //缓存viewpager,手动select刷新数据
              cacheDatas.put(position, true);
            }
            // Jumps without animation when the target is more than one page away, for example from
            // tab 0 to tab 3, and animates for a neighbouring tab.
            if (Math.abs(mContentPager.getCurrentItem() - position) > 1) {
              mContentPager.setCurrentItem(position, false);
            } else {
              mContentPager.setCurrentItem(position, true);
            }
            mTitleAdapter.setSelectedIndex(position);
            setBottomText(bottomTV, mutiTabDatas.get(position).topDesc);    // 更新底部文字
          }

          reSetStatColumId(getCardRootView(), position);
          lastPos = position;
        }
      }

    });

    // The pager is cached with the root view, which another card may reuse, so the last
    // listener is kept on the pager itself and removed before a new one is added.
    Object oldListener = mContentPager.getTag(R.id.common_tab_viewpager);
    if (oldListener instanceof ViewPager.OnPageChangeListener) {
      mContentPager.removeOnPageChangeListener((ViewPager.OnPageChangeListener) oldListener);
    }
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      }

      @Override
      public void onPageSelected(int position) {
        // The tab and caption follow the pager's current item; page content is not filled here but
        // once scrolling goes idle.
        int curPos = mContentPager.getCurrentItem();
        if (curPos < mutiTabDatas.size()) {
          if(mTitleAdapter != null) {
            mTitleAdapter.setSelectedIndex(curPos);
            setBottomText(bottomTV, mutiTabDatas.get(curPos).topDesc);    // 更新底部文字
          }
          lastPos = curPos;
        }
      }

      @Override
      public void onPageScrollStateChanged(int state) {

        // Once a swipe settles, the page it landed on is filled if it has not been yet, and the
        // column id moves to that tab.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
          //检查viewpager是不是第一次刷新
          int cp = mContentPager.getCurrentItem();
          if (cp < mutiTabDatas.size()) {
            if (cacheDatas.get(cp) == null || !cacheDatas.get(cp)) {
              mContentAdapter.updateItemData(cp, mutiTabDatas.get(cp).books, false);
              cacheDatas.put(cp, true);
            }
            reSetStatColumId(getCardRootView(), cp);
            lastPos = cp;
          }
        }
      }
    };
    mContentPager.setTag(R.id.common_tab_viewpager, pageChangeListener);
    mContentPager.addOnPageChangeListener(pageChangeListener);

    // viewpager尾部事件响应
    bottomTV.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        int cp = mContentPager.getCurrentItem();
        // A tap with a current page outside the tab list, or on a null entry, is still reported to
        // statistics but opens nothing.
        if (cp >= mutiTabDatas.size()) {
          StatProxy.onClick(v);
          return;
        }
        TabData curItem = mutiTabDatas.get(cp);
        if (curItem == null) {
          StatProxy.onClick(v);
          return;
        }
        final String url = curItem.qurl;
        // Only links that URLCenter recognises are opened; the tab is then attached as the view's
        // stat tag before the click is reported.
        if (URLCenter.isMatchQURL(url)) {
          try {
            URLCenter.excuteURL(getEvnetListener().getFromActivity(), url);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
        StatTags.setItemTag(v, curItem);
        StatProxy.onClick(v);
      }
    });
    // Cleared last, so the next attach without a new parse reuses the adapters and page views.
    isDataRefresh = false;
    reSetStatColumId(getCardRootView(), lastPos);
  }

  /**
   * Appends " >" to the caption, so "More" becomes "More >".
   */
  private void setBottomText(TextView tv, String topt) {
    tv.setText(topt + " >");
  }

  private void initCardData() {
    // Page views are rebuilt when missing or after a re-parse, and the position and the record of
    // filled pages are reset with them because they refer to the old pages.
    if (views == null || views.size() <= 0 || isDataRefresh) {
      views = getViewPagerContent();
      lastPos = 0;
      cacheDatas.clear();
    }

    // Moves a stale position back to 0, for example 4 after new data with only 3 tabs.
    if (lastPos >= mutiTabDatas.size() || lastPos < 0) {
      lastPos = 0;
    }
  }

  @Override
  protected boolean parseData(JSONObject jsonObject) throws Exception {
    if (jsonObject != null) {
      // Old tabs are dropped before parsing, so a missing drawerList leaves the list empty.
      mutiTabDatas.clear();
      JSONArray array = jsonObject.optJSONArray(JSON_KEY_DRAWER_LIST);

      if (array != null) {
        int len = array.length();
        if (len > 0) {
          for (int i = 0; i < len; i++) {
            TabData tabData = new TabData();
            tabData.fillFromJson(array.optJSONObject(i));
            mutiTabDatas.add(tabData);
          }
        }
      }
    }

    isDataRefresh = true;    // 重新赋值data数据

    // Succeeds only when at least one tab was parsed; the refresh flag above is set either way.
    return mutiTabDatas != null && mutiTabDatas.size() > 0;
  }

  /**
   * One tab: its id, title, link, caption and parsed items; write adds its fields to click
   * statistics.
   */
  public class TabData extends StatCard {
    public String cid = "";
    public String title = "";
    public String qurl = "";
    public String topDesc = "";
    public List<T> books = new ArrayList<T>();

    public void fillFromJson(JSONObject jsonObject) {
      cid = jsonObject.optString("cid");
      title = jsonObject.optString("title");
      qurl = jsonObject.optString("qurl");
      topDesc = jsonObject.optString("topDesc");
      // The key of the item list comes from getPerTabListPoint, which a subclass can override.
      JSONArray bookList = jsonObject.optJSONArray(getPerTabListPoint());

      if (bookList != null) {
        int len = bookList.length();
        if (len > 0) {
          // Items are replaced only when the new list is not empty. Each entry goes with its index
          // to parseBookItem, and whatever that returns, null included, is added.
          if (books.size() > 0) {
            books.clear();
          }
          for (int i = 0; i < len; i++) {
            JSONObject item = bookList.optJSONObject(i);

            T bookItem = parseBookItem(i, item);

            books.add(bookItem);
          }
        }
      }
    }

    @Override
    public void write(ParamMap paramMap) {
      // Stat fields: cl carries the tab's cid, dt the fixed value "text", did the tab title.
      paramMap.put("cl", cid);
      paramMap.put("dt", "text");
      paramMap.put("did", title);
    }
  }

  /**
   * Key of each tab's item array, "bookList" unless a subclass overrides it.
   */
  public String getPerTabListPoint() {
    return JSON_KEY_CONTENT_LIST;
  }

  /**
   * Turns the entry at index i into a T; jsonObject is null when that entry is not an object.
   */
  protected abstract T parseBookItem(int i, JSONObject jsonObject);

  /**
   * Sets the card's statistics column to the cid of the given tab; an empty list or a position
   * past its end leaves it unchanged, and v is not read.
   */
  protected void reSetStatColumId(View v, int position) {
    boolean hadData = mutiTabDatas != null && mutiTabDatas.size() > 0;
    if (hadData
            && position < mutiTabDatas.size()) {
      setColumnId(mutiTabDatas.get(position).cid);
    }
  }
}
