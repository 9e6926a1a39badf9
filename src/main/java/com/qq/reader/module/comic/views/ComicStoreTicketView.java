/*
 * Voucher card whose layout is inflated into the view itself. setViewData sets the button label
 * from btnState and splits ticketCount into amount and unit text. It also loads the left icon with
 * coupon image options and binds the TicketData to the view through StatProxy.
 */
package com.qq.reader.module.comic.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.statistics.param.ParamMap;
import com.qq.reader.statistics.hook.view.HookRelativeLayout;
import com.qq.reader.view.ViewDataBinder;
import com.qq.reader.view.StatisticsSource;

/**
 * 漫画代金券
 */
public class ComicStoreTicketView extends HookRelativeLayout implements ViewDataBinder<ComicStoreTicketView.TicketData>{

    public ComicStoreTicketView(Context context) {
        super(context);
        inflateCard(context);
    }

    public ComicStoreTicketView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateCard(context);
    }

    public ComicStoreTicketView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateCard(context);
    }

    private void inflateCard(Context context){
        View.inflate(context, R.layout.comic_store_ticket_card, this);
    }

    /**
     * Only a btnState equal to "1" shows 立即领取. Any other value, including null, shows 立即查看,
     * because equals is called on the literal.
     */
    @Override
    public void setViewData(TicketData data) {
        ((TextView) ViewHolderUtils.findCachedView(this, R.id.get_ticket_text_tv)).setText("1".equals(data.btnState) ? "立即领取" : "立即查看");
        TextView ticketCountView = (TextView) ViewHolderUtils.findCachedView(this, R.id.ticket_count_tv);
        // A value such as "5|abc" puts "5" in ticket_count_tv and "abc" in count_text_tv. The -1
        // limit keeps an empty trailing part, so "5|" still yields two elements with split[1] as
        // "". Without a bar, the whole string goes to ticket_count_tv and count_text_tv is left as
        // it was.
        if (data.ticketCount.contains("|")) {
            String[] split = data.ticketCount.split("\\|", -1);
            ticketCountView.setText(split[0]);
            TextView countTextView = (TextView) ViewHolderUtils.findCachedView(this, R.id.count_text_tv);
            countTextView.setText(split[1]);
        } else {
            ticketCountView.setText(data.ticketCount);
        }
        ImageView leftIconView = (ImageView) ViewHolderUtils.findCachedView(this, R.id.left_icon_iv);
        ImageLoader.getInstance(getContext()).displayImage(data.iconUrl, leftIconView,
                ImageOptionsProvider.getInstance().getCouponOptions());
        StatProxy.bindItemTag(this, data);
    }

    /**
     * Mutable holder filled through setters before setViewData. Its write method supplies the
     * statistics parameters, with the ticket id under "did".
     */
    public static final class TicketData implements StatisticsSource{

        private String ticketId;
        private String iconUrl;
        private String btnState;
        private String ticketCount;

        public void setTicketId(String ticketId) {
            this.ticketId = ticketId;
        }

        public void setIconUrl(String iconUrl) {
            this.iconUrl = iconUrl;
        }

        public void setBtnState(String btnState) {
            this.btnState = btnState;
        }

        public void setTicketCount(String ticketCount) {
            this.ticketCount = ticketCount;
        }

        @Override
        public void write(ParamMap map) {
            map.put("dt", "aid");
            map.put("did", ticketId);
        }
    }
}
