/*
 * A discount-zone comic item. bindData fills the cover, name, struck-through original price,
 * discount price and button text from a ComicDiscountBean, and it makes a tap on the item open the
 * comic's detail page. It also wires the collect button to request a coupon, starting login first
 * when the user is logged out. The child views are found in onFinishInflate, so they exist only
 * after inflation finishes or after the context-only constructor has called it. One collect
 * callback is made per view in the constructor; it reads the card stored by bindData to trigger
 * follow-up work on success and shows a toast with the result.
 */
package com.qq.reader.module.comic.views;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.login.LoginCallback2;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.comic.column.ComicDiscountBean;
import com.qq.reader.module.comic.utils.ComicCouponUtil;
import com.qq.reader.statistics.StatManager;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.statistics.hook.view.HookLinearLayout;
import com.qq.reader.view.CustomToast;
import com.qq.reader.view.RoundImageView;
import com.qq.reader.view.StatisticsSource;
import com.qq.reader.view.ViewDataBinder;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class ComicDiscountView extends HookLinearLayout implements ViewDataBinder {

    private RoundImageView coverImage;
    private TextView nameView;
    private TextView originPriceView;
    private TextView discountPriceView;
    private TextView collectButton;

    /**
     * Held strongly here because collectCoupon is only given a weak reference to it; without this
     * field the callback could be collected before the result arrives.
     */
    private ComicCouponUtil.CollectCallback couponCallback;
    /**
     * Null until bindData succeeds; the success callback skips openNativeFunction while it is
     * null.
     */
    private BaseCard card;

    @Override
    public void setViewData(StatisticsSource statisticsSource) {
        setViewData((ComicDiscountBean)statisticsSource);
    }

    public ComicDiscountView(Context context) {
        this(context, null);
        onFinishInflate();
    }

    public ComicDiscountView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ComicDiscountView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
        // 折扣专区领取结果回调
        couponCallback = new ComicCouponUtil.CollectCallback() {
            @Override
            public void onCollectSuccess() {
                if (card != null) {
                    // Only success uses the card; the success toast is shown whether or not a card
                    // is set.
                    ComicCouponUtil.openNativeFunction(card.getEvnetListener());
                }
                CustomToast.makeToast(ReaderApplication.getApplicationImp(), ReaderApplication.getApplicationImp()
                        .getApplicationContext().getText(R.string.comic_coupon_collect_discount_suc),
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCollectFailed(String msg) {
                // A failure with an empty message shows no toast at all.
                if (!TextUtils.isEmpty(msg)) {
                    CustomToast.makeToast(ReaderApplication.getApplicationImp(), msg,
                            Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    private void initView(Context context) {
        LayoutInflater.from(context)
                .inflate(R.layout.comic_discount_item_layout, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The child fields are assigned only in this callback, and bindData dereferences them. A
        // view made from code is not inflated, so its context-only constructor calls this itself.
        coverImage = (RoundImageView) findViewById(R.id.comic_img);
        nameView = (TextView) findViewById(R.id.comic_name);
        originPriceView = (TextView) findViewById(R.id.origin_price);
        discountPriceView = (TextView) findViewById(R.id.discount_price);
        collectButton = (TextView) findViewById(R.id.collect_btn);
        // Sets the cover's corner radius to 2dp, converted to pixels.
        coverImage.setRadius(DisplayUtils.dp2px(2.0F));
    }

    /**
     * 绑定数据
     *
     * @param data     赋值数据
     * @param position 领取时上报的位置
     */
    public boolean bindData(BaseCard card, final ComicDiscountBean data, final int position) {
        // The statistics tag is bound before the null check, so it is set even when the method
        // returns false without touching any child view.
        setViewData(data);
        if (card == null || data == null) {
            return false;
        }

        // Stored so the shared success callback can reach this card's event listener.
        this.card = card;

        // 封面图
        ImageLoader.getInstance(card.getEvnetListener().getFromActivity()).displayImage(DisplayUtils.getBookCoverUrl(data.getBookId()), coverImage,
                ImageOptionsProvider.getInstance().getImageLoadingOptions());

        // 标题
        nameView.setText(data.getName());

        // 原价
        originPriceView.setText(buildPriceText(data.getPriceDesc()));

        // 折扣价格
        discountPriceView.setText(data.getDiscountPriceDesc());

        collectButton.setText(data.getBtnDesc());

        // The item-level listener is replaced on each bind and captures this call's card and data,
        // so a reused view always opens the latest book.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                JumpUtil.goComicDetail(card.getEvnetListener()
                        .getFromActivity(), String.valueOf(data.getBookId()), null, null);
                StatProxy.onClick(v);
            }
        });

        // Status 2 disables the button and removes its listener; any other status enables it and
        // installs a fresh collect listener.
        if (data.getBtnStatus() == 2) {
            collectButton.setEnabled(false);
            collectButton.setOnClickListener(null);
        } else {

            collectButton.setEnabled(true);
            //button设置Tag(UserActionData)
            StatManager.getInstance().bindItemTag(collectButton, data);
            final OnClickListener clickListener = new OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Built on each tap from the book id and the position given to bindData; the
                    // first argument is always null here.
                    final ComicCouponUtil.CouponCollectParams cop = new ComicCouponUtil.CouponCollectParams(null,
                            String.valueOf(data.getBookId()), position);

                    // When logged out, nothing is collected now: the callback is registered as the
                    // activity's next task and login starts, and only a login result of 1 goes on
                    // to collect. If the card has no event listener or no activity, the tap does
                    // nothing beyond the statistics below.
                    if (!LoginManager.isLoggedIn()) {
                        if (null != card.getEvnetListener()) {
                            ReaderBaseActivity activity = (ReaderBaseActivity) card.getEvnetListener()
                                    .getFromActivity();

                            if (null != activity) {
                                //暂存数据
                                LoginCallback2 loginCallback = new LoginCallback2() {
                                    @Override
                                    public void onLoginResult(int i) {
                                        switch (i) {
                                            case 1:
                                                // Sends the same request as the logged-in path
                                                // below, with weak references to the button and the
                                                // callback plus this view's handler.
                                                ComicCouponUtil.collectCoupon(cop,
                                                        new WeakReference<TextView>(collectButton), getHandler(),
                                                        new WeakReference<ComicCouponUtil.CollectCallback>(couponCallback));
                                                break;
                                        }
                                    }
                                };

                                activity.setLoginNextTask(loginCallback);
                                activity.startLogin();
                            }
                        }
                    } else {

                        ComicCouponUtil.collectCoupon(cop, new WeakReference<TextView>(collectButton), getHandler(),
                                new WeakReference<ComicCouponUtil.CollectCallback>(couponCallback));
                    }

                    // 领取按钮点击统计
                    Map<String, String> params = new HashMap<String, String>();
                    // Statistics run on every tap, including one that only started the login flow.
                    params.put("origin", String.valueOf(data.getBookId()));
                    RDM.stat("event_Z543", params, ReaderApplication.getApplicationImp());
                    StatProxy.onClick(v);
                }
            };
            // The listener is also stored as the button's plain tag, so code holding the button
            // can reach it.
            collectButton.setTag(clickListener);
            collectButton.setOnClickListener(clickListener);
        }
        return true;
    }

    /**
     * Strikes through the whole string; for example, "12.00" gets one span over characters 0 to 5.
     * A null or empty description gives an empty string.
     */
    private CharSequence buildPriceText(String priceDesc) {
        if (TextUtils.isEmpty(priceDesc)) {
            return "";
        } else {
            SpannableString spanString = new SpannableString(priceDesc);
            StrikethroughSpan span = new StrikethroughSpan();
            spanString.setSpan(span, 0, priceDesc.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spanString;
        }

    }

    /**
     * 绑定统计数据
     * @param data
     */
    public void setViewData(ComicDiscountBean data) {
        // Only binds the statistics tag and fills no child view; bindData calls it first and then
        // does the filling.
        StatProxy.bindItemTag(this, data);
    }
}
