/*
 * Shows one gift tile, with image, exchange count, tag, discount and price or status, all read
 * from a JSON object, and makes the whole tile open the gift's qurl and send statistics. Child
 * views are looked up in onFinishInflate. After the first layout that gives the entrance view a
 * positive width, its height is set once to a fixed fraction of that width. bindGift returns false
 * and changes nothing when the card, its event listener or the data is missing. It returns true
 * once the views are filled.
 */
package com.qq.reader.module.sns.fansclub.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.CountFormatter;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.listener.EventListener;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.statistics.hook.view.HookLinearLayout;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 书粉任务-礼物item
 */

public class FansGiftItemView extends HookLinearLayout {
    View entranceView;//礼物入口
    ImageView giftImage;//礼物图

    TextView exchangeNums;//兑换人数
    TextView exchangeStatus;//兑换价值/已兑换
    TextView giftName;//礼物名
    TextView discountText;//礼物折扣信息
    TextView tagView;//专属，月会员，年会员

    /**
     * Set once the entrance height has been applied, so later layouts skip the resize even if the
     * width changes.
     */
    private boolean heightAdjusted = false;
    private int paddingLeft;
    private int paddingRight;
    private int paddingTop;
    private int paddingBottom;

    public FansGiftItemView(Context context) {
        this(context, null);
    }

