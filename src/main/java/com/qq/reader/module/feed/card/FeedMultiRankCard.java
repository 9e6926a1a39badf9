/*
 * Shows a horizontally scrolling row of up to five rank panels, each with a name and three book
 * covers, built from a card JSON object. parseData turns every entry of the data array into a
 * RankItem holding a title, book ids, a link and a background color, and stores them in mRanks.
 * attachView later binds those items to the cached rank slots in order and hides the slots left
 * over. Background colors come in pairs chosen by the user's preference, and consecutive panels
 * alternate within the chosen pair. Tapping a panel goes through doClick, which opens its link and
 * records a feed click event.
 */
package com.qq.reader.module.feed.card;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.stat.commstat.StatisticsManager;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.feed.model.ScrollPosition;
import com.qq.reader.module.feed.card.view.FeedTitleView;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.widget.ItemHorizontalScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedMultiRankCard extends FeedMultiClickBaseCard {

  /**
   * The first three keys are read from the card object itself; the JSON_RANK_ keys below are read
   * from each entry's ext_info object.
   */
  private final String JSON_CARD_NAME = "title";
  private final String JSON_CARD_INTRO = "intro";
  private final String JSON_RANK_DATA = "data";

  private final String JSON_RANK_TITLE = "showTitle";
  private final String JSON_RANK_BOOKLISTS = "bookList";
  private final String JSON_RANK_BID = "bid";
  private final String JSON_RANK_QURL = "qurl";
  private final String JSON_RANK_EXT_INFO = "ext_info";

  private String title;
  private String intro;
  private ArrayList<View> views = new ArrayList<View>();

  /**
   * Parsed form of one rank entry: bookIds keeps at most three cover ids and stays 0 where the
   * list is shorter, and colorId 0 means no background color was assigned.
   */
  private class RankItem {

    String title;
    long[] bookIds = new long[3];
    String qurl;
    int colorId = 0;
  }

  /**
   * Scroll offset of the horizontal row, kept on the card so a reused row view is scrolled back to
   * where this card left it.
   */
  ScrollPosition location = new ScrollPosition();
  private List<RankItem> mRanks;

  public FeedMultiRankCard(BaseNativePage bnp, String cardId) {
    super(bnp, cardId);
    mRanks = new ArrayList<RankItem>();
    isClickEnable = false;
  }

  /**
   * Slots in the layout, filled in this order; ranks past the fifth are not bound.
   */
  private int rankItemIds[] = {R.id.rank_item0, R.id.rank_item1, R.id.rank_item2, R.id.rank_item3, R.id.rank_item4,};

  /**
   * Cover views inside one slot, matching bookIds index for index: left, center, right.
   */
  private int coverIds[] = {R.id.book_cover_left, R.id.book_cover_center, R.id.book_cover_right,};
  /**
   * Background colors in pairs, indexes 0–1, 2–3 and 4–5, one pair per user preference; see
   * randomBgColorIndexWithGene.
   */
  private int colorIds[] = {R.color.rank_bg_boy_1, R.color.rank_bg_boy_2, R.color.rank_bg_girl_1, R.color.rank_bg_girl_2, R.color.rank_bg_publish_1, R.color.rank_bg_publish_2,};
  /**
   * Color index of the previously parsed entry while parseData runs; -1 means the next entry picks
   * a new starting color.
   */
  private int lastColorIndex = -1;

  @Override
  public void attachView() {
    FeedTitleView titleView = (FeedTitleView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.title);
    titleView.setTitle(title, intro);
    ViewGroup container = (ViewGroup) ViewHolderUtils.findCachedView(getCardRootView(), R.id.ll_container);
    ItemHorizontalScrollView mItemHorizontalScrollView = (ItemHorizontalScrollView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.hor_multi_srollview);
    // The row's scroll offset is restored from location before the slots are bound.
    mItemHorizontalScrollView.setScrollPosition(location);
    mItemHorizontalScrollView.restoreScrollPosition();

    // views is rebuilt on every attach, so getViews reports only the slots bound this time.
    if (views.size() > 0)
      views.clear();
    for (int i = 0; i < mRanks.size() && i < rankItemIds.length; ++i) {
      ViewGroup rankItem = (ViewGroup) ViewHolderUtils.findCachedView(container, rankItemIds[i]);
      views.add(rankItem);
      View containerView = ViewHolderUtils.findCachedView(rankItem, R.id.book_container);
      TextView rankName = (TextView) ViewHolderUtils.findCachedView(rankItem, R.id.rank_name);
      RankItem item = mRanks.get(i);
      // Entries without ext_info keep colorId 0, and then no background color is set on their
      // slot.
      if (item.colorId != 0)
        containerView.setBackgroundColor(ReaderApplication.getApplicationImp().getResources().getColor(item.colorId));
      if (item != null) {
        rankItem.setVisibility(View.VISIBLE);
        // Binds the three covers from bookIds in left, center, right order.
        for (int n = 0; (n < item.bookIds.length && n < colorIds.length); n++) {
          ImageView imageView = (ImageView) ViewHolderUtils.findCachedView(rankItem, coverIds[n]);
          String url = DisplayUtils.getBookCoverUrl(item.bookIds[n]);
          ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(url, imageView,
                  ImageOptionsProvider.getInstance().getImageLoadingOptions());
        }
        rankName.setText(item.title);
        // The item is stored on the slot so doClick can read its qurl back from the clicked view.
        rankItem.setTag(R.string.obj_tag, item);
        rankItem.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            doClick(v);
            StatProxy.onClick(v);
          }
        });
      }
    }
    // Hides the slots after the last rank, so a reused layout shows no leftover panels.
    for (int i = mRanks.size(); i < rankItemIds.length; ++i) {
      ViewHolderUtils.findCachedView(container, rankItemIds[i]).setVisibility(View.GONE);
    }
  }

  @Override
  public int getResLayoutId() {
    return R.layout.concept_multi_rank_layout;
  }

  @Override
  protected boolean parseData(JSONObject jsonObject) throws Exception {
    // A null object fails the parse. An empty or missing data array still succeeds with title and
    // intro set, and leaves the previous ranks in place.
    if (jsonObject == null)
      return false;
    try {
      title = jsonObject.optString(JSON_CARD_NAME);
      intro = jsonObject.optString(JSON_CARD_INTRO);
      JSONArray contents = jsonObject.optJSONArray(JSON_RANK_DATA);
      if (contents == null || contents.length() <= 0)
        return true;
      mRanks.clear();
      for (int i = 0; i < contents.length(); ++i) {
        RankItem item = new RankItem();
        JSONObject obj = contents.optJSONObject(i);
        JSONObject ext_info = obj.optJSONObject(JSON_RANK_EXT_INFO);
        if (ext_info != null) {
          String title = ext_info.optString(JSON_RANK_TITLE);
          item.title = title;
          String bookLists = ext_info.optString(JSON_RANK_BOOKLISTS);
          // bookList is read as a string that holds a JSON array; text that is not an array
          // throws, and the catch below makes the whole parse return false.
          JSONArray array = new JSONArray(bookLists);
          if (array != null) {
            // Only the first three books are kept, and an entry that is not an object stores 0.
            for (int n = 0; (n < array.length() && n < 3); n++) {
              JSONObject bo = array.optJSONObject(n);
              item.bookIds[n] = bo != null ? bo.optLong(JSON_RANK_BID) : 0;
            }
          }
          String qurl = ext_info.optString(JSON_RANK_QURL);
          item.qurl = qurl;
          // The first entry with ext_info picks a starting index inside the preference's pair, and
          // each later one flips to the other member of that pair. Example: a start of 2 gives
          // colors 2, 3, 2, 3 for four entries, and a start of 5 gives 5, 4, 5.
          if (lastColorIndex < 0) {
            lastColorIndex = this.randomBgColorIndexWithGene();
            item.colorId = colorIds[lastColorIndex];
          } else {
            if ((lastColorIndex % 2) == 0) {
              lastColorIndex = (++lastColorIndex);
            } else {
              lastColorIndex = (--lastColorIndex);
            }
            item.colorId = colorIds[lastColorIndex];
          }
        }
        mRanks.add(item);
      }
      // Reset so the next parse picks a fresh starting color.
      lastColorIndex = -1;
    } catch (Exception e) {
      return false;
    }
    return true;
  }

  @Override
  protected void doClick(View view) {
    // Opens the item's qurl when the view carries a RankItem, then shows a short pressed state and
    // commits the feed click event; any exception is caught here and not passed to the caller.
    try {
      if (view != null) {
        Object data = view.getTag(R.string.obj_tag);
        if (data != null && data instanceof RankItem) {
          RankItem item = (RankItem) data;
          if (item.qurl != null) {
            try {
              String qurl = item.qurl;
              URLCenter.excuteURL(this.getEvnetListener().getFromActivity(), qurl);
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        }
        // The selected state is cleared again after 100 ms, which gives a brief visual flash.
        view.setSelected(true);
        final View target = view;
        view.postDelayed(new Runnable() {

          @Override
          public void run() {
            target.setSelected(false);
          }
        }, 100);
        Map<String, String> data_header = new HashMap<String, String>();
        data_header.put("event_feed_click", getStatString(getClickIndex()));
        StatisticsManager.getInstance().commitEvent("event_feed_click", data_header);
      }
    } catch (Exception e) {
    }
  }

  private String getStatString(int clickIndex) {
    StringBuilder sb = new StringBuilder();
    return sb.toString();
  }

  /**
   * Returns the slots bound by the last attachView, which is an empty list before the first
   * attach.
   */
  @Override
  public ArrayList<View> getViews() {
    return views;
  }

  /**
   * 按用户偏好随机获取背景色下标
   */
  private int randomBgColorIndexWithGene() {
    // Picks 0 or 1 from the parity of the current time, then moves to the pair for the stored
    // preference: +2 for 2, +4 for 3, no shift otherwise. Example: an odd millisecond with
    // preference 3 gives 5. It also writes lastColorIndex, and the caller stores the same returned
    // value there.
    lastColorIndex = (int) (System.currentTimeMillis() % 2);
    switch (AppConfig.AppConfigPrefs.getUserPreference(ReaderApplication.getApplicationImp())) {
      case 2:
        lastColorIndex = lastColorIndex + 2;
        break;
      case 3:
        lastColorIndex = lastColorIndex + 4;
        break;
      default:
        break;
    }
    return lastColorIndex;
  }

}
