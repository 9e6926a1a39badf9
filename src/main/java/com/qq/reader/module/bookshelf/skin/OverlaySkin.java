/*
 * Layers optional colours from a BookshelfSkinManager.SkinConfig over a fallback Skin. Each getter
 * returns the config value when a config is set and the value is non-zero, otherwise the
 * fallback's, and the disabled sign colour always comes from the fallback. createSignDrawable
 * builds a rounded state-list background from the resulting colours and records them in view tags,
 * so an unchanged view keeps its current background. The header image URL is used only while its
 * end time lies in the future.
 */
package com.qq.reader.module.bookshelf.skin;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.StateSet;
import android.view.View;

import com.qq.reader.R;

public class OverlaySkin implements Skin {
    private Skin fallback;
    private BookshelfSkinManager.SkinConfig config;

    public OverlaySkin(Skin skin) {
        this.fallback = skin;
    }

    public void setFallback(Skin skin) {
        // Null is ignored, which keeps the previous fallback.
        if (skin != null) {
            this.fallback = skin;
        }
    }

    public void setConfig(BookshelfSkinManager.SkinConfig config) {
        // Null removes every override at once.
        this.config = config;
    }

    @Override
    public int getContentColorful() {
        // 0 serves as unset, so an exchangeColor of 0xFFFF0000 is returned as is while 0 defers to
        // the fallback.
        return config == null || config.exchangeColor == 0 ? fallback.getContentColorful() : config.exchangeColor;
    }

    @Override
    public int getContentNormal() {
        return config == null || config.unExchangeColor == 0 ? fallback.getContentNormal() : config.unExchangeColor;
    }

    @Override
    public int getIntroBiggestColor() {
        return config == null || config.biggestLimitColor == 0 ? fallback.getIntroBiggestColor() : config.biggestLimitColor;
    }

    @Override
    public int getIntroUnbiggestColor() {
        return config == null || config.unBiggestLimitColor == 0 ? fallback.getIntroUnbiggestColor() : config.unBiggestLimitColor;
    }

    @Override
    public int getTopIconTint() {
        return config == null || config.topIconColor == 0 ? fallback.getTopIconTint() : config.topIconColor;
    }

    @Override
    public int getSignNormal() {
        return config == null || config.normalColor == 0 ? fallback.getSignNormal() : config.normalColor;
    }

    @Override
    public int getSignPressed() {
        return config == null || config.clickColor == 0 ? fallback.getSignPressed(): config.clickColor;
    }

    @Override
    public int getSignUnenable() {
        // No config field covers this colour, so it always comes from the fallback.
        return fallback.getSignUnenable();
    }

    @Override
    public int getSignText() {
        return config == null || config.textColor == 0 ? fallback.getSignText() : config.textColor;
    }

    @Override
    public Drawable createSignDrawable(View view, float cornerRadius) {

        Drawable result;
        if (config == null) {
            result = fallback.createSignDrawable(view, cornerRadius);
        } else {
            // The tags hold the normal and pressed colours last applied to this view, set either
            // here or by DefaultSkin.
            Integer normal = (Integer) view.getTag(R.id.tag_normal_color);
            Integer pressed = (Integer) view.getTag(R.id.tag_pressed_color);
            int normalColor = getSignNormal();
            int pressedColor = getSignPressed();
            int unenableColor = getSignUnenable();
            // A missing tag or a colour that differs from the current ones forces a rebuild. Tags
            // of 0xFF00FF00 and 0xFF008800 against a new normal of 0xFF0000FF rebuild, while
            // identical colours reuse the background.
            boolean colorChanged =  (normal == null || pressed == null) || !(normal == normalColor && pressed == pressedColor);
            if (colorChanged) {
                StateListDrawable stateListDrawable = new StateListDrawable();
                result = stateListDrawable;
                GradientDrawable pressedShape = new GradientDrawable();
                pressedShape.setColor(pressedColor);
                pressedShape.setCornerRadius(cornerRadius);
                GradientDrawable unenableShape = new GradientDrawable();
                unenableShape.setColor(unenableColor);
                unenableShape.setCornerRadius(cornerRadius);
                GradientDrawable normalShape = new GradientDrawable();
                normalShape.setColor(normalColor);
                normalShape.setCornerRadius(cornerRadius);

                // StateListDrawable picks the first matching entry, so pressed wins over disabled
                // and the wild card must stay last as the catch-all.
                stateListDrawable.addState(new int[] {android.R.attr.state_pressed}, pressedShape);
                stateListDrawable.addState(new int[] {-android.R.attr.state_enabled}, unenableShape);
                stateListDrawable.addState(StateSet.WILD_CARD, normalShape);
                // Recording the applied colours lets the next call with the same colours skip
                // rebuilding.
                view.setTag(R.id.tag_normal_color , normalColor);
                view.setTag(R.id.tag_pressed_color , pressedColor);
            } else {
                // With no background yet there is nothing to reuse, so the fallback drawable is
                // used.
                result = view.getBackground() != null ? view.getBackground() : fallback.createSignDrawable(view, cornerRadius);
            }
        }
        return result;
    }

    @Override
    public String getHeadImgUrl() {
        // Falls back when there is no config, no URL, or the end time has passed, so an end time
        // of 0 always falls back.
        return config == null || TextUtils.isEmpty(config.headImgUrl) || config.headImgEndTime <= System.currentTimeMillis() ? fallback.getHeadImgUrl() : config.headImgUrl;
    }

}
