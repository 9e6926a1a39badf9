/*
 * Editor recommendation block showing a title, a description and up to three cover images from a
 * CardExtra. setData needs a non-null CardExtra. Title and subtitle are written only when
 * non-empty, so an empty value keeps the text already shown.
 */
package com.qq.reader.module.bookstore.qnative.card.bookview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.model.CardExtra;
import com.qq.reader.statistics.hook.view.HookLinearLayout;

public class EditorRecommendBookView extends HookLinearLayout {

    public EditorRecommendBookView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.qr_layout_category_editor_recommend, this, true);
    }

    /**
     * Looks up all five views through the cached finder on every call. tags holds image URLs,
     * mapped by index to the left, center and right covers.
     */
    public void setData(CardExtra cardExtra) {
        TextView classify_book_name = (TextView) ViewHolderUtils.findCachedView(this, R.id.classify_book_name);
        TextView classify_book_des = (TextView) ViewHolderUtils.findCachedView(this, R.id.classify_book_des);
        ImageView classify_cover_left = (ImageView) ViewHolderUtils.findCachedView(this, R.id.classify_cover_left);
        ImageView classify_cover_center = (ImageView) ViewHolderUtils.findCachedView(this, R.id.classify_cover_center);
        ImageView classify_cover_right = (ImageView) ViewHolderUtils.findCachedView(this, R.id.classify_cover_right);
        if(!TextUtils.isEmpty(cardExtra.title)){
            classify_book_name.setText(cardExtra.title);
        }
        if(!TextUtils.isEmpty(cardExtra.subtitle)){
            classify_book_des.setText(cardExtra.subtitle);
        }
        // Tags past the third are ignored, and with fewer than three the remaining covers keep
        // their earlier image. Example: two tags load only the left and center covers.
        if(cardExtra.tags != null){
            for(int i =0;i<cardExtra.tags.length;i++){
                if(i == 0){
                    ImageLoader.getInstance(getContext()).displayImage(cardExtra.tags[i], classify_cover_left, ImageOptionsProvider.getInstance().getBookCoverOptions());
                }else if(i == 1){
                    ImageLoader.getInstance(getContext()).displayImage(cardExtra.tags[i], classify_cover_center, ImageOptionsProvider.getInstance().getBookCoverOptions());
                }else if(i == 2){
                    ImageLoader.getInstance(getContext()).displayImage(cardExtra.tags[i], classify_cover_right, ImageOptionsProvider.getInstance().getBookCoverOptions());
                }
            }
        }
    }
}
