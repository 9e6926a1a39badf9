/*
 * Shows a horizontal row of recommendation cards at the end of a book, with one floating title
 * over the leftmost card. onDataReceived parses the guessyoulike JSON array into cards kept in
 * itemList, hands them to the adapter, then calls onComplete, which notifies the adapter and
 * reruns refreshList. refreshList shows or hides the row and installs a scroll listener that
 * tracks currentPosition, the first visible card. As the next card's left edge nears the floating
 * title, the listener pushes the title left. The title text follows whichever card becomes first.
 */
package com.qq.reader.module.readpage.business.endpage.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.view.HorizontalRecyclerView;
import com.qq.reader.module.readpage.ReaderThemeView;
import com.qq.reader.module.readpage.business.endpage.contract.EndPageContract;
import com.qq.reader.module.readpage.business.endpage.view.model.CardItem;
import com.qq.reader.module.readpage.business.endpage.view.model.ExclusiveCard;
import com.qq.reader.module.readpage.business.endpage.view.model.FlashSaleCard;
import com.qq.reader.module.readpage.business.endpage.view.model.GuessCard;
import com.qq.reader.readengine.model.IBook;
import com.qq.reader.statistics.hook.view.HookLinearLayout;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Of the callback and theme methods, only setTextColor, onDataReceived and onComplete do any work;
 * the others are left empty.
 */
public class EndPageHorizonList extends HookLinearLayout implements EndPageContract.EndPageCallback, ReaderThemeView {

    /** 横向排列的布局管理器 */
    private LinearLayoutManager layoutManager = new LinearLayoutManager(
            ReaderApplication.getApplicationImp(), LinearLayoutManager.HORIZONTAL, false);
    /** 数据源适配器 */
    EndPageAdapter adapter;
    /** 最顶部当前的位置 */
    private int currentPosition = 0;
    /** 标题字体 */
    private Typeface typeface;
    /** 浮动标题 */
    private TextView titleView;
    /** 布局视图 */
    private View contentView;
    /** 卡片数据 */
    private List<CardItem> itemList = new LinkedList<>();
    /** 上下文 */
    private Context context;
    /**卡片标题宽度*/
    public int titleWidth;
    /**
     * 字体颜色
     */
    private int textColor;

    /** 卡片列表 */
    private HorizontalRecyclerView recyclerView;

    /** 卡片列表滑动监听 */
    private RecyclerView.OnScrollListener scrollListener;

    /**
     * 构造函数
     */
    public EndPageHorizonList(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // Passing this as the root attaches the inflated children to this layout, so the returned
        // contentView is this layout itself.
        contentView = LayoutInflater.from(context).inflate(R.layout.endpage_list_horizontal, this);

        // May return null, in which case the title keeps its default typeface.
        typeface = DisplayUtils.getTypeface("99", true);

        // 设置标题字体
        titleView = (TextView) contentView.findViewById(R.id.listTitle_tv);
        if (typeface != null) {
            titleView.setTypeface(typeface);
        }

        recyclerView = (HorizontalRecyclerView) ViewHolderUtils.findCachedView(getRootView(), R.id.endpage_list_horizontal);
        // The layout manager must be in place before refreshList, which looks up child views and
        // the first visible position through it.
        recyclerView.setLayoutManager(layoutManager);

        // Creates and attaches the adapter that every later method relies on; while the adapter
        // holds no items, the list and title are set to GONE.
        refreshList();
    }

    @Override
    public void onModeChanged(boolean night) {
    }

    @Override
    public void setTextColor(int color) {
        // Stored so that cards parsed later get the same colour (see the call after setItems in
        // onDataReceived).
        textColor = color;
        if (adapter != null) {
            adapter.setItemState(color);
        }
        titleView.setTextColor(color);
        // Redraws through onComplete, which also rebuilds the floating title and scroll listener.
        onComplete();
    }

    @Override
    public void setTitleColor(int color) {
    }

    @Override
    public void setPageHeaderColor(int color) {
    }

    @Override
    public void setLoading(boolean isLoading) {
    }

    @Override
    public void setError(boolean isError) {
    }

