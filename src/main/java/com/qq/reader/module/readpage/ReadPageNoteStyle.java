/*
 * Supplies the icons, colors, sizes and margin used to draw note markers on a reading page, keyed
 * by an integer note type. Of the theme callbacks it receives, only the page header color is kept;
 * the others do nothing. That stored color, where it is non-zero, tints the note icon and
 * overrides most resource text colors, so `setPageHeaderColor` must run before lookups for them to
 * pick it up. Zero means no header color, and resource colors are used instead.
 */
package com.qq.reader.module.readpage;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.readengine.note.NoteStyleProvider;

public class ReadPageNoteStyle implements ReaderThemeView, NoteStyleProvider {
    /**
     * Header color from the theme, where zero means unset. It drives both the icon tint and the
     * text color choice below.
     */
    private int pageHeaderColor;

    @Override
    public void setTitleColor(int i) {
    }

    @Override
    public void setTextColor(int i) {
    }

    @Override
    public void setBackgroundColor(int i) {
    }

    @Override
    public void setBackgroundDrawable(Drawable drawable) {
    }

    @Override
    public void onModeChanged(boolean z) {
    }

    @Override
    public void setPageHeaderColor(int i) {
        // The only theme callback that stores state. It takes effect on the next icon or text
        // color lookup rather than redrawing anything itself.
        this.pageHeaderColor = i;
    }

    @Override
    public Drawable getNoteIconDrawable(Context context, int i) {
        Drawable drawable = null;
        // Defaults used by type 2, which changes neither: the "include mine" icon tinted with the
        // header color.
        int iconRes = R.drawable.read_page_note_others_include_mine;
        int tintColor = this.pageHeaderColor;
        switch (i) {
            case 1:
                iconRes = R.drawable.read_page_note_nothing;
                break;
            case 2:
                break;
            case 3:
                iconRes = R.drawable.read_page_note_others;
                break;
            case 4:
                // Type 4 keeps the default icon but tints it with the fixed note line color, so it
                // is tinted even when no header color is set.
                tintColor = context.getResources().getColor(R.color.note_line_color);
                break;
            case 5:
                iconRes = R.drawable.chapter_read_page_note_others;
                break;
            case 6:
                // Types 6 and 8 pick the same night or day icon, resolved from the global night
                // mode flag at call time.
                if (AppConfig.ThemeConfig.nightMode) {
                    iconRes = R.drawable.chapter_read_page_note_others_include_mine_night;
                    break;
                }
                iconRes = R.drawable.chapter_read_page_note_others_include_mine;
                break;
            case 7:
                iconRes = R.drawable.chapter_read_page_note_others;
                break;
            case 8:
                if (AppConfig.ThemeConfig.nightMode) {
                    iconRes = R.drawable.chapter_read_page_note_others_include_mine_night;
                    break;
                }
                iconRes = R.drawable.chapter_read_page_note_others_include_mine;
                break;
            case 9:
                iconRes = R.drawable.chapter_read_page_disnote_others;
                break;
            default:
                // Any unlisted type, including zero or negative values, falls back to the plain
                // "others" icon.
                iconRes = R.drawable.read_page_note_others;
                break;
        }
        // The icon is loaded through the application's resources, not the passed context; the
        // context is only used for the type 4 tint color.
        Drawable drawable2 = ReaderApplication.getApplicationImp().getResources().getDrawable(iconRes);
        drawable = drawable2;
        // A tint color of zero skips tinting, returning the icon as loaded. For example, type 1
        // with no header color set is untinted.
        if (tintColor != 0) {
            try {
                drawable = DisplayUtils.tintDrawable(drawable2, ColorStateList.valueOf(tintColor));
            } catch (Exception e) {
                e.printStackTrace();
                // tinting failed: fall back to the untinted icon
                return drawable2;
            }
        }
        return drawable;
    }

    @Override
    public int getNoteTextColor(Context context, int i) {
        boolean z;
        int color;
        // z records whether a header color is set. When it is, that color wins over the resource
        // color for every type except 2 and 4.
        if (this.pageHeaderColor != 0) {
            z = true;
        } else {
            z = false;
        }
        switch (i) {
            case 1:
                if (!z) {
                    color = context.getResources().getColor(R.color.text_color_c103);
                    break;
                } else {
                    return this.pageHeaderColor;
                }
            case 2:
                // Types 2 and 4 always use fixed resource colors, ignoring the header color.
                return context.getResources().getColor(R.color.text_color_c103);
            case 3:
                if (z) {
                    return this.pageHeaderColor;
                }
                return context.getResources().getColor(R.color.text_color_c103);
            case 4:
                return context.getResources().getColor(R.color.text_color_c206);
            case 5:
                if (z) {
                    return this.pageHeaderColor;
                }
                return context.getResources().getColor(R.color.text_color_c111);
            case 6:
                // With no header color, types 6 and 8 switch on night mode: type 6 at night gives
                // text_color_c304, by day text_color_c301.
                if (AppConfig.ThemeConfig.nightMode) {
                    if (z) {
                        return this.pageHeaderColor;
                    }
                    return context.getResources().getColor(R.color.text_color_c304);
                } else if (z) {
                    return this.pageHeaderColor;
                } else {
                    return context.getResources().getColor(R.color.text_color_c301);
                }
            case 7:
                if (z) {
                    return this.pageHeaderColor;
                }
                return context.getResources().getColor(R.color.text_color_c111);
            case 8:
                if (AppConfig.ThemeConfig.nightMode) {
                    if (z) {
                        return this.pageHeaderColor;
                    }
                    return context.getResources().getColor(R.color.text_color_c304);
                } else if (z) {
                    return this.pageHeaderColor;
                } else {
                    return context.getResources().getColor(R.color.text_color_c301);
                }
            default:
                if (z) {
                    color = this.pageHeaderColor;
                    break;
                } else {
                    return context.getResources().getColor(R.color.text_color_c103);
                }
        }
        return color;
    }

    @Override
    public float getNoteTextSize(Context context, int i) {
        // Types below 100 get 9dp text and all others 8dp; for example, type 5 gives 9dp and type
        // 120 gives 8dp.
        if (i < 100) {
            return (float) DisplayUtils.dp2px(9.0f);
        }
        return (float) DisplayUtils.dp2px(8.0f);
    }

    @Override
    public int getNoteMargin(Context context, int i) {
        // The margin is the same 3.5dp for every note type.
        return DisplayUtils.dp2px(3.5f);
    }

    @Override
    public int getTextSelectColor(Context context) {
        return context.getResources().getColor(R.color.readpage_text_select_color);
    }

    @Override
    public int getNoteLineColor(Context context) {
        return context.getResources().getColor(R.color.note_line_color);
    }
}
