/*
 * Shows one chapter entry and a book intro on a book-detail card. parseData turns the JSON into a
 * single DetailChapterItem and, when present, fills bookCardItem from the "introinfo" object.
 * attachView reads both to fill the cached views. The item's type picks the layout: type 0 with a
 * more-action set makes the root view clickable, type 1 shows only the book-from text, and type 2
 * hides the arrow and shows a fixed content text. The intro text is set only on an attach where
 * hasShow is still false and the intro view is not yet cached.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.item.DetailChapterItem;
import com.qq.reader.module.bookstore.qnative.item.BookIntroItem;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.readengine.layout2.StringUtils;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.JustifyTextView;

import org.json.JSONObject;

public class DetailChapterCard extends BaseCard
{
  private boolean hasShow = false;

  private int INTRO_MAX_LINES_WITH_DOWN = 4;
  private int INTRO_MAX_LINES_WITHOUT_DOWN = 100;

  private boolean isLayouted = false;
  private boolean isMortIntro = false;

  private BookIntroItem bookCardItem;
  private static final String STAT_ARROW_MORE = "展开详情";
  private Typeface hanSerifCn;

  public DetailChapterCard(BaseNativePage page, String key)
  {
    super(page, key);
    this.bookCardItem = new BookIntroItem();
    this.hanSerifCn = DisplayUtils.getTypeface("99", true);
  }

  public void attachView()
  {
    // With no parsed item the views are left as inflated, since everything below reads item 0.
    if (getItemList().size() <= 0)
      return;
    DetailChapterItem chapterItem = (DetailChapterItem)getItemList().get(0);
    int type = chapterItem.getType();
    View view = ViewHolderUtils.findCachedView(getCardRootView(), R.id.chapter_0_root);
    TextView titleView = (TextView)ViewHolderUtils.findCachedView(getCardRootView(), R.id.chapter_0_title);

    if (this.hanSerifCn != null)
      titleView.setTypeface(this.hanSerifCn);
    // The title is read before the listener is built, so click statistics report the text shown at
    // attach time.
    final String title = titleView.getText().toString();

    if ((this.mMoreAction != null) && (type == 0)) {
      view.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View v)
        {
          Bundle bundle = new Bundle();
          try
          {
            bundle.putString(
              "KEY_ACTION", 
              "detail_2_chapter");
            DetailChapterCard.this.getEvnetListener().doFunction(bundle);

            // This runs only if doFunction returns normally; StatProxy.onClick sits outside the
            // try, so it runs even when the action throws.
            DetailChapterCard.this.statItemClick(title, "", "", -1);
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }

          StatProxy.onClick(v);
        }
      });
    }
    TextView bookFromView = (TextView)ViewHolderUtils.findCachedView(getCardRootView(), R.id.chapter_0_bookfrom);

    ImageView arrowView = (ImageView)ViewHolderUtils.findCachedView(getCardRootView(), R.id.chapter_0_updatetime_right_arrow);

    TextView contentView = (TextView)view.findViewById(R.id.chapter_0_content);
    contentView.setText(chapterItem.getContent());

    // Types 1 and 2 get a plain white background; every other type gets the selector background,
    // which goes with the type 0 click handler.
    if ((chapterItem.getType() == 1) || (chapterItem.getType() == 2)) {
      getCardRootView().setBackgroundResource(R.drawable.common_backgraound_white);
    } else {
        getCardRootView().setBackgroundResource(R.drawable.concept_card_bg_with_normal_selector);
    }
    TextView updateTimeView = (TextView)view.findViewById(R.id.chapter_0_updatetime);
    if (type == 1) {
      contentView.setVisibility(View.GONE);
      titleView.setVisibility(View.GONE);
      arrowView.setVisibility(View.GONE);
      bookFromView.setVisibility(View.VISIBLE);
      bookFromView.setText(chapterItem.getContent());
    } else if (type == 2) {
      arrowView.setVisibility(View.INVISIBLE);
      contentView.setText("暂不支持");
    }
    String updateTime = chapterItem.getUpdateTime();
    // When the time is null or the item is hidden, the view keeps whatever text it already had.
    if ((updateTime != null) && (!chapterItem.isHidden())) {
      updateTimeView.setText(updateTime);
    }

    if ((this.hasShow) || (ViewHolderUtils.hasCachedView(getCardRootView(), R.id.colcard3_bookinfo_intro))) {
      return;
    }

    this.hasShow = true;

    final JustifyTextView introView = (JustifyTextView)ViewHolderUtils.findCachedView(getCardRootView(), R.id.colcard3_bookinfo_intro);
    RelativeLayout layout = (RelativeLayout)ViewHolderUtils.findCachedView(getCardRootView(), R.id.rl_book_intro);

    String intro = this.bookCardItem.getIntro();

    this.isLayouted = false;
    this.isMortIntro = false;

    // An empty intro hides the whole intro layout, but the text is still set on the next step.
    if (TextUtils.isEmpty(intro)) {
      layout.setVisibility(View.GONE);
    }

    introView.setText(StringUtils.stripSpaces(intro, true));
   
  }

  private String getExLine(float first, float second, float firstLimit, float secondLimit)
  {
    String str = "";
    // A newline is returned only when both values are strictly above their limits, e.g. first 5
    // with limit 4 and second 3 with limit 2 give "\n"; a value equal to its limit gives "".
    if ((first > firstLimit) && (second > secondLimit))
    {
      str = "\n";
    }
    return str;
  }

  public int getResLayoutId()
  {
    return R.layout.localstore_card_chapter_0;
  }

  protected boolean parseData(JSONObject jsonobject) throws Exception {
    boolean parsed = false;
    if(jsonobject != null)
    {
      DetailChapterItem detailchapteritem = new DetailChapterItem();
      detailchapteritem.parseData(jsonobject);
      // Clearing first keeps the list at exactly one item, so attachView's get(0) always sees the
      // latest parse.
      getItemList().clear();
      addItem(detailchapteritem);
      JSONObject introInfo = jsonobject.optJSONObject("introinfo");
      // A missing or empty "introinfo" object leaves bookCardItem as the constructor created it.
      if(introInfo != null && introInfo.length() > 0)
        bookCardItem.parseData(introInfo);
      parsed = true;
    }
    return parsed;
  }

  protected void analysisStatData(JSONObject json)
  {
    super.analysisStatData(json);

    // This replaces any stat info the superclass call set up.
    this.mCardStatInfo = new com.qq.reader.common.stat.newstat.card.ClassStatInfo("");
  }
}
