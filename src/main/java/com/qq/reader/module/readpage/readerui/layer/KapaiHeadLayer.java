/*
 * Renders a header panel for layer type 114 that shows a book's kapai cover, name and author, an
 * add-to-shelf button and a tip line. onPageLoaded pulls the book and its KapaiInfo from a
 * HeadPage4KapaiLine. refreshData then loads the cover, binds the text, settles hasJoined and
 * picks which button and tip to show. Clicks and state changes go to the layer handler as message
 * codes through setViewVisibility, and message 1263 switches the panel to its joined state. Text
 * and header colours are stored on the layer and reapplied whenever the views are re-inflated for
 * a new orientation.
 */
package com.qq.reader.module.readpage.readerui.layer;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.db.handle.BookShelfHandle;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.module.kapai.handler.KapaiManager;
import com.qq.reader.module.readpage.business.booktail.kapai.KapaiInfo;
import com.qq.reader.module.readpage.readerui.layer.overlay.PageLayer;
import com.qq.reader.readengine.kernel.TextPage;
import com.qq.reader.readengine.kernel.PageLine;
import com.qq.reader.readengine.kernel.LineHolder;
import com.qq.reader.readengine.kernel.line.HeadPage4KapaiLine;
import com.qq.reader.readengine.model.IBook;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.mask.MaskUtils;

import java.util.HashMap;
import java.util.Map;

public class KapaiHeadLayer extends PageLayer implements View.OnClickListener {
    /**
     * Nothing in this class sets it back to false: checkJoined and message 1263 only set it. It
     * decides between the add-to-shelf prompt and the kapai count tip.
     */
    boolean hasJoined = false;
    private TextView addToShelfView;
    private KapaiInfo bookTailInfo;
    private TextView bookNameView;
    private TextView authorView;
    private Context context;
    /**
     * Holds the last bitmap cover that loadCover delivered; refresh reuses it so a re-inflated
     * layout shows the cover without waiting for a new load.
     */
    private Drawable defaultDrawable;
    private IBook book;
    /**
     * Zero means no text colour has been supplied yet; applyTextColor does nothing until
     * setTextColor stores a non-zero value.
     */
    private int textColor;
    private int headerColor;
    private ViewGroup rootView;
    // 1 for landscape, -1 otherwise
    private int orientation;

    private ImageView kapaiIcon;

    private TextView tipView;

    private TextView titleView;

    public KapaiHeadLayer(Context context) {
        this.context = context;
        pageView = new RelativeLayout(context);
        pageView.setVisibility(View.GONE);
        initLayout();
    }

    private void initLayout() {
        // orientation starts at 0, so the first call always reports a change and inflates. Later
        // calls re-inflate only when the screen switches sides; for example 1920x1080 gives 1 and
        // 1080x1920 gives -1.
        if (this.checkOrientationChanged()) {
            if (orientation == 1) {
                rootView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.readerpage_layer_head_4_kapai_land, null, false);
            } else {
                rootView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.readerpage_layer_head_4_kapai_prot, null, false);
            }
            ((ViewGroup) pageView).removeAllViews();
            ((ViewGroup) pageView).addView(rootView, new ViewGroup.LayoutParams(-1, -1));

