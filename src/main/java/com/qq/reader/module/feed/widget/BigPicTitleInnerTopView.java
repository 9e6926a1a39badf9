/*
 * A card header that inflates its own layout and loads an image URL into the background image.
 * setViewData binds the data as the statistics item tag on every path, including null data and a
 * missing image view, and only loads the image when both are present. BigPicTitleData carries the
 * image URL and a click parameter that it adds to the statistics params.
 */
package com.qq.reader.module.feed.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.qq.reader.R;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.module.bookstore.qnative.card.model.StatCard;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.statistics.param.ParamMap;
import com.qq.reader.statistics.hook.view.HookRelativeLayout;
import com.qq.reader.view.ViewDataBinder;

public class BigPicTitleInnerTopView extends HookRelativeLayout implements ViewDataBinder<BigPicTitleInnerTopView.BigPicTitleData> {

    private ImageView backgroundView;

    @Override
    public void setViewData(BigPicTitleData data) {
        // The tag is bound with null as well before returning, so the view never keeps the tag of
        // older data.
        if (data == null) {
            StatProxy.bindItemTag(this, data);
            return;
        }

        if (backgroundView == null) {
            StatProxy.bindItemTag(this, data);
            return;
        }

        // The image loads through the shared ImageLoader with its default loading options.
        ImageLoader.getInstance(getContext()).displayImage(data.getImageUrl(), backgroundView,
                ImageOptionsProvider.getInstance().getImageLoadingOptions());

        StatProxy.bindItemTag(this, data);
    }

    public BigPicTitleInnerTopView(Context context) {
        this(context, null);
    }

    public BigPicTitleInnerTopView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BigPicTitleInnerTopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.qr_card_layout_bigpic_title_inner_top_view, this, true);
        bindViews();
    }

    private void bindViews() {
        // Null if the layout has no iv_background. setViewData checks for that.
        backgroundView = (ImageView) findViewById(R.id.iv_background);
    }

    public static class BigPicTitleData extends StatCard{

        private String imageUrl;
        private String clickParam;

        public BigPicTitleData(String cardId, String dataType) {
            super(cardId, dataType);
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setClickParam(final String clickParam) {
            this.clickParam = clickParam;
        }

        @Override
        public void write(ParamMap params) {
            // The parent's params are written first, then "cl". This holds null if setClickParam
            // was never called.
            super.write(params);
            params.put("cl", clickParam);
        }
    }

}
