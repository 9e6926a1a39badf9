/*
 * Shows a chapter-end recommendation card for one book on page type 112. It inflates a
 * fixed-height card into a wrapper layout. On each layout pass it takes the book data from an
 * AuthorRecBookLine, binds the name, author and cover, and wires the button and card taps. The
 * button either adds the book to the shelf, going through login first when needed, or opens the
 * book's detail page. A shelf lookup at bind time or a successful add switches it to detail mode.
 * Taps and every bind send statistics events carrying the current and recommended book ids.
 */
package com.qq.reader.module.readpage.readerui.layer;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.db.handle.MarkDbHandler;
import com.qq.reader.common.login.LoginCallback2;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.qurl.JumpActivityParameter;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.web.js.JSAddToBookShelf;
import com.qq.reader.module.readpage.business.bookinfo.BookInfo;
import com.qq.reader.module.readpage.readerui.layer.overlay.PageLayer;
import com.qq.reader.readengine.kernel.TextPage;
import com.qq.reader.readengine.kernel.PageLine;
import com.qq.reader.readengine.kernel.LineHolder;
import com.qq.reader.readengine.kernel.line.AuthorRecBookLine;
import com.qq.reader.readengine.page.BasePageDrawer;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.QRImageView;

import java.util.HashMap;

/**
 * 通用章尾推荐
 *
 */
public class AuthorRecBookLayer extends PageLayer {