    public FansGiftItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.fansclub_task_gift_item_layout, this);
    }

    public FansGiftItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
        // Converted to pixels once here and used only for the text-style exclusive tag.
        paddingLeft = paddingRight = DisplayUtils.dip2px(2.5f);
        paddingTop = paddingBottom = DisplayUtils.dip2px(1f);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        giftImage = (ImageView) findViewById(R.id.gift_img);
        exchangeNums = (TextView) findViewById(R.id.gift_exchange_nums);
        exchangeStatus = (TextView) findViewById(R.id.gift_exchange_status);
        giftName = (TextView) findViewById(R.id.gift_name);
        discountText = (TextView) findViewById(R.id.tv_gift_dicount);
        tagView = (TextView) findViewById(R.id.img_tag);
        entranceView = findViewById(R.id.gift_entrance);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The adjustment runs after super.onLayout, so the entrance view already has a measured
        // width to scale from.
        super.onLayout(changed, left, top, right, bottom);
        adjustEntranceHeight();
    }

    /**
     * 调整礼物图片的高度
     */
    private void adjustEntranceHeight(){
        if(entranceView != null && !heightAdjusted){
            int width = entranceView.getMeasuredWidth();
            if(width > 0){
                ViewGroup.LayoutParams layoutParams = entranceView.getLayoutParams();
                // The product is truncated to int: for example, a width of 100 px gives 79.05, so
                // the height becomes 79 px. Because setLayoutParams asks for a new layout, the
                // heightAdjusted flag is what stops this from repeating on every pass.
                layoutParams.height = (int) (width*0.7905405f);
                entranceView.setLayoutParams(layoutParams);
                heightAdjusted = true;
            }
        }
    }

    /**
     * 绑定数据
     */
    public boolean bindGift(final BaseCard card, JSONObject data, final EventListener listener){
        if(card == null || card.getEvnetListener() == null || data == null){
            return false;
        }
        // Prefers the activity from the card's event listener and falls back to this view's own
        // context.
        Context context = card.getEvnetListener().getFromActivity();
        if(context == null){
            context = getContext();
        }
        String img = data.optString("img");
        ImageLoader.getInstance(context).displayImage(img, giftImage, ImageOptionsProvider.getInstance().getImageLoadingOptions());

        // Reduced to 0 or 1. optInt gives 0 for a missing key, so a missing key and any value
        // other than 1 both count as not default.
        int isDefault = data.optInt("isdefault") == 1?1:0;
        int num = data.optInt("exchangecount");
        // The count row appears only for a positive count on a gift that is not default, formatted
        // by CountFormatter.
        if(num > 0 && isDefault == 0){
            exchangeNums.setVisibility(VISIBLE);
            exchangeNums.setText(context.getString(R.string.fans_task_gift_exchange_nums, CountFormatter.formatCount(num)));
        }else {
            exchangeNums.setVisibility(GONE);
        }

        int own = data.optInt("own");
        int fansvalue = data.optInt("fansvalue");

        int monthType = data.optInt("monthType");//1: 月会员 2:年会员
        int exclusive = data.optInt("exclusive");//1:专属
        // The tag is chosen in order: monthType 1, then monthType 2, then exclusive. The month and
        // year tags show only a background image with empty text and no padding. The exclusive tag
        // shows text with the stored padding, and only that branch sets the text colour.
        if(monthType == 1){
            tagView.setVisibility(VISIBLE);
            tagView.setText("");
            tagView.setBackgroundResource(R.drawable.tag_month_vip);
            tagView.setPadding(0,0,0,0);
        }else if(monthType == 2){
            tagView.setVisibility(VISIBLE);
            tagView.setText("");
            tagView.setBackgroundResource(R.drawable.tag_year_vip);
            tagView.setPadding(0,0,0,0);
        }else if(exclusive == 1){
            tagView.setVisibility(VISIBLE);
            tagView.setText("专属");
            tagView.setBackgroundResource(R.drawable.skinlist_tag_shape);
            tagView.setTextColor(getResources().getColor(R.color.text_color_c104));
            tagView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        }else {
            tagView.setVisibility(GONE);
        }

        // Without userLimit, exchangeStatus and discountText keep their earlier state.
        JSONObject userLimit = data.optJSONObject("userLimit");
        if(userLimit != null){
            int discount = userLimit .optInt("discount");
            // The discounted branch needs a positive discount and monthType 1 or 2. The label uses
            // integer tenths, so a discount of 85 shows as 8.
            if(discount > 0 && (monthType == 1 || monthType == 2)){
                if(monthType == 1){
                    discountText.setVisibility(VISIBLE);
                    discountText.setText("会员" + (int)(discount/10) + "折");
                    // Ownership overrides any price. A default gift, or one with no positive
                    // fansvalue, shows the free text.
                    if(own == 1){
                        exchangeStatus.setText(context.getString(R.string.fans_task_status));
                    }else if(isDefault == 0 && fansvalue > 0){
                        // Integer arithmetic: fansvalue 500 with discount 80 gives 500*80/100 =
                        // 400, and any fraction is dropped.
                        int price = fansvalue*discount/100;
                        exchangeStatus.setText(context.getString(R.string.fans_task_gift_value, price));
                    }else {
                        exchangeStatus.setText(context.getString(R.string.fans_task_gift_value_free));
                    }
                }else if(monthType == 2){
                    discountText.setVisibility(VISIBLE);
                    // Same rules as the monthType 1 branch, only with a different label prefix.
                    discountText.setText("年费" + (int)(discount/10) + "折");
                    if(own == 1){
                        exchangeStatus.setText(context.getString(R.string.fans_task_status));
                    }else if(isDefault == 0 && fansvalue > 0){
                        int price = fansvalue*discount/100;
                        exchangeStatus.setText(context.getString(R.string.fans_task_gift_value, price));
                    }else {
                        exchangeStatus.setText(context.getString(R.string.fans_task_gift_value_free));
                    }
                }
            }else {
                // With no discount, or no month type 1 or 2, the full fansvalue is shown as the price.
                discountText.setVisibility(GONE);
                if(own == 1){
                    exchangeStatus.setText(context.getString(R.string.fans_task_status));
                }else if(isDefault == 0 && fansvalue > 0){
                    exchangeStatus.setText(context.getString(R.string.fans_task_gift_value, fansvalue));
                }else {
                    exchangeStatus.setText(context.getString(R.string.fans_task_gift_value_free));
                }
            }
        }

        // optString returns an empty string for a missing key, so an absent name clears the
        // earlier text.
        String name = data.optString("giftname");
        giftName.setText(name);

        final String qurl = data.optString("qurl");

        // The click listener is replaced on every bind. It uses the listener passed in here, not
        // the card's, to get the activity for running qurl.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    // Any exception from running the URL or sending the stats is caught and
                    // printed, and StatProxy.onClick still runs afterwards, even when no listener
                    // was given.
                    try {
                        URLCenter.excuteURL(listener.getFromActivity(), qurl);
                        RDM.stat("event_Z240", null, ReaderApplication.getApplicationImp());
                        HashMap<String,String> map = new HashMap<>();
                        map.put("origin","2");
                        RDM.stat("event_Z248", map, ReaderApplication.getApplicationImp());
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                StatProxy.onClick(v);
            }
        });
        return true;
    }
}
