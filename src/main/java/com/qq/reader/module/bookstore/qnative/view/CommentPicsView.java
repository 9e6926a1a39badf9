/*
 * Shows a comment's pictures either as one cover image sized to the picture's aspect ratio, or as
 * three equal square slots with a "+N" badge for the rest. bindData is the entry point: it takes
 * the single path for one picture and the grid path otherwise. The single path falls back to the
 * grid whenever the picture or its size is unknown. Sizes come from w and h query parameters in
 * the image URL, parsed by parseQuery, or else from the width and height read by CommentPic.parse.
 * Every image loads through ImageLoader with the same drawable options.
 */
package com.qq.reader.module.bookstore.qnative.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.reader.R;

import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.statistics.hook.view.HookRelativeLayout;
import com.tencent.matrix.trace.core.MethodBeat;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class CommentPicsView extends HookRelativeLayout {


    public CommentPicsView(Context context) {
        this(context, null);
    }

    public CommentPicsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommentPicsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        MethodBeat.i(52137);
        initView(context);
        MethodBeat.o(52137);
    }

    /**
     * Slot ids in display order; the length, three, caps how many pictures the grid shows and is
     * the base of the "+N" count.
     */
    private int[] picIds = {R.id.img1, R.id.img2, R.id.img3};
    /**
     * Each bind path makes exactly one of coverImage and multiPicLayout visible.
     */
    private ImageView coverImage;
    private View multiPicLayout;
    /**
     * 竖图时按比例计算宽度的基准值(dp)
     */
    private int imageWidth = 203;

    /**
     * 单张图片长边的长度(dp)
     */
    private int imageSize = 203;

    private void initView(Context context) {
        MethodBeat.i(52138);
        LayoutInflater.from(context).inflate(R.layout.comment_pics_layout, this);
        coverImage = (ImageView) ViewHolderUtils.findCachedView(this, R.id.img_only_one);
        multiPicLayout = ViewHolderUtils.findCachedView(this, R.id.muti_pic_rl);
        MethodBeat.o(52138);
    }

    /**
     * Returns false without touching any view when the card, its event listener or the list is
     * missing or empty; the listener is required because every image load gets its activity from
     * it.
     */
    public boolean bindData(BaseCard card, List<CommentPic> pics) {
        MethodBeat.i(52139);
        if (card == null || card.getEvnetListener() == null || pics == null || pics.isEmpty()) {
            MethodBeat.o(52139);
            return false;
        }
        if (pics.size() == 1) {
            bindSinglePic(card, pics);
        } else {
            bindMultiPics(card, pics);
        }
        MethodBeat.o(52139);
        return true;
    }

    private void bindMultiPics(BaseCard card, List<CommentPic> pics) {
        MethodBeat.i(52140);
        coverImage.setVisibility(View.GONE);
        multiPicLayout.setVisibility(View.VISIBLE);
        // Three equal cells fill the screen width minus 84dp; e.g. a 1080px screen where 84dp is
        // 252px gives (1080 - 252) / 3 = 276px per side.
        int minSize = (DisplayUtils.getScreenWidth(getContext()) - DisplayUtils.dip2px(84f)) / 3;
        for (int i = 0; i < picIds.length; i++) {
            ImageView imageView = (ImageView) ViewHolderUtils.findCachedView(this, picIds[i]);
            // A slot shows only if the list reaches it and its entry is non-null, so null entries
            // hide their slot.
            boolean isPicExist = (i < pics.size())
                    && pics.get(i) != null;
            if (isPicExist) {
                imageView.setVisibility(View.VISIBLE);
                ImageLoader.getInstance(card.getEvnetListener().getFromActivity()).displayImage(pics
                                .get(i).getUrl(),
                        imageView,
                        ImageOptionsProvider.getInstance().getDrawableOptions(R.drawable.comment_pic_default_bg));
            } else {
                imageView.setVisibility(View.GONE);
            }
            LayoutParams imageLp = (LayoutParams) imageView.getLayoutParams();
            imageLp.width = minSize;
            imageLp.height = minSize;
            imageView.setLayoutParams(imageLp);
            //最后一张有可能有更多标记
            if (i == picIds.length - 1) {
                TextView moreImageTv = (TextView) ViewHolderUtils.findCachedView(this, R.id.img_more);
                // The badge needs the third picture present and more than three in total; e.g. 5
                // pictures show "+2".
                boolean isMoreImage = isPicExist && pics.size() > picIds.length;
                moreImageTv.setVisibility(isMoreImage ? View.VISIBLE : View.GONE);
                if (isMoreImage) {
                    moreImageTv.setText("+" + (pics.size() - picIds.length));
                }
            }

        }
        MethodBeat.o(52140);
    }

    private void bindSinglePic(BaseCard card, List<CommentPic> pics) {
        MethodBeat.i(52141);
        coverImage.setVisibility(View.VISIBLE);
        multiPicLayout.setVisibility(View.GONE);
        CommentPic pic = pics.get(0);
        // A null sole entry goes to the grid path, which then hides every slot because slot 0 is
        // null.
        if (pic == null) {
            bindMultiPics(card, pics);
            MethodBeat.o(52141);
            return;
        }
        String url = pic.getUrl();
        HashMap<String, String> map = parseQuery(url);
        int w = 0;
        int h = 0;
        if (map != null) {
            // Any parse failure, such as w=abc, resets both values to 0 even if the other one
            // parsed.
            try {
                if (map.containsKey("w") && !TextUtils.isEmpty(map.get("w"))) {
                    w = Integer.parseInt(map.get("w"));
                }
                if (map.containsKey("h") && !TextUtils.isEmpty(map.get("h"))) {
                    h = Integer.parseInt(map.get("h"));
                }
            } catch (Exception e) {
                w = 0;
                h = 0;
            }
        }
        // The size stored on the picture is used only when the URL gave no positive pair and both
        // stored values are positive.
        if ((w <= 0 || h <= 0) && pic.getWidth() > 0 && pic.getHeight() > 0) {
            w = pic.getWidth();
            h = pic.getHeight();
        }
        // Without a usable size the aspect ratio is unknown, so the picture is shown in the first
        // grid slot instead.
        if (w <= 0 || h <= 0) {
            bindMultiPics(card, pics);
            MethodBeat.o(52141);
            return;
        }
        coverImage.setVisibility(View.VISIBLE);

        // Landscape and square pictures get width imageSize and a height scaled by h / w; e.g. if
        // 203dp is 609px, w=400 and h=200 give 609 x 304px, with integer division truncating.
        if (w - h >= 0) {
            int iconHeight = DisplayUtils.dip2px((float) imageSize) * h / w;
            RelativeLayout.LayoutParams imageParams = new LayoutParams(
                    DisplayUtils.dip2px((float) imageSize),
                    iconHeight);
            coverImage.setLayoutParams(imageParams);
            ImageLoader.getInstance(card.getEvnetListener().getFromActivity()).displayImage(url,
                    coverImage,
                    ImageOptionsProvider.getInstance().getDrawableOptions(R.drawable.comment_pic_default_bg));
        } else {
            // Portrait pictures keep height imageSize and take a width scaled from imageWidth by w
            // / h; e.g. if 203dp is 609px, w=300 and h=600 give 304 x 609px.
            int iconWidth = DisplayUtils.dip2px((float) imageWidth) * w / h;
            RelativeLayout.LayoutParams imageParams = new LayoutParams(
                    iconWidth,
                    DisplayUtils.dip2px((float) imageSize));
            coverImage.setLayoutParams(imageParams);
            ImageLoader.getInstance(card.getEvnetListener().getFromActivity()).displayImage(url,
                    coverImage,
                    ImageOptionsProvider.getInstance().getDrawableOptions(R.drawable.comment_pic_default_bg));
        }
        MethodBeat.o(52141);
    }

    /**
     * Parses the text after the first '?' into key/value pairs; with no '?' indexOf gives -1, so
     * the whole URL is parsed. Returns null for an empty query, such as an empty url, or if
     * splitting throws. commentUrl must be non-null because it is read before the try.
     */
    private HashMap<String, String> parseQuery(String commentUrl) {
        MethodBeat.i(52142);
        String query = commentUrl.substring(commentUrl.indexOf("?") + 1);
        if (TextUtils.isEmpty(query)) {
            MethodBeat.o(52142);
            return null;
        }
        HashMap<String, String> map = null;
        try {
            String[] pairs = query.split("&");
            if (pairs != null) {
                map = new HashMap<String, String>(pairs.length);
                for (String pair : pairs) {
                    String[] keyValue = pair.split("=");
                    // Pairs with no value, like "w=" or "flag", are skipped; for "a=b=c" only "b"
                    // is kept, an empty key is stored as null, and a repeated key keeps its last
                    // value.
                    if (keyValue != null && keyValue.length > 1) {
                        String key = !TextUtils.isEmpty(keyValue[0]) ? keyValue[0].trim() : null;
                        String value = !TextUtils.isEmpty(keyValue[1]) ? keyValue[1].trim() : null;
                        map.put(key, value);
                    }
                }
            }
        } catch (Exception e) {
            map = null;
        }
        MethodBeat.o(52142);
        return map;
    }

    public static class CommentPic {
        private int height;
        private int width;
        private long id;
        private int status;
        private String url;

        /**
         * A null json leaves every field unchanged; missing keys become 0, and url becomes the
         * empty string.
         */
        public void parse(JSONObject json) {
            MethodBeat.i(52159);
            if (json == null) {
                MethodBeat.o(52159);
                return;
            }
            height = json.optInt("height");
            width = json.optInt("width");
            id = json.optLong("id");
            status = json.optInt("status");
            url = json.optString("url");
            MethodBeat.o(52159);
        }


        public int getHeight() {
            return height;
        }


        public int getWidth() {
            return width;
        }


        public String getUrl() {
            return url;
        }


        public void setUrl(String url) {
            this.url = url;
        }


    }

}
