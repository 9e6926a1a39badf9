/*
 * Renders an advertisement in the space at a chapter's end, for pages of type 104. onPageBound
 * reads the AdvLine of the bound holder and picks one of three bindings: book recommendation, text
 * banner or image. It also records an exposure stat. Each binding decides which of the layout's
 * three areas is visible, and refreshColors later reads those visibilities to choose what to
 * recolor. The book binding keeps its parsed BookInfo across binds and runs an add-to-shelf flow,
 * which may go through login first; after a successful add the button becomes a details link.
 */
package com.qq.reader.module.readpage.readerui.layer;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.db.handle.MarkDbHandler;
import com.qq.reader.common.emotion.EmotionParser;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.login.LoginCallback2;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.qurl.JumpActivityParameter;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.web.js.JSAddToBookShelf;
import com.qq.reader.cservice.adv.AdvItem;
import com.qq.reader.module.readpage.business.bookinfo.BookInfo;
import com.qq.reader.module.readpage.readerui.layer.overlay.PageLayer;
import com.qq.reader.readengine.kernel.TextPage;
import com.qq.reader.readengine.kernel.PageLine;
import com.qq.reader.readengine.kernel.LineHolder;
import com.qq.reader.readengine.kernel.line.AdvLine;
import com.qq.reader.readengine.page.BasePageDrawer;
import com.qq.reader.readengine.theme.color.ReaderColors;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.QRImageView;
import com.qq.reader.view.RoundImageView;
import com.qq.reader.view.mask.MaskUtils;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ChapterEndAdvLayer extends PageLayer {

    private Context context;
    private TextView titleView;
    private QRImageView coverImage;
    private TextView bookNameView;
    private TextView authorNameView;
    private TextView leftIconView;
    private ImageView rightIconView;
    private TextView addShelfButton;
    private RoundImageView advImage;
    private View authorRecArea;
    private View advAreaView;
    /**
     * True once the bound book is known to be on the shelf; onAddShelfClick reads it to open
     * details instead of adding again, and only showDetailButton sets it true.
     */
    private boolean isAddedToShelf = false;
    /**
     * Book of the last book ad, reused while advBookInfo still equals that ad's bookInfo extra;
     * null until a parse gets past the JSON constructor.
     */
    private BookInfo advModel;
    /**
     * Raw bookInfo string that advModel was built from; bindBookAdv compares against it to decide
     * whether to parse again.
     */
    private String advBookInfo;
    private boolean isNightMode = AppConfig.ThemeConfig.nightMode;
    /**
     * Last colors received from setTextColor and setPageHeaderColor; 0 means none received yet,
     * and refreshColors leaves the matching views alone for a 0.
     */
    private int textColor = 0;
    private int headerColor = 0;

    /**
     * Inflates without a parent, so the layout params are set by hand: full width, height from
     * content. Views are looked up once here and reused by every bind, and the layer starts
     * hidden.
     */
    public ChapterEndAdvLayer(Context context) {
        this.context = context;
        pageView = LayoutInflater.from(this.context).inflate(
                R.layout.readerpage_adv_layer, null);
        pageView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        titleView = (TextView) pageView
                .findViewById(R.id.bookshelf_advheader_title);
        leftIconView = (TextView) pageView
                .findViewById(R.id.bookshelf_advheader_lefticon);
        advAreaView = pageView.findViewById(R.id.readerpage_adv_area);
        rightIconView = (ImageView) pageView
                .findViewById(R.id.bookshelf_advheader_righticon);
        authorRecArea = pageView.findViewById(R.id.author_rec_book);
        coverImage = (QRImageView) pageView
                .findViewById(R.id.cover_img);
        bookNameView = (TextView) pageView.findViewById(R.id.book_name);
        authorNameView = (TextView) pageView
                .findViewById(R.id.author_name);
        addShelfButton = (TextView) pageView.findViewById(R.id.add_shelf);
        advImage = (RoundImageView) pageView.findViewById(R.id.image_adv);
        // Rounds the image ad's corners by 2dp converted to pixels.
        advImage.setRadius(DisplayUtils.dp2px(2.0F));
        pageView.setVisibility(View.GONE);
    }

    @Override
    protected boolean acceptsPage(int pageType) {
        return pageType == 104;
    }

    /**
     * Top padding is the line's paragraph space plus the page's top margin, so the ad starts where
     * the line would; for example paraSpace 20 with a top margin of 60 pads 80px. A line that is
     * not an AdvLine, or an AdvLine without an ad, leaves the view as it was.
     */
    @Override
    protected void onPageBound(TextPage l, LineHolder s) {
        if (pageView != null) {
            PageLine line = s.getLine();
            float noteLineTextViewTop = line.getParaSpace();
            float top = noteLineTextViewTop
                    + BasePageDrawer.getMarginTop2();

            if (line instanceof AdvLine) {
                AdvItem adv = ((AdvLine) line).getAdv();
                // The chapter offset becomes the pdid value of every stat this layer sends; the
                // page index is only passed on to BookInfo parsing.
                final long itemId = ((AdvLine) line).getChapterOffset();
                final int pageIndex = ((AdvLine) line).getPageIndex();
                if (adv != null) {
                    // Exposure stat parameters; the click stats reuse the same keys, and only the
                    // shelf button changes uiname.
                    HashMap<String, String> map = new HashMap<>();
                    map.put("pn", "pn_chapterendpage");
                    map.put("pdid", String.valueOf(itemId));
                    map.put("cl", adv.getExtInfo("position"));
                    map.put("uiname", "jump");
                    map.put("dt", "aid");
                    map.put("did", String.valueOf(adv.getId()));
                    // Branches are tried in order, so showType 1 wins even when the type is "1",
                    // and the image form also needs the global imageAdvMode flag. An ad that
                    // matches none binds nothing and logs no exposure, though colors and padding
                    // are still updated.
                    if (adv.getShowType() == 1) {
                        bindBookAdv(adv, pageIndex, itemId);
                        RDM.stat("event_Z719", map, ReaderApplication.getApplicationImp());
                    } else if ("1".equals(adv.getType())) {
                        bindTextAdv(adv, itemId);
                        RDM.stat("event_Z719", map, ReaderApplication.getApplicationImp());
                    } else if (AppConfig.imageAdvMode == 1) {
                        bindImageAdv(adv, itemId);
                        RDM.stat("event_Z719", map, ReaderApplication.getApplicationImp());
                    }
                    // Runs after binding because refreshColors picks its branch from the
                    // visibilities just set.
                    refreshColors();
                    pageView.setPadding(BasePageDrawer.getMarginLeft2(), (int) top,
                            BasePageDrawer.getMarginRight(), 0);
                    pageView.requestLayout();
                }
            }
        }
    }

    /**
     * The book info is parsed again when the ad's book info changes, so each bind shows the book
     * of its own ad. If the JSON fails to parse, advModel stays null and only the other areas are
     * hidden.
     */
    private void bindBookAdv(final AdvItem adv, int pageIndex, final long itemId) {
        // Parses again when nothing is cached, which includes after a failed parse, or when the
        // bookInfo string differs; TextUtils.equals treats two nulls as equal.
        if (null == advModel || !TextUtils.equals(advBookInfo, adv.getExtInfo("bookInfo"))) {
            // Cleared first so that a parse failure on a new string cannot leave the previous ad's
            // book on screen.
            advModel = null;
            advBookInfo = adv.getExtInfo("bookInfo");
            try {
                JSONObject dataJson = new JSONObject(adv.getExtInfo("bookInfo"));
                advModel = new BookInfo();
                advModel.loadFromJson(dataJson, pageIndex, getHandler2());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (advModel != null) {
            bookNameView.setText(advModel.getBookName());
            authorNameView.setText(advModel.getAuthor());
            coverImage.setImageDrawable(advModel.getCover());
            String bookId = advModel.getBid();
            // An empty or "0" book id ends the bind here, before the shelf label, the listeners
            // and the visibility changes below are applied.
            if (TextUtils.isEmpty(advModel.getBid()) || "0".equals(bookId)) {
                return;
            }
            // A bookmark record for this id means the book is already on the shelf, so the button
            // goes straight to details mode.
            if (MarkDbHandler.getInstance().getMarkById(bookId) != null) {
                showDetailButton();
            } else {
                addShelfButton.setText("加入书架");
                isAddedToShelf = false;
            }
            // Listeners are replaced on every bind and capture this call's adv and itemId, so
            // clicks report the ad that was bound most recently.
            addShelfButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAddShelfClick();
                    HashMap<String, String> map = new HashMap<>();
                    map.put("pn", "pn_chapterendpage");
                    map.put("pdid", String.valueOf(itemId));
                    map.put("cl", adv.getExtInfo("position"));
                    // The label is read after onAddShelfClick has run, so it reflects whatever
                    // that call has set by then.
                    map.put("uiname", addShelfButton.getText().toString());
                    map.put("dt", "aid");
                    map.put("did", String.valueOf(adv.getId()));
                    RDM.stat("event_Z720", map, ReaderApplication.getApplicationImp());
                    StatProxy.onClick(v);
                }
            });

            authorRecArea.setVisibility(View.VISIBLE);
            authorRecArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // advModel is read at click time, not bind time, so the book opened is the one
                    // parsed most recently.
                    JumpUtil.goBookDetail(
                            getActivity(), "" + advModel.getBid(), (String) null, (Bundle) null,
                            (JumpActivityParameter) null);
                    HashMap<String, String> map = new HashMap<>();
                    map.put("pn", "pn_chapterendpage");
                    map.put("pdid", String.valueOf(itemId));
                    map.put("cl", adv.getExtInfo("position"));
                    map.put("uiname", "jump");
                    map.put("dt", "aid");
                    map.put("did", String.valueOf(adv.getId()));
                    RDM.stat("event_Z721", map, ReaderApplication.getApplicationImp());
                    StatProxy.onClick(v);
                }
            });
        }
        // The book form hides the text banner and the image; authorRecArea was shown above only
        // when a book with a usable id was parsed.
        advAreaView.setVisibility(View.GONE);
        advImage.setVisibility(View.GONE);
    }

    private void bindTextAdv(final AdvItem adv, long itemId) {
        String desc = adv.getTitle();
        titleView.setText(EmotionParser.parse(getActivity(), desc.trim(),
                titleView.getTextSize()));
        // Takes the reader's current text color now; refreshColors overrides it later if a
        // non-zero textColor has been received.
        titleView.setTextColor(ReaderColors.textColor);
        String leftStr = adv.getExtInfo("leftText");
        // An empty leftText keeps whatever label the view already had, possibly one from an
        // earlier ad.
        if (!TextUtils.isEmpty(leftStr)) {
            leftIconView.setText(leftStr);
        }
        final long finalItemId = itemId;
        advAreaView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action URL is opened only when URLCenter accepts it and an activity exists.
                // event_B151 is logged only if executing it does not throw, while event_Z721 below
                // is logged on every click.
                if (URLCenter.isMatchQURL(adv.getActionUrl())
                        && getActivity() != null) {
                    try {
                        URLCenter.excuteURL(getActivity(),
                                adv.getActionUrl());
                        RDM.stat("event_B151", null, ReaderApplication.getApplicationImp());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                HashMap<String, String> map = new HashMap<>();
                map.put("pn", "pn_chapterendpage");
                map.put("pdid", String.valueOf(finalItemId));
                map.put("cl", adv.getExtInfo("position"));
                map.put("uiname", "jump");
                map.put("dt", "aid");
                map.put("did", String.valueOf(adv.getId()));
                RDM.stat("event_Z721", map, ReaderApplication.getApplicationImp());
                StatProxy.onClick(v);
            }
        });
        advAreaView.setVisibility(View.VISIBLE);
        advImage.setVisibility(View.GONE);
        authorRecArea.setVisibility(View.GONE);
    }

    private void bindImageAdv(final AdvItem adv, final long itemId) {
        // Only the image area stays visible; the other two are hidden before any loading starts.
        advImage.setVisibility(View.VISIBLE);
        authorRecArea.setVisibility(View.GONE);
        advAreaView.setVisibility(View.GONE);
        advImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (URLCenter.isMatchQURL(adv.getActionUrl())
                        && getActivity() != null) {
                    try {
                        URLCenter.excuteURL(getActivity(),
                                adv.getActionUrl());
                        RDM.stat("event_B151", null, ReaderApplication.getApplicationImp());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                HashMap<String, String> map = new HashMap<>();
                map.put("pn", "pn_chapterendpage");
                map.put("pdid", String.valueOf(itemId));
                map.put("cl", adv.getExtInfo("position"));
                map.put("uiname", "jump");
                map.put("dt", "aid");
                map.put("did", String.valueOf(adv.getId()));
                RDM.stat("event_Z721", map, ReaderApplication.getApplicationImp());
                StatProxy.onClick(v);
            }
        });
        // With no image URL nothing is loaded, and advImage keeps whatever drawable it already
        // had.
        if (!TextUtils.isEmpty(adv.getImageUrl())) {
            ImageLoader.getInstance(getActivity())
                    .displayImage(adv.getImageUrl(), advImage,
                            ImageOptionsProvider.getInstance().getImageLoadingOptions(),
                            new RequestListener<String, GlideDrawable>() {

                                // Returning false leaves the failure to Glide's default handling.
                                @Override
                                public boolean onException(Exception e, String s,
                                                           Target<GlideDrawable> target,
                                                           boolean b) {
                                    return false;
                                }

                                // refreshLayout is requested when the image arrives; returning
                                // false still lets Glide put the drawable into the view.
                                @Override
                                public boolean onResourceReady(GlideDrawable resource,
                                                               String loadedFrom,
                                                               Target<GlideDrawable> target,
                                                               boolean b,
                                                               boolean isFirstResource) {
                                    refreshLayout();
                                    return false;
                                }
                            });
        }
    }

    /**
     * Acts as a details link once isAddedToShelf is true; otherwise it adds the book, logging in
     * first when needed. It dereferences advModel without a check and relies on it being set, as
     * it is when the button listener is attached.
     */
    private void onAddShelfClick() {
        if (isAddedToShelf) {
            JumpUtil.goBookDetail(getActivity(), "" + advModel.getBid(), (String) null, (Bundle) null,
                    (JumpActivityParameter) null);
        } else {
            if (LoginManager.isLoggedIn()) {
                addToShelf(advModel.getBid());
            } else {
                LoginCallback2 task = new LoginCallback2() {
                    @Override
                    public void onLoginResult(int resultCode) {
                        switch (resultCode) {
                            case 1:
                                addToShelf(advModel.getBid());
                                break;
                            default:
                                break;
                        }
                    }
                };
                ((ReaderBaseActivity) getActivity()).setLoginNextTask(task);
                ((ReaderBaseActivity) getActivity()).startLogin();
            }
        }
    }

    /**
     * Passes the fixed string "0" as the second argument. On success the button becomes the
     * details link and the layout is refreshed; on failure nothing changes, so the button still
     * offers to add.
     */
    private void addToShelf(String bid) {
        JSAddToBookShelf addShelfManager = new JSAddToBookShelf(getActivity());
        addShelfManager.addByIdWithCallBack(bid, "0",
                new JSAddToBookShelf.AddShelfCallback() {
                    @Override
                    public void onSuccess() {
                        showDetailButton();
                        refreshLayout();
                    }

                    @Override
                    public void onFailure() {

                    }
                });
    }

    /**
     * Label and flag change together, so the button text matches what onAddShelfClick will do
     * next.
     */
    private void showDetailButton() {
        addShelfButton.setText("详情");
        isAddedToShelf = true;
    }

    /**
     * Stores the mode and reapplies colors; the night filter itself is applied through MaskUtils
     * inside refreshColors.
     */
    @Override
    public void onModeChanged(boolean nightMode) {
        isNightMode = nightMode;
        refreshColors();
    }

    @Override
    public void setTextColor(int color) {
        textColor = color;
        refreshColors();
    }

    /**
     * A color of 0 keeps the previous arrow tint and headerColor, but colors are reapplied either
     * way.
     */
    @Override
    public void setPageHeaderColor(int color) {
        if (color != 0) {
            rightIconView.setImageDrawable(
                    DisplayUtils.tintDrawable(context.getResources().getDrawable(R.drawable.list_item_enter_icon),
                            ColorStateList.valueOf(color)));
            headerColor = color;
        }
        refreshColors();
    }

    /**
     * Only one branch applies, in this order: book area, then image, then text. The text branch
     * also skips a textColor of 0.
     */
    private void refreshColors() {
        // Example: with textColor 0 and a non-zero headerColor, a book ad keeps its default
        // book-name color while the author line is recolored.
        if (advModel != null
                && authorRecArea.getVisibility() == View.VISIBLE) {
            if (textColor != 0) {
                bookNameView.setTextColor(textColor);
            }
            if (headerColor != 0) {
                authorNameView.setTextColor(headerColor);
            }
            MaskUtils.applyNightFilter(coverImage);
        } else if (advImage.getVisibility() == View.VISIBLE) {
            MaskUtils.applyNightFilter(advImage);
        } else if (advAreaView.getVisibility() == View.VISIBLE && textColor != 0) {
            titleView.setTextColor(textColor);
        }
    }

}
