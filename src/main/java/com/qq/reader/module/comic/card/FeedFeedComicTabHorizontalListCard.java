/*
 * Shows a feed card with a title bar and a horizontally scrolling row of comic books. parseData
 * stores the title, icon URL, link, column id and book list from the card JSON. attachView then
 * sets up the title, puts a horizontal layout manager on the list view and binds a
 * FeaturedComicCardFactory adapter to whatever bookList parseData last stored. refresh shuffles
 * that same list in place and redraws it. onShow and onCLick send per-item stat events.
 */
package com.qq.reader.module.comic.card;

import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.stat.newstat.card.ClassStatInfo;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.audio.model.AudioBookItem;
import com.qq.reader.module.bookstore.qnative.card.cardtitle.UnifyCardTitle;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.comic.entity.ComicBook;
import com.qq.reader.module.comic.entity.ComicColumnInfo;
import com.qq.reader.module.comic.entity.items.ComicEntity;
import com.qq.reader.module.comic.views.ComicCardAdapter;
import com.qq.reader.module.comic.views.ComicSimpleRecylerView;
import com.qq.reader.module.comic.views.FeaturedComicCardFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FeedFeedComicTabHorizontalListCard extends FeedComicTabBaseCard {
  /**
   * JSON keys used by parseData for the card title, the title's left icon and the book array.
   */
  public static final String JSON_KEY_TITLE="title";
  public static final String JSON_KEY_ICON_TILE="columnIcon";
  public static final String JSON_KEY_BOOK_LIST="bookList";
  /**
   * Declared as ComicEntity but filled by Gson with ComicBook items. refresh shuffles it in place,
   * so the adapter's order changes on each refresh.
   */
  private ArrayList<ComicEntity> bookList;
  LinearLayoutManager layoutManager;
  private String qurl;
  private UnifyCardTitle title_v;
  ComicCardAdapter comicHorizontalListAdapter;

  private String cardTitle;
  private String titleIconUrl;
  public FeedFeedComicTabHorizontalListCard(BaseNativePage baseNativePage, String name) {
    super(baseNativePage, name);
  }

  @Override
  public int getResLayoutId() {
    return R.layout.comic_horizontal_list_card;
  }

  @Override
  protected boolean parseData(JSONObject json) throws Exception {
    // The base class parses its shared fields first. Its return value is ignored, so this method's
    // result depends only on json being non-null.
    super.parseData(json);
    if (json != null) {
      // optString returns an empty string, not null, for a missing key, so the title and icon URL
      // are "" when absent.
      cardTitle = json.optString(JSON_KEY_TITLE);
      titleIconUrl = json.optString(JSON_KEY_ICON_TILE);
      qurl = json.optString("qurl");
      // Gson parses the bookList value as an array of ComicBook. For a missing key optString gives
      // "", Gson returns null, and bookList stays null, which refresh checks for.
      bookList = new Gson().fromJson(json.optString(JSON_KEY_BOOK_LIST), new TypeToken<ArrayList<ComicBook>>() {
      }.getType());
      setColumnId(json.optString("cid"));
      return true;
    }
    return false;
  }

  @Override
  ComicColumnInfo getComicColumnInfo(JSONObject json) {
    return new Gson().fromJson(json.toString(), new TypeToken<ComicColumnInfo<ComicBook>>() {
    }.getType());
  }

  @Override
  public void attachView() {
    // Views come from the card root through the holder cache, and the title is configured before
    // the list is bound.
    title_v = (UnifyCardTitle) ViewHolderUtils.findCachedView(getCardRootView(), R.id.title_v);
    initTitleView();
    ComicSimpleRecylerView recylerView = (ComicSimpleRecylerView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.list_v);
    // A horizontal, non-reversed layout built from the host activity is what makes the list scroll
    // sideways.
    layoutManager = new LinearLayoutManager(getEvnetListener().getFromActivity(), LinearLayoutManager.HORIZONTAL, false);
    if (layoutManager != null) {
      recylerView.setLayoutManager(layoutManager);
    }


    comicHorizontalListAdapter = new FeaturedComicCardFactory(getEvnetListener().getFromActivity(), 10,this);
    // The adapter and the current bookList are handed to the view together; this can be null if
    // parseData found no list.
    recylerView.setRecylerAdapter(comicHorizontalListAdapter, bookList);
    // Exposure is reported only after the title and list are bound.
    cardExposure();
  }

  @Override
  public void initTitleView() {
    super.initTitleView();
    if (title_v != null) {
      title_v.setTitle(cardTitle);
      title_v.setStyle(6);
      // Shows the column icon on the left, and hides the right part and its icon.
      title_v.setTitleLeftIconUrl(titleIconUrl);
      title_v.setTitleLeftIconVisibility(View.VISIBLE);
      title_v.setRightPartVisibility(View.GONE);
      title_v.setRightIconVisibility(View.GONE);
    }
  }

  @Override
  public void refresh() {
    super.refresh();
    // Skips when parseData left no list or attachView has not yet created the adapter.
    if (bookList != null && comicHorizontalListAdapter != null) {
      // The shared list is reordered in place, then the whole adapter is redrawn. For example,
      // five books come back in a new random order on each refresh.
      Collections.shuffle(bookList);
      comicHorizontalListAdapter.setItems(bookList);
      comicHorizontalListAdapter.notifyDataSetChanged();
    }
  }

  public void itemExposure() {

  }

  @Override
  protected void analysisStatData(JSONObject jsonObject) {
    super.analysisStatData(jsonObject);
    // The column id is compared as a string, so only column 12095 gets its stat info replaced with
    // a ClassStatInfo keyed by that id.
    if(TextUtils.equals("12095",String.valueOf(comicColumnInfo.getColumnId()))){
        mCardStatInfo = new ClassStatInfo(String.valueOf(comicColumnInfo.getColumnId()));
    }
  }

  /**
   * Sends an exposure event only for items that carry stat params. "dis" is the current time in
   * milliseconds as a decimal string.
   */
  public void onShow(AudioBookItem item) {
    if (item.getStatParams() != null) {
      String stat_params = item.getStatParams().toString();
      Map<String, String> map = new HashMap<>();
      map.put("pn","pn_featured_comic");
      map.put("pdid","pn_featured_comic");
      map.put("dis",System.currentTimeMillis()+"");
      map.put("stat_params", stat_params);
      RDM.stat("event_feed_exposure", map,ReaderApplication.getApplicationImp());
    }
  }

  /**
   * Sends a click event in the same shape as onShow, but with the featured-audio page labels.
   */
  public void onCLick(AudioBookItem item) {
    if (item.getStatParams() != null) {
      String stat_params = item.getStatParams().toString();
      Map<String, String> map = new HashMap<>();
      map.put("pn","pn_featured_audio");
      map.put("pdid","pn_featured_audio");
      map.put("dis",System.currentTimeMillis()+"");
      map.put("stat_params", stat_params);
      RDM.stat("event_feed_click", map,ReaderApplication.getApplicationImp());
    }
  }

}