    /**
     * The wrapper wraps its content height, while the inflated card gets an explicit height from
     * the chapter-end line dimension, so the layer's height follows that dimension.
     */
    public AuthorRecBookLayer(Context context) {
        this.context = context;
        if (pageView == null) {
            pageView = new RelativeLayout(this.context);
            pageView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            contentView = LayoutInflater.from(context).inflate(
                    R.layout.author_rec_book_layout, null);
            ((ViewGroup) pageView).addView(contentView,
                    new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            (int)ReaderApplication.getApplicationImp().getResources().getDimension(R.dimen.readerpage_chapter_author_rec_book_line_height)));
            // Must run after addView, because the child views are looked up through the wrapper
            // rather than the inflated layout.
            initViews();
        }
    }

    public void onPageHide() {
    }

    public void onPageShow() {
    }

    /**
     * Three message codes are handled here and return true. Any other code goes to the parent
     * class, whose result is returned. refreshLayer, onPageShow and onPageHide have empty bodies
     * here, so those codes are consumed without further effect.
     */
    @Override
    public boolean handleLayerMessage(Message msg) {
        boolean handled = true;
        switch (msg.what) {
            case 1000513:
                refreshLayer();
                break;
            case 10000508:
                onPageShow();
                break;
            case 10000509:
                onPageHide();
                break;
            default:
                handled = super.handleLayerMessage(msg);
                break;
        }
        return handled;
    }

    public void refreshLayer() {

    }

    @Override
    protected boolean acceptsPage(int type) {
        // Only page type 112 is laid out by this layer.
        return type == 112;
    }

    @Override
    protected void applyPageLayout(TextPage page, LineHolder holder) {
        PageLine line = holder.getLine();
        // Top padding is the line's paragraph spacing plus the drawer's top margin, truncated to
        // int at setPadding. For example, spacing 12.5 and margin 40 give a padding of 52.
        float topMargin = line.getParaSpace()
                + BasePageDrawer.getMarginTop2();
        // Only AuthorRecBookLine lines carry chapter data. With other lines, authorRecData
        // and bookId keep their earlier values, so the previous book is bound again, or nothing is
        // bound if none was set yet.
        if (line instanceof AuthorRecBookLine) {
            authorRecData = ((AuthorRecBookLine) line).getChapter()
                    .getAuthorRecBookData();
            bookId = ((AuthorRecBookLine) line).getChapter().getBookId();
        }
        // Binding comes before applyTextColor, which does nothing while no book data is set.
        bindData();
        applyTextColor();
        pageView.setPadding(BasePageDrawer.getMarginLeft2(), (int) topMargin,
                BasePageDrawer.getMarginRight(), 0);
        // Forces a new layout pass so the changed padding and bound content take effect.
        pageView.requestLayout();
    }

    private void initViews() {
        // The wrapper starts as GONE, so it takes no space until its visibility is changed.
        pageView.setVisibility(View.GONE);
        coverImage = (QRImageView) pageView.findViewById(R.id.cover_img);
        bookNameView = (TextView) pageView.findViewById(R.id.book_name);
        authorNameView = (TextView) pageView.findViewById(R.id.author_name);
        addShelfButton = (TextView) pageView.findViewById(R.id.add_shelf);
    }

    /**
     * With no data, nothing is bound and earlier listeners stay in place. With an empty or "0"
     * bid, text and cover are set but listeners are not replaced and no impression event is sent.
     * Otherwise every call builds a new params map, replaces both listeners, and sends event_Z716,
     * so one impression is logged per layout pass.
     */
    private void bindData() {
        if (authorRecData == null)
            return;
        bookNameView.setText(authorRecData.getBookName());
        authorNameView.setText(authorRecData.getAuthor());
        coverImage.setImageDrawable(authorRecData.getCover());
        final String bid = authorRecData.getBid();
        if (TextUtils.isEmpty(bid) || "0".equals(bid)) {
            return;
        }
        // A book already on the shelf offers the detail page instead
        if (MarkDbHandler.getInstance().getMarkByBookId(bid) != null) {
            showDetailButton();
        } else {
            addShelfButton.setText("加入书架");
            // In add mode, a tap on the button adds the book instead of opening its detail page.
            bookDetailMode = false;
        }
        // Both listeners and the impression event share this map. Each tap overwrites "uiname"
        // before sending, so the map always holds the value from the last tap.
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("pn", "pn_chapterendpage");
        // bookId stays 0 until an AuthorRecBookLine has been seen.
        params.put("pdid", bookId + "");
        params.put("dt", "bid");
        params.put("did", bid + "");
        addShelfButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleAddToShelf();
                // The label is read after handleAddToShelf runs, so the event records whatever
                // text the button shows at that moment.
                params.put("uiname",addShelfButton.getText().toString());
                RDM.stat("event_Z718", params, ReaderApplication.getApplicationImp());
                StatProxy.onClick(v);
            }
        });
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The context must be an Activity for this cast to succeed.
                JumpUtil.goBookDetail((Activity) context, ""
                        + authorRecData.getBid(), (String) null, (Bundle) null, (JumpActivityParameter) null);
                params.put("uiname","jump");
                RDM.stat("event_Z717", params, ReaderApplication.getApplicationImp());
                StatProxy.onClick(v);
            }
        });
        params.put("uiname","jump");
        RDM.stat("event_Z716",params, ReaderApplication.getApplicationImp());
    }

    /**
     * In detail mode the tap opens the detail page. When logged in, the book is added directly.
     * Otherwise a login callback is registered before login starts. Only login state 1 leads to an
     * add; every other state does nothing. The context must be a ReaderBaseActivity.
     */
    private void handleAddToShelf() {
        if (bookDetailMode) {
            JumpUtil.goBookDetail((Activity) context, ""
                    + authorRecData.getBid(), (String) null, (Bundle) null, (JumpActivityParameter) null);
        } else {
            if (LoginManager.isLoggedIn()) {
                addToBookShelf(authorRecData.getBid());
            } else {
                // authorRecData is read when login finishes, not when the tap happens. If another
                // book was bound in between, that book is the one added.
                LoginCallback2 task = new LoginCallback2() {
                    @Override
                    public void onLoginResult(int state) {
                        switch (state) {
                            case 1: {
                                addToBookShelf(authorRecData.getBid());
                                break;
                            }
                            default:
                                break;
                        }
                    }
                };
                ((ReaderBaseActivity) context).setLoginNextTask(task);
                ((ReaderBaseActivity) context).startLogin();
            }
        }
    }

    /**
     * On success the button switches to "详情" and a redraw is requested so the page shows the
     * change. On failure the button keeps its add label.
     */
    private void addToBookShelf(String bid) {
        JSAddToBookShelf jsAddToBookShelf = new JSAddToBookShelf(context);
        jsAddToBookShelf.addByIdWithCallBack(bid, "0", new JSAddToBookShelf.AddShelfCallback() {
            @Override
            public void onSuccess() {
                showDetailButton();
                requestRedraw();
            }
            @Override
            public void onFailure() {
            }
        });
    }

    private boolean nightMode = AppConfig.ThemeConfig.nightMode;
    /**
     * Colour for the book name. It stays 0 until setTextColor is called, and it is reapplied on
     * every bind.
     */
    private int textColor = (int) 0;

    @Override
    public void onModeChanged(boolean nightMode) {
        this.nightMode = nightMode;
        applyTextColor();
    }

    @Override
    public void setTextColor(int color) {
        textColor = color;
        applyTextColor();
    }

    @Override
    public void setPageHeaderColor(int color) {
        // Colours the author name directly, with no check for bound data.
        authorNameView.setTextColor(color);
    }

    private void showDetailButton() {
        addShelfButton.setText("详情");
        bookDetailMode = true;
    }

    /**
     * Only the book name takes textColor, and nothing is changed while no book data is set.
     */
    private void applyTextColor() {
        if (authorRecData == null)
            return;
        bookNameView.setTextColor(textColor);
    }

    private QRImageView coverImage;
    private TextView bookNameView;
    private TextView authorNameView;
    private TextView addShelfButton;

    /**
     * authorRecData and bookId persist across layout passes, so lines of other types rebind the
     * last book.
     */
    private BookInfo authorRecData;

    private long bookId;
    /**
     * When true, the button opens the detail page. It is set by showDetailButton and cleared at
     * bind time for books not on the shelf.
     */
    private boolean bookDetailMode = false;

    private Context context;
    private View contentView;
}
