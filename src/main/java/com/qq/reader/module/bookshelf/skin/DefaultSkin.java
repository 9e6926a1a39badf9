/*
 * Supplies the bookshelf's built-in colours, read once from app resources when the object is
 * created and served from a SparseIntArray keyed 0 to 8. It is the fallback OverlaySkin consults
 * whenever no override is set. Its sign drawable is a fixed selector resource rather than one
 * built from colours.
 */
package com.qq.reader.module.bookshelf.skin;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;

public class DefaultSkin implements Skin {
    /**
     * Keys 0 to 8 map to content normal, content colorful, intro biggest, intro unbiggest, sign
     * normal, sign pressed, sign disabled, sign text and top icon tint, and get returns 0 for any
     * other key.
     */
    private SparseIntArray colors = new SparseIntArray();

    public DefaultSkin() {
        Resources res = ReaderApplication.getApplicationImp().getResources();
        colors.put(0, res.getColor(R.color.skin_set_bookshelf_reading_duration_content_normal_color));
        colors.put(1, res.getColor(R.color.skin_set_bookshelf_reading_duration_content_colorful_color));
        colors.put(2, res.getColor(R.color.skin_set_bookshelf_reading_duration_intro_biggest_color));
        colors.put(3, res.getColor(R.color.skin_set_bookshelf_reading_duration_intro_unbiggest_color));
        colors.put(4, res.getColor(R.color.skin_set_bookshelf_sign_normal_color));
        colors.put(5, res.getColor(R.color.skin_set_bookshelf_sign_pressed_color));
        colors.put(6, res.getColor(R.color.skin_set_bookshelf_sign_unenable_color));
        colors.put(7, res.getColor(R.color.skin_set_bookshelf_sign_text_color));
        colors.put(8, res.getColor(R.color.skin_set_bookshelf_topicon_tint_color));
    }

    @Override
    public int getContentColorful() {
        return colors.get(1);
    }

    @Override
    public int getContentNormal() {
        return colors.get(0);
    }

    @Override
    public int getIntroBiggestColor() {
        return colors.get(2);
    }

    @Override
    public int getIntroUnbiggestColor() {
        return colors.get(3);
    }

    @Override
    public int getTopIconTint() {
        return colors.get(8);
    }

    @Override
    public int getSignNormal() {
        return colors.get(4);
    }

    @Override
    public int getSignPressed() {
        return colors.get(5);
    }

    @Override
    public int getSignUnenable() {
        return colors.get(6);
    }

    @Override
    public int getSignText() {
        return colors.get(7);
    }

    @Override
    public Drawable createSignDrawable(View view, float cornerRadius) {
        // Tags the view with the default normal and pressed colours so OverlaySkin can later tell
        // whether its own colours differ. cornerRadius is not used here.
        Resources res = ReaderApplication.getApplicationImp().getResources();
        view.setTag(R.id.tag_normal_color, res.getColor(R.color.skin_set_bookshelf_sign_normal_color));
        view.setTag(R.id.tag_pressed_color, res.getColor(R.color.skin_set_bookshelf_sign_pressed_color));
        return res.getDrawable(R.drawable.selector_bookshelf_sign_drawable);
    }

    @Override
    public String getHeadImgUrl() {
        // An empty string means no header image.
        return "";
    }
}
