package com.qq.reader.module.bookshelf.skin;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * The bookshelf's look: the colours of its reading-time text, sign-in button and top icons, the
 * sign-in button's drawable and the header image.
 */
public interface Skin {
    int getContentColorful();

    int getContentNormal();

    int getIntroBiggestColor();

    int getIntroUnbiggestColor();

    int getTopIconTint();

    int getSignNormal();

    int getSignPressed();

    int getSignUnenable();

    int getSignText();

    Drawable createSignDrawable(View view, float cornerRadius);

    String getHeadImgUrl();
}
