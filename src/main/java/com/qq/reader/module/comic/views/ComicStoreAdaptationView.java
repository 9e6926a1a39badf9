/*
 * Card that shows a header image from an ad item over a comic cover. When book JSON is present, it
 * adds a book block with name, read count and intro. Each constructor inflates the layout into the
 * view itself. setViewData sizes the cover from AppConfig.failCount, loads both images, draws the
 * corner tag and fills or hides the book block. It then binds the AdaptationData to the view
 * through StatProxy. AdaptationData is a mutable holder that is filled through setters before
 * binding.
 */
package com.qq.reader.module.comic.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.cservice.adv.AdvItem;
import com.qq.reader.common.config.AppConfig;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.statistics.param.ParamMap;
import com.qq.reader.statistics.hook.view.HookLinearLayout;
import com.qq.reader.view.ViewDataBinder;
import com.qq.reader.view.StatisticsSource;

import org.json.JSONObject;

public class ComicStoreAdaptationView extends HookLinearLayout implements ViewDataBinder<ComicStoreAdaptationView.AdaptationData>{
    public ComicStoreAdaptationView(Context context) {
        super(context);
        inflateCard(context);
    }

    public ComicStoreAdaptationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateCard(context);
    }

    public ComicStoreAdaptationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateCard(context);
    }

    private void inflateCard(Context context) {
        View.inflate(context, R.layout.comic_store_adaptation_card, this);
    }

    @Override
    public void setViewData(AdaptationData data) {
        // Child views are looked up through ViewHolderUtils.findCachedView on every bind instead
        // of being held in fields.
        ImageView headerIv = (ImageView) ViewHolderUtils.findCachedView(this, R.id.header_iv);
        ImageView coverIv = (ImageView) ViewHolderUtils.findCachedView(this, R.id.cover_iv);
        TextView bookTagView = (TextView) ViewHolderUtils.findCachedView(this, R.id.book_tag_tv);
        RelativeLayout bookContainer = (RelativeLayout) ViewHolderUtils.findCachedView(this, R.id.book_container_rl);
        TextView nameView = (TextView) ViewHolderUtils.findCachedView(this, R.id.name_tv);
        TextView readNumView = (TextView) ViewHolderUtils.findCachedView(this, R.id.read_num_tv);
        TextView introView = (TextView) ViewHolderUtils.findCachedView(this, R.id.intro_tv);

        // Width is AppConfig.failCount minus 32dp, and height keeps a 177:343 ratio. For example,
        // with failCount 1080 and dp2px(32) of 96, width is 984 and height is (int)(984 * 177 /
        // 343.0) = 507.
        coverIv.getLayoutParams().width = getCoverLength();
        coverIv.getLayoutParams().height = (int) (getCoverLength() * (177 / 343.0));

        // adInfo must be set before binding, because its image URL is read without a null check.
        ImageLoader.getInstance(getContext())
                .displayImage(data.adInfo.getImageUrl(), headerIv,
                        ImageOptionsProvider.getInstance().getImageLoadingOptions());
        ImageLoader.getInstance(getContext())
                .displayImage(data.coverUrl, coverIv, ImageOptionsProvider.getInstance().getImageLoadingOptions());
        // The tag view is optional, and tagType is mapped through DisplayUtils.toTagType before
        // drawing.
        if(bookTagView != null){
            DisplayUtils.TagDrawer.apply(bookTagView, DisplayUtils.toTagType(data.tagType));
        }
        // Whether bookJson is present, not what it contains, decides if the book block and intro
        // are shown. The name, read count and intro come from their own setters.
        if(data.bookJson != null){
            bookContainer.setVisibility(VISIBLE);
            nameView.setText(data.name);
            // A null or empty readNum hides the count view.
            if(!TextUtils.isEmpty(data.readNum)){
                readNumView.setText(data.readNum);
            }else{
                readNumView.setVisibility(GONE);
            }
            introView.setText(data.intro);
        }else{
            bookContainer.setVisibility(GONE);
            introView.setVisibility(GONE);
        }
        StatProxy.bindItemTag(this, data);
    }

    /**
     * Used for both cover dimensions: AppConfig.failCount less a 32dp margin.
     */
    private int getCoverLength() {
        return AppConfig.failCount - DisplayUtils.dp2px(32.0F);
    }

    /**
     * Also passed to StatProxy, where write fills the statistics parameters from the book id.
     */
    public static final class AdaptationData implements StatisticsSource{

        private AdvItem adInfo;
        private String bookId;
        private int tagType;
        private String coverUrl;
        private JSONObject statJson;
        private JSONObject bookJson;
        private String name;
        private String readNum;
        private String intro;

        public void setAdInfo(AdvItem adInfo) {
            this.adInfo = adInfo;
        }

        public void setBookId(String bookId) {
            this.bookId = bookId;
        }

        public void setTagType(int tagType) {
            this.tagType = tagType;
        }

        public void setCoverUrl(String coverUrl) {
            this.coverUrl = coverUrl;
        }

        public void setStatJson(JSONObject statJson) {
            this.statJson = statJson;
        }

        public void setBookJson(JSONObject bookJson) {
            this.bookJson = bookJson;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setReadNum(String readNum) {
            this.readNum = readNum;
        }

        public void setIntro(String intro) {
            this.intro = intro;
        }

        @Override
        public void write(ParamMap map) {
            map.put("dt", "bid");
            // String.valueOf turns a null bookId into the text "null" instead of failing.
            map.put("did", String.valueOf(bookId));
        }
    }
}