            bindViews();
        }

    }

    private void bindViews() {
        kapaiIcon = (ImageView) rootView.findViewById(R.id.iv_kapai);
        bookNameView = (TextView) rootView.findViewById(R.id.tv_book_name);
        authorView = (TextView) rootView.findViewById(R.id.tv_author);
        addToShelfView = (TextView) rootView.findViewById(R.id.tv_add_to_shelf);
        tipView = (TextView) rootView.findViewById(R.id.tv_tip);
        titleView = (TextView) rootView.findViewById(R.id.tv_title);

        // Fake bold is set on every bind because each inflate creates a new name TextView.
        bookNameView.getPaint().setFakeBoldText(true);
        addToShelfView.setOnClickListener(this);
        tipView.setOnClickListener(this);
    }

    private boolean checkOrientationChanged() {
        int old = orientation;
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // A square screen, with equal sides, counts as portrait.
        if (height < width) {
            orientation = 1;
        } else {
            orientation = -1;
        }
        return old != orientation;
    }

    @Override
    public boolean handleLayerMessage(Message msg) {
        boolean result = true;
        switch (msg.what) {
            case 1000513:
                this.refresh();
                // After rebuilding, the layer posts 1249 to its handler.
                setViewVisibility(1249);
                break;
            case 1263:
                // 1263 is the same code onClick posts for the add-to-shelf view. Here it flips the
                // panel to the joined state and restyles the tip; with no break, the base class
                // then handles the message as well.
                hasJoined = true;
                updateKapaiText();
                applyTextColor();
                setViewVisibility(1249);
                // falls through so the base layer handles the message as well
            default:
                result = super.handleLayerMessage(msg);
                break;
        }

        return result;
    }

    public void refresh() {
        // initLayout may replace every view, so colours and the cached cover are reapplied to the
        // current views before refreshData fills in the book data.
        initLayout();
        applyTextColor();
        applyHeaderColor();
        setCoverImage(defaultDrawable);
        refreshData();
    }

    private void setCoverImage(Drawable drawable) {
        // With no cached cover (null), the bundled default image is used.
        if (drawable == null) {
            kapaiIcon.setImageResource(R.drawable.readerpage_headpage_for_kapai_default);
        } else {
            kapaiIcon.setImageDrawable(drawable);
        }
    }

    @Override
    protected boolean acceptsPage(int layerType) {
        return layerType == 114;
    }

    @Override
    protected void onPageLoaded(TextPage page, LineHolder holder) {
        // Attaches and shows the layer for every page it accepts. Only HeadPage4KapaiLine lines
        // load the book.
        page.setLayerAttached(true);
        page.setLayerVisible(true);
        PageLine pageLine = holder.getLine();
        if (pageLine instanceof HeadPage4KapaiLine) {
            book = ((HeadPage4KapaiLine) pageLine).getBook();
            // KapaiInfo is read only when the book carries book-tail info; otherwise bookTailInfo
            // keeps whatever value it held before.
            if (book != null && book.getBookTailInfo() != null) {
                bookTailInfo = book.getBookTailInfo().getKapaiInfo();
                // Each head-page load that has book-tail info disables KapaiManager's tip and
                // reports event_B416 with the book's net id.
                KapaiManager.getInstance().disableTip();
                Map<String, String> statMap = new HashMap<>();
                statMap.put("bid", String.valueOf(book.getBookNetId()));
                RDM.stat("event_B416", statMap, ReaderApplication.getApplicationImp());
            }
            refreshData();
            setViewVisibility(1249);
        }
        super.onPageLoaded(page, holder);
    }

    private void loadCover() {
        ImageLoader.getInstance(ReaderApplication.getApplicationImp()).displayImage(bookTailInfo.getImageUrl(), new SimpleTarget() {
            @Override
            public void onResourceReady(Object resource, GlideAnimation transition) {
                // Only a GlideBitmapDrawable result is cached and shown with the mask; other
                // resource types leave the icon as it was.
                if (resource instanceof GlideBitmapDrawable) {
                    defaultDrawable = (GlideBitmapDrawable) resource;
                    kapaiIcon.setImageDrawable(defaultDrawable);
                    MaskUtils.applyMask(kapaiIcon);
                }
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                super.onLoadFailed(e, errorDrawable);
                // A failed load shows the bundled default icon but keeps any cached
                // defaultDrawable.
                kapaiIcon.setImageResource(R.drawable.readerpage_headpage_for_kapai_default);
            }

        });
    }

    private void refreshData() {
        // Without KapaiInfo nothing is bound. The order matters, because checkJoined must settle
        // hasJoined before updateKapaiText chooses what to show.
        if (bookTailInfo != null) {
            loadCover();
            bindBookInfo();
            checkJoined();
            updateKapaiText();
        }

    }

    private void setTipText(String text, boolean canClick) {
        // Null or empty text hides the tip with INVISIBLE, which keeps its space in the layout.
        if (!TextUtils.isEmpty(text)) {
            tipView.setVisibility(View.VISIBLE);
            tipView.setText(text);
            setTipStyle(canClick);
            tipView.setClickable(canClick);
        } else {
            tipView.setVisibility(View.INVISIBLE);
        }
    }

    private void setTipStyle(boolean canClick) {
        // Clickable tips use the text colour and a right arrow tinted to match; non-clickable tips
        // use the header colour and no arrow.
        if (canClick) {
            tipView.setTextColor(textColor);
            Drawable d = context.getResources().getDrawable(R.drawable.headpage_for_kapai_arrow_right_black);
            ColorStateList colorStateList = ColorStateList.valueOf(textColor);
            d = tintDrawable(d, colorStateList);
            tipView.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
        } else {
            tipView.setTextColor(headerColor);
            tipView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    private void updateKapaiText() {
        // There are four outcomes. Logged out shows only a clickable login tip. Logged in without
        // KapaiInfo hides both views. Joined shows a clickable count or check tip. Not joined
        // shows the add-to-shelf button with a non-clickable lottery tip.
        if (LoginManager.isLoggedIn()) {
            if (bookTailInfo != null) {
                if (hasJoined) {
                    addToShelfView.setVisibility(View.GONE);
                    tipView.setVisibility(View.VISIBLE);
                    // The count form needs both counts to be positive; for example 3 of 10 fills
                    // the format string with 3 and 10, while 0 collected falls back to the plain
                    // check text.
                    if (bookTailInfo.getCollectedCount() > 0 && bookTailInfo.getTotalCount() > 0) {
                        String strCount = String.format(context.getResources().getString(R.string.headpage_for_kapai_num_of_kapai), bookTailInfo.getCollectedCount(), bookTailInfo.getTotalCount());
                        setTipText(strCount, true);
                    } else {
                        String noCount = context.getResources().getString(R.string.headpage_for_kapai_check_kapai);
                        setTipText(noCount, true);
                    }
                } else {
                    addToShelfView.setText(context.getResources().getString(R.string.bookinfo_add2bookshelf_ok));
                    setTipText(context.getResources().getString(R.string.headpage_for_kapai_add_to_shelf_lottery), false);
                    addToShelfView.setVisibility(View.VISIBLE);
                    tipView.setVisibility(View.VISIBLE);
                }
            } else {
                addToShelfView.setVisibility(View.GONE);
                tipView.setVisibility(View.GONE);
            }
        } else {
            addToShelfView.setVisibility(View.GONE);
            tipView.setVisibility(View.VISIBLE);
            setTipText(context.getResources().getString(R.string.headpage_for_kapai_need_login), true);
        }

    }

    private void checkJoined() {
        // An earlier true is never revisited. Otherwise the KapaiInfo added-to-shelf flag wins,
        // and only then is the shelf searched by net id, which is skipped when the id is 0.
        if (!hasJoined) {
            if (bookTailInfo != null && bookTailInfo.isAddedToShelf()) {
                hasJoined = true;
            } else if (book != null) {
                if (book.getBookNetId() != 0) {
                    if (BookShelfHandle.getInstance().findBook(String.valueOf(book.getBookNetId())) != null) {
                        hasJoined = true;
                    }
                }
            }
        }
    }

    private void bindBookInfo() {
        if (book != null) {
            bookNameView.setText(book.getBookName());
            authorView.setText(book.getAuthor());
        }
    }

    @Override
    public void onClick(View view) {
        Map<String, String> statMap = new HashMap<>();
        // The stat map reads book before the clicked view is identified, so a click depends on
        // onPageLoaded having set book.
        statMap.put("bid", String.valueOf(book.getBookNetId()));
        switch (view.getId()) {
            case R.id.tv_add_to_shelf:
                RDM.stat("event_B417", statMap, ReaderApplication.getApplicationImp());
                // The add-to-shelf click only reports event_B417 and posts 1263; the layer's own
                // joined state changes only when 1263 reaches handleLayerMessage.
                setViewVisibility(1263);
                break;
            case R.id.tv_tip:
                // The tip click always posts 1264, but event_B418 is reported only for logged-in
                // users.
                if (LoginManager.isLoggedIn()) {
                    RDM.stat("event_B418", statMap, ReaderApplication.getApplicationImp());
                }
                setViewVisibility(1264);
                break;
            default:
                break;
        }
        StatProxy.onClick(view);
    }

    private void setViewVisibility(int visibility) {
        Handler h = getLayerHandler();
        // With no layer handler attached, the code is dropped silently.
        if (h != null) {
            h.sendEmptyMessage(visibility);
        }
    }

    @Override
    public void setTextColor(int textColor) {
        this.textColor = textColor;
        applyTextColor();
    }

    private void applyTextColor() {
        // Zero is treated as unset. The add-to-shelf background is multiplied by the colour and
        // drawn at alpha 15 of 255.
        if (textColor != 0) {
            bookNameView.setTextColor(textColor);
            addToShelfView.setTextColor(textColor);
            addToShelfView.getBackground().setColorFilter(textColor, PorterDuff.Mode.MULTIPLY);
            addToShelfView.getBackground().mutate().setAlpha(15);
            titleView.setTextColor(textColor);
            // Tip styling follows updateKapaiText: logged out or joined means a clickable tip, and
            // the not-joined case is left to applyHeaderColor.
            if (!LoginManager.isLoggedIn()) {
                setTipStyle(true);
                return;
            }

            if (hasJoined) {
                setTipStyle(true);
            }
        }

    }


    @Override
    public void setPageHeaderColor(int headerColor) {
        this.headerColor = headerColor;
        applyHeaderColor();
    }

    private void applyHeaderColor() {
        if (headerColor != 0) {
            authorView.setTextColor(headerColor);
            // Only the logged-in, not-joined tip is non-clickable, so only that tip takes the
            // header colour here.
            if (LoginManager.isLoggedIn() && !hasJoined) {
                setTipStyle(false);
            }
        }

    }

    @Override
    public void onModeChanged(boolean nightMode) {
        // Switching night mode only reapplies the mask to the cover icon.
        MaskUtils.applyMask(kapaiIcon);
    }
}
