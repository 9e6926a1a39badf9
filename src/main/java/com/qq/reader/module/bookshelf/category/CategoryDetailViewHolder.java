/*
 * Holds the views of one category detail row, looked up once from the inflated layout, and offers
 * the setters CategoryDetailAdapter calls on every bind. Besides text and checkbox state, it
 * switches the type tag, private marker and fallback cover label on and off.
 */
package com.qq.reader.module.bookshelf.category;

import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.view.QRImageView;
import com.qq.reader.view.RoundTagView;

public class CategoryDetailViewHolder {
    
    
    public QRImageView cover;
    
    public TextView nameView;
    public TextView chapterView;
    private ImageView privateTag;

    public CheckBox checkBox;
    public TextView typeView;
    private RoundTagView tagView;
    
    
    /**
     * Each view is looked up once here, so the inflated layout must contain all seven ids.
     */
    public CategoryDetailViewHolder(View v) {
        cover = (QRImageView) v.findViewById(R.id.categrory_detail_bookcover);
        nameView = (TextView) v.findViewById(R.id.categrory_detail_bookname);
        chapterView = (TextView) v.findViewById(R.id.categrory_detail_chaptername);
        checkBox = (CheckBox) v.findViewById(R.id.categrory_detail_checkbox);
        typeView = (TextView) v.findViewById(R.id.categrory_book_type);
        tagView = (RoundTagView) v.findViewById(R.id.categrory_booktype_tag);
        privateTag = (ImageView) v.findViewById(R.id.categrory_private_tag);
    }
    
    private int titleHash = -1;
    
    public void setTitleHash(String title){
        titleHash = title.hashCode();
    }
    
    public void setName(String text) {
        nameView.setText(text);
    }

    public void setChapterText(String text) {
        chapterView.setText(text);
    }

    public void setChecked(boolean isChecked) {
        checkBox.setChecked(isChecked);
    }

    public void setCheckVisible(boolean isVisible) {
        // INVISIBLE rather than GONE keeps the checkbox's space, so the row layout does not shift
        // between display modes.
        checkBox.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
    }
    
    public void setPrivateTagVisible(int privateProperty){
        // Only a property of 0 shows the private marker, and every other value hides it and frees
        // its space.
        if(privateProperty == 0){
            privateTag.setVisibility(View.VISIBLE);
        }else{
            privateTag.setVisibility(View.GONE);
        }
    }
    
    

    /**
     * Shows a label over the default cover, taken from the text after the last dot and
     * upper-cased, so "novel.txt" gives "TXT" at 11dip. A null name, no dot or a trailing dot such
     * as "novel." shows the app name at 6dip instead.
     */
    public void setTypeText(String fileName) {
        String format = null;
        if (fileName != null) {
            int idx = fileName.lastIndexOf(".");
            if (idx != -1) {
                String str = fileName.substring(idx + 1, fileName.length());
                format = str;
            }
        }
        if (format != null && format.length() > 0) {
            typeView.setText(format.toUpperCase());
            typeView.setVisibility(View.VISIBLE);
            typeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
            cover.setImageResource(R.drawable.book_default_cover);

        } else {
            typeView.setVisibility(View.VISIBLE);
            cover.setImageResource(R.drawable.book_default_cover);
            typeView.setText(ReaderApplication.getApplicationImp().getString(R.string.app_name));
            typeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 6);
        }
    }
    
    public void setTagByType(int type) {
        // Types 9 and 8 each get their own tag image, and any other type hides the tag entirely.
        if (type == 9) {
            tagView.setImageResId(R.drawable.ic_common_comic_tag);
            tagView.setVisibility(View.VISIBLE);
        } else if (type == 8) {
            tagView.setImageResId(R.drawable.ic_commn_ting_tag);
            tagView.setVisibility(View.VISIBLE);
        } else {
            tagView.setVisibility(View.GONE);
        }
    }
    
    public void hideType() {
        typeView.setVisibility(View.GONE);
    }

}