    @Override
    public void onDataReceived(String rawData, IBook book) {
        // The adapter always exists here, because the constructor created it through refreshList.
        if (book != null) {
            adapter.setBook(book);
        }
        // Parsing runs only while the adapter is empty, so once cards are shown, later deliveries
        // of data are ignored.
        if (adapter.getItems().size() == 0) {
            // Cleared because refreshList pushes this same list back into the adapter on every
            // refresh.
            itemList.clear();
            try {
                JSONObject json = new JSONObject(rawData);
                JSONArray jsonArray = json.optJSONArray("guessyoulike");
                // If the key is missing, nothing is added and an empty list reaches the adapter,
                // so refreshList hides the row.
                if (jsonArray != null) {
                    boolean hasFlash = false;
                    boolean hasExclusive = false;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonItem = jsonArray.optJSONObject(i);
                        if (jsonItem != null) {
                            // A missing type gives 0, which matches no case, so that entry is
                            // skipped.
                            int itemType = jsonItem.optInt("type");
                            JSONObject jsonObj = jsonItem.optJSONObject("data");
                            switch (itemType) {
                                // Flash-sale entry: only the first one is kept, and it is inserted
                                // at index 0 so it always leads the row.
                                case 1:
                                    if (hasFlash) {
                                        break;
                                    }
                                    hasFlash = true;
                                    FlashSaleCard flashSaleCard = new FlashSaleCard(context);
                                    flashSaleCard.setOrigin(getBookCategory(book));
                                    flashSaleCard.setBid(jsonObj.optString("image"));
                                    flashSaleCard.setTitle(jsonObj.optString("adtitle"));

                                    flashSaleCard.setBid(jsonObj.optString("image"));
                                    flashSaleCard.setDesc(jsonObj.optString("adintro"));

                                    flashSaleCard.setActivityId(jsonObj.optString("aid"));
                                    flashSaleCard.setBookId(jsonObj.optString("value"));
                                    itemList.add(0, flashSaleCard);
                                    break;
                                // Exclusive entry: only the first one is kept. It goes to index 1
                                // if a flash card is already at 0, and to 0 otherwise; a flash
                                // card parsed later is inserted in front of it. Either way the
                                // order ends up flash, exclusive, then guess cards.
                                case 2:
                                    if (hasExclusive) {
                                        break;
                                    }
                                    hasExclusive = true;

                                    ExclusiveCard exclusiveCard = new ExclusiveCard(context);
                                    exclusiveCard.setOrigin(getBookCategory(book));
                                    exclusiveCard.setBookId(jsonObj.optString("bid"));
                                    exclusiveCard.setTitle(jsonObj.optString("adtitle"));
                                    exclusiveCard.setHeadline(jsonObj.optString("title"));
                                    exclusiveCard.setAuthor(jsonObj.optString("author"));
                                    exclusiveCard.setExclusive(jsonObj.optBoolean("sameAuthor"));
                                    // Here setBid receives a cover URL built from the numeric bid,
                                    // just as the flash card receives the image field.
                                    exclusiveCard.setBid(DisplayUtils.getCoverUrl(jsonObj.optLong("bid")));
                                    exclusiveCard.setDesc(jsonObj.optString("adintro"));
                                    exclusiveCard.setTag1(jsonObj.optString("catel2name"));
                                    exclusiveCard.setTag2(jsonObj.optString("catel3name"));
                                    exclusiveCard.setWordCount(jsonObj.optString("totalwords"));
                                    exclusiveCard.setReadState(jsonObj.optInt("free"));

                                    exclusiveCard.setLabel(jsonObj.optString("limitLeftTime"));
                                    exclusiveCard.setSource(jsonObj.optString("xmtag"));
                                    exclusiveCard.setPriceType(jsonObj.optString("tjtag"));
                                    // Defaults to false when needOpenOnePrice is absent.
                                    exclusiveCard.setLimited(Boolean.valueOf(jsonObj.optBoolean("needOpenOnePrice", false)));
                                    exclusiveCard.setFreeCount(jsonObj.optInt("discount"));
                                    exclusiveCard.setDiscountPrice(jsonObj.optString("discountPrice"));
                                    exclusiveCard.setOriginalPrice(jsonObj.optString("originalPrice"));
                                    if (hasFlash) {
                                        itemList.add(1, exclusiveCard);
                                    } else {
                                        itemList.add(0, exclusiveCard);
                                    }
                                    break;
                                case 3:
                                    // For this type, data is an array of books rather than one
                                    // object, and every entry is appended in order after any flash
                                    // or exclusive card.
                                    JSONArray jsonGuess = jsonItem.optJSONArray("data");
                                    for (int j = 0; j < jsonGuess.length(); j++) {
                                        // 遍历并添加数据 并判定标签是否应该左对齐
                                        JSONObject jsonRecom = jsonGuess.optJSONObject(j);
                                        final GuessCard guessCard = new GuessCard(context);
                                        guessCard.setOrigin(getBookCategory(book));
                                        guessCard.setBookId(jsonRecom.optString("bid"));
                                        guessCard.setBid(DisplayUtils.getCoverUrl(jsonRecom.optLong("bid")));
                                        guessCard.setHeadline(jsonRecom.optString("title"));

                                        // 角标
                                        guessCard.setExclusive(jsonRecom.optBoolean("sameAuthor"));//同作者
                                        // optString returns an empty string for a missing key, so
                                        // an absent readpercent shows as just "%".
                                        guessCard.setDesc(jsonRecom.optString("readpercent") + "%");//阅读比例
                                        guessCard.setReadState(jsonRecom.optInt("free"));//是否免费
                                        guessCard.setFreeCount(jsonRecom.optInt("discount"));//折扣
                                        guessCard.setTag(jsonRecom.optString("limitLeftTime"));//限免剩余时间
                                        guessCard.setTag2(jsonRecom.optString("xmtag"));
                                        guessCard.setPriceType(jsonRecom.optString("tjtag"));
                                        guessCard.setLimited(jsonRecom.optBoolean("needOpenOnePrice", false));
                                        guessCard.setLabel(jsonRecom.optString("discountPrice"));//折扣价格
                                        guessCard.setSource(jsonRecom.optString("originalPrice"));//原书价格
                                        guessCard.setPriceText(jsonRecom.optString("stat_params"));

                                        //stat_param
                                        JSONObject jsonStatParam = jsonGuess.optJSONObject(j).optJSONObject("stat_params");
                                        // alg and origin are copied only when stat_params is a
                                        // JSON object.
                                        if (jsonStatParam != null) {
                                            guessCard.setAlgorithm(jsonStatParam.optString("alg"));
                                            guessCard.setCategory(jsonStatParam.optString("origin"));
                                        }

                                        // With 3 entries, j=0 is left-aligned, j=2 is
                                        // right-aligned and j=1 is neither. With a single entry,
                                        // only the left flag is set, because of the else-if. A
                                        // guess card that is not left-aligned never drives the
                                        // floating title in refreshList.
                                        if (j == 0) {//将第一和最后一个设置为左右对齐
                                            guessCard.setAlignLeft(true);
                                        } else if (j == jsonGuess.length() - 1) {
                                            guessCard.setAlignRight(true);
                                        }

                                        itemList.add(guessCard);
                                    }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                // Parse errors are only logged; whatever itemList holds at that point is still
                // handed to the adapter below.
                e.printStackTrace();
            }
            adapter.setItems(itemList);
            if (adapter != null) {
                // Applies the stored text colour, so a colour set before the data arrived also
                // reaches the new cards.
                adapter.setItemState(textColor);
            }
            // Rebuilds the floating title and scroll listener for the new cards.
            onComplete();

        }
    }


    /**
     * 数据更新设置
     */
    @Override
    public void onComplete() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            // Each call re-registers the scroll listener; the previous one is removed inside
            // refreshList.
            refreshList();
        }
        invalidate();
    }

    /**
     * 刷新卡片
     */
    protected void refreshList() {

        // Lazily creates and attaches the adapter on the first call, which comes from the
        // constructor.
        if (adapter == null) {
            adapter = new EndPageAdapter(context);
            recyclerView.setAdapter(adapter);
        }

        // Reads the adapter back from the list so that the field and the attached adapter are the
        // same object.
        adapter = (EndPageAdapter) recyclerView.getAdapter();

        // With no cards, both the list and the floating title are set to GONE (the else branch).
        if (adapter.getItems().size() > 0) {
            adapter.setItems(itemList);
            adapter.notifyDataSetChanged();
            recyclerView.setVisibility(VISIBLE);
            titleView.setVisibility(VISIBLE);
            // currentPosition must index a card; the scroll listener keeps it equal to the first
            // visible position.
            titleView.setText(itemList.get(currentPosition).getTitle());

            // Before layout this width can be 0; it is measured properly a few lines below.
            titleWidth = titleView.getWidth();
            titleView.setX(DisplayUtils.dip2px(20.0f));

            // 当前显示的第二个卡片
            View secondView;

            layoutManager.findViewByPosition(currentPosition);
            // Null when the next card is not laid out, and in that case the title keeps its
            // default x of 20dp.
            secondView = layoutManager.findViewByPosition(currentPosition + 1);
            layoutManager.findViewByPosition(currentPosition - 1);

            final CardItem currentItem = (CardItem) adapter.getItems().get(currentPosition);
            CardItem itemSecond = null;
            if (adapter.getItems().size() > currentPosition + 1) {
                itemSecond = (CardItem) adapter.getItems().get(currentPosition + 1);
            }

            // A measure spec of 0 is UNSPECIFIED with size 0, so this yields the title's natural
            // width whatever its current layout.
            titleView.measure(0, 0);
            titleWidth = titleView.getMeasuredWidth();

            // 若不为猜你喜欢卡片，或者为左对齐的猜你喜欢卡片，才随动浮动标题
            if (secondView != null && itemSecond != null
                    && (itemSecond.getType() != 3 || ((GuessCard) itemSecond).isAlignLeft())) {
                // Example at density 3, where 20dp is 60px, with titleWidth 200: the threshold is
                // 260. If the second card's left edge is at 180, x = -(200-180) = -20, so the
                // title's right edge sits at 180, touching the card. At exactly 260, x = 60, the
                // default, so the motion is continuous.
                if (secondView.getLeft() <= titleWidth + DisplayUtils.dip2px(20f)) {
                    titleView.setX(-(titleWidth - secondView.getLeft() + DisplayUtils.dip2px(0f)));
                } else {
                    titleView.setX(DisplayUtils.dip2px(20.0f));
                }
                titleView.setVisibility(VISIBLE);
            }

            if (scrollListener != null) {
                // refreshList runs on every onComplete, so the old listener is removed to stop
                // listeners from stacking.
                recyclerView.removeOnScrollListener(scrollListener);
            }
            scrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);

                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // On every scroll step, this repeats the same title-following rule as
                    // refreshList, using the card just after currentPosition.
                    super.onScrolled(recyclerView, dx, dy);

                    // 当前显示的第二个卡片
                    View secondCardView;

                    layoutManager.findViewByPosition(currentPosition);
                    secondCardView = layoutManager.findViewByPosition(currentPosition + 1);
                    layoutManager.findViewByPosition(currentPosition - 1);

                    final CardItem currentItem = (CardItem) adapter.getItems().get(currentPosition);
                    CardItem itemSecond = null;

                    // The adapter is re-read from the field, which refreshList keeps in step with
                    // the attached adapter.
                    if (adapter != null && adapter.getItems() != null && adapter.getItems().size() > currentPosition + 1) {
                        itemSecond = (CardItem) adapter.getItems().get(currentPosition + 1);
                    }

                    titleView.measure(0, 0);
                    titleWidth = titleView.getMeasuredWidth();
                    titleView.getWidth();

                    // 若不为猜你喜欢卡片，或者为左对齐的猜你喜欢卡片，才显示标题头部
                    // 放在此处处理卡片title和标题title的随动
                    if (secondCardView != null && itemSecond != null) {
                        // A guess card that is not left-aligned leaves the title where it is; any
                        // other card pushes it left as in refreshList.
                        if (itemSecond.getType() == 3) {
                            if (!((GuessCard) itemSecond).isAlignLeft()) { // 若猜你喜欢卡片为非左对齐，则不进行随动
                            } else {
                                if (secondCardView.getLeft() <= titleWidth + DisplayUtils.dip2px(20f)) {
                                    titleView.setX(-(titleWidth - secondCardView.getLeft() + DisplayUtils.dip2px(0f)));
                                } else {
                                    titleView.setX(DisplayUtils.dip2px(20.0f));
                                }
                                titleView.setVisibility(VISIBLE);
                            }
                        } else { // 若不是猜你喜欢卡片，正常进行随动
                            if (secondCardView.getLeft() <= titleWidth + DisplayUtils.dip2px(20f)) {
                                titleView.setX(-(titleWidth - secondCardView.getLeft() + DisplayUtils.dip2px(0f)));
                            } else {
                                titleView.setX(DisplayUtils.dip2px(20.0f));
                            }
                            titleView.setVisibility(VISIBLE);
                        }
                    }

                    // Taken when the first visible card has moved forward, and on every scroll
                    // while currentPosition is 0. currentPosition jumps to the first visible
                    // position.
                    if (currentPosition < layoutManager.findFirstVisibleItemPosition() || currentPosition == 0) {
                        // 向前滑动或位于第一张：更新当前位置并隐藏当前卡片的标题
                        currentPosition = layoutManager.findFirstVisibleItemPosition();
                        View firstCardView = layoutManager.findViewByPosition(currentPosition);
                        layoutManager.findViewByPosition(currentPosition + 1);

                        // 取出第一个和第二个的CardItem
                        final CardItem fItem = (CardItem) adapter.getItems().get(currentPosition);
                        CardItem sItem = null;
                        if (adapter.getItems().size() > currentPosition + 1) {
                            sItem = (CardItem) adapter.getItems().get(currentPosition + 1);
                        }

                        // The first card's own title is hidden so that it does not duplicate the
                        // floating title, which now shows that card's title.
                        firstCardView.findViewById(R.id.cardTitle_tv).setVisibility(INVISIBLE);
                        fItem.setVisible(false);

                        titleView.setText(fItem.getTitle());
                        titleWidth = titleView.getWidth();
                        // At position 0, x is not reset, so the x just computed by the following
                        // rule is kept.
                        if (currentPosition != 0) {
                            titleView.setX(DisplayUtils.dip2px(20.0f));
                        }
                    } else if (currentPosition > layoutManager.findFirstVisibleItemPosition()) {
                        // 向回滑动：更新当前位置，恢复下一张卡片的标题

                        currentPosition = layoutManager.findFirstVisibleItemPosition();

                        View nextCardView = layoutManager.findViewByPosition(currentPosition + 1);
                        layoutManager.findViewByPosition(currentPosition);
                        layoutManager.findViewByPosition(currentPosition - 1);

                        if (nextCardView != null) {
                            // Restores the title of the card that just left the leftmost slot; it
                            // may be hidden again just below.
                            nextCardView.findViewById(R.id.cardTitle_tv).setVisibility(VISIBLE);
                        }

                        final CardItem fItem = (CardItem) adapter.getItems().get(currentPosition);
                        if (adapter.getItems().size() > currentPosition + 1) {
                            itemSecond = (CardItem) adapter.getItems().get(currentPosition + 1);
                        }

                        if (itemSecond != null && nextCardView != null) {
                            // A guess card that is not left-aligned keeps its card title hidden,
                            // matching the rule that it never drives the floating title.
                            if (itemSecond.getType() == 3 && !((GuessCard) itemSecond).isAlignLeft()) { // 若猜你喜欢卡片为非左对齐，则不展示卡片标题
                                nextCardView.findViewById(R.id.cardTitle_tv).setVisibility(INVISIBLE);
                                itemSecond.setVisible(false);
                            } else {
                                nextCardView.findViewById(R.id.cardTitle_tv).setVisibility(VISIBLE);
                                itemSecond.setVisible(true);
                            }
                        }

                        // The floating title switches to the card that is now first.
                        titleView.setText(fItem.getTitle());
                    }
                }
            };
            recyclerView.addOnScrollListener(scrollListener);

        } else {
            recyclerView.setVisibility(GONE);
            titleView.setVisibility(GONE);
        }
    }

    /**
     * Gives the origin value set on every card. For readType 0, it returns 2 if the net id is
     * positive, else 0. For readType 1, it returns 2 if finished, else 1. A null book or any other
     * readType gives 0.
     */
    private int getBookCategory(IBook book) {
        if (book != null) {
            if (book.getReadType() == 0) {
                return book.getBookNetId() > 0 ? 2 : 0;
            } else if (book.getReadType() == 1) {
                return book.isFinish() ? 2 : 1;
            }
        }
        return 0;
    }

    /**
     * Returns the live list that parsing and refreshList modify, not a copy.
     */
    private List<CardItem> getItemList() {
        return itemList;
    }
}
