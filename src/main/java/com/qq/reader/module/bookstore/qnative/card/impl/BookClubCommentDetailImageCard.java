/*
 * Shows one image from a comment's image list as a card, sized to fit the available width, and
 * opens a full-screen preview of the whole list when tapped. The constructor receives the whole
 * list and a position. It takes the image at that position to draw, and keeps the position so the
 * preview opens on the same image. parseData accepts any input because the image data arrives
 * through the constructor rather than from JSON.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.config.AppConfig;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.listener.DebouncedClickListener;
import com.qq.reader.module.bookstore.qnative.card.BaseCommentCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.imgpicker.activity.ImagePreviewSaveActivity;
import com.qq.reader.module.imgpicker.bean.ImageItem;

import java.util.ArrayList;

import org.json.JSONObject;

public class BookClubCommentDetailImageCard extends BaseCommentCard {
    private ImageItem imgItem;
    private ArrayList<ImageItem> totalImgList;
    private final int mPosition;
    public BookClubCommentDetailImageCard(BaseNativePage nativePage, String cardId, int row, ArrayList<ImageItem> imgList, int pos) {
        super(nativePage, cardId, row);
        this.totalImgList = imgList;
        // ArrayList.get throws if pos is outside the list, so the caller must pass a valid index
        // into a non-null list.
        this.imgItem = totalImgList.get(pos);
        mPosition = pos;
        mDataState = 1001;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.comment_detail_img_item;
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        return true;
    }


    @Override
    public void attachView() {
        if (imgItem != null && totalImgList != null) {
            Logger.i("ATTACH",imgItem.toString() + " card id = " + getCardId());
            ImageView imageIV = (ImageView) ViewHolderUtils.findCachedView(getCardRootView(), R.id.comment_img);
            imageIV.setLeft(0);
            imageIV.setRight(0);
            imageIV.setRight(0);
            imageIV.setBottom(0);

            // Usable width is AppConfig.failCount minus 16dp of margin on each side; e.g. with
            // 1080 there and 16dp = 48px, maxWidth is 1080 - 96 = 984.
            int maxWidth = AppConfig.failCount - DisplayUtils.dp2px(16.0F)*2;
            Math.min(imgItem.width, maxWidth);
            // Height is scaled by the same ratio as width to keep the aspect; e.g. a 600x400 image
            // with maxWidth 984 gives 400 * (984 / 600) = 656.
            int allowHeight = (int) (imgItem.height * ((float) maxWidth / imgItem.width));
            Math.min(allowHeight, imgItem.height);

            ViewGroup.LayoutParams params = imageIV.getLayoutParams();
            // When either computed size is zero, a full-width box of fixed 140dp height is used
            // instead.
            if(maxWidth==0||allowHeight==0){
                params.width = AppConfig.failCount - DisplayUtils.dp2px(16.0F)*2;
                params.height = DisplayUtils.dp2px(140.0F);
            }else{
                params.width = maxWidth;
                params.height = allowHeight;
            }

            imageIV.setLayoutParams(params);

            // The image is loaded from imgItem.path into the resized view using the shared loading
            // options.
            ImageLoader.getInstance(getEvnetListener().getFromActivity())
                    .displayImage(imgItem.path, imageIV, ImageOptionsProvider.getInstance().getImageLoadingOptions());
            // Debouncing keeps rapid repeated taps from opening the preview more than once; each
            // accepted tap also records a stat event.
            imageIV.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View view) {
                    ImagePreviewSaveActivity.start(getEvnetListener().getFromActivity(),0,mPosition,totalImgList);
                    RDM.stat("event_Z301",null, ReaderApplication.getApplicationImp());
                }
            });
        }
    }
}
