/*
 * Builds a full-screen, dimmed dialog that shows a book's name, author and card image. It uses the
 * login state and whether the card counts as held to choose between an add-to-shelf button and a
 * tip line. The constructor picks a landscape or portrait layout from the current screen size,
 * then sizes the window, looks up the views and binds the book, in that order, because binding
 * writes into the views that initViews finds. A touch on the root layout dismisses the dialog. A
 * click on the button or tip posts a message to the handler given through setHandler, then
 * dismisses the dialog.
 */
package com.qq.reader.module.kapai.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.db.handle.MarkDbHandler;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.module.readpage.business.kapai.model.KapaiTailInfo;
import com.qq.reader.readengine.model.IBook;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.BaseDialog;
import com.tencent.util.WeakReferenceHandler;

public class KapaiHeadPageDialog extends BaseDialog implements View.OnClickListener,View.OnTouchListener{
    private Context context;
    private ImageView headImage;
    private TextView bookNameText;
    private TextView authorText;
    private TextView addToShelfText;
    private TextView tipText;
    private TextView titleText;
    private WeakReferenceHandler handler;
    private RelativeLayout rootLayout;

    /**
     * The context is stored first because isLandscape reads its resources before any layout is
     * inflated.
     */
    public KapaiHeadPageDialog(Activity context, IBook book) {
        this.context = context;
        // If the inherited dialog already exists, only the context is kept and no views are set
        // up.
        if (mDialog != null){
            return;
        }

        this.setmStyleId(R.style.fullscreen_dim_dialog);
        if (isLandscape()) {//横屏
            this.initDialog(context, null, R.layout.readerpage_layer_head_4_kapai_land, 0, true);
        }else {
            this.initDialog(context, null, R.layout.readerpage_layer_head_4_kapai_prot, 0, true);
        }
        setupWindow();
        initViews();
        bindBook(book);
    }

    /**
     * Name and author are filled even when the book has no tail info. The image and the button and
     * tip state are set only when a card record exists; otherwise the layout's defaults stay.
     */
    private void bindBook(final IBook book){
        fillBookInfo(book);
        if (book == null || book.getBookTailInfo() == null){
            return;
        }
        final KapaiTailInfo kapaiTailInfo = book.getBookTailInfo().getKapaiInfo();
        if (kapaiTailInfo != null){
            // The image loads asynchronously, and the callbacks below set the head image
            // background later.
            ImageLoader.getInstance(ReaderApplication.getApplicationImp()).displayImage(kapaiTailInfo.getImageUrl(), new SimpleTarget() {
                @Override
                public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
                    // Only a Glide bitmap drawable is applied; any other resource type leaves the
                    // background unchanged.
                    if (resource instanceof GlideBitmapDrawable) {
                        headImage.setBackground((GlideBitmapDrawable) resource);
                    }
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    super.onLoadFailed(e, errorDrawable);
                    headImage.setBackgroundResource(R.drawable.readerpage_headpage_for_kapai_default);
                }
            });
            // Runs right after starting the image load, without waiting for it to finish.
            updateKapaiInfo(canShowKapai(book), kapaiTailInfo);
        }
    }

    /**
     * Empty or null text makes the tip INVISIBLE, so it still keeps its space in the layout.
     * Clickable tips get a right-arrow icon; non-clickable tips have their compound drawables
     * cleared.
     */
    private void updateTip(String tipInfo, boolean clickable) {
        if (tipText == null){
            return;
        }
        if (!TextUtils.isEmpty(tipInfo)) {
            tipText.setVisibility(View.VISIBLE);
            tipText.setText(tipInfo);
            // initViews has already attached a click listener, which makes the view clickable, so
            // passing false here is what turns clicks off.
            tipText.setClickable(clickable);
            if (clickable) {
                tipText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.headpage_for_kapai_arrow_right_black, 0);
            } else {
                tipText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        } else {
            tipText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The card counts as held if the tail info marks it obtained. Failing that, it counts as held
     * when the book has a nonzero net id and a mark record exists for that id as a string. For
     * example, a net id of 0 skips the database lookup and returns false.
     */
    private boolean canShowKapai(IBook book) {
        if (book == null) {
            return false;
        }
        boolean bookMailHasKapai = (book.getBookTailInfo() != null && book.getBookTailInfo().getKapaiInfo() != null &&
                book.getBookTailInfo().getKapaiInfo().isObtained());
        if (!bookMailHasKapai && book.getBookNetId() != 0 && MarkDbHandler.getInstance().getMarkByBookId(String.valueOf(book.getBookNetId())) != null){
            bookMailHasKapai = true;
        }
        return bookMailHasKapai;
    }

    /**
     * Uses the current display metrics; a square screen counts as portrait.
     */
    private boolean isLandscape() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;

        if (screenHeight < screenWidth) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Fills the screen with no decor padding and a 0.7 dim behind the dialog. If a
     * ClassCastException is thrown, it is logged and the remaining settings are not applied.
     */
    private void setupWindow(){
        try {
            mDialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
            android.view.WindowManager.LayoutParams wl = mDialog.getWindow().getAttributes();
            wl.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
            wl.height = android.view.WindowManager.LayoutParams.MATCH_PARENT;
            wl.horizontalMargin = 0;
            wl.verticalMargin = 0;
            wl.dimAmount=0.7f;
            mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            mDialog.getWindow().setAttributes(wl);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    private void initViews(){
        headImage = (ImageView)mDialog.findViewById(R.id.iv_kapai);
        bookNameText = (TextView)mDialog.findViewById(R.id.tv_book_name);
        authorText = (TextView)mDialog.findViewById(R.id.tv_author);
        addToShelfText = (TextView)mDialog.findViewById(R.id.tv_add_to_shelf);
        tipText = (TextView)mDialog.findViewById(R.id.tv_tip);
        titleText = (TextView)mDialog.findViewById(R.id.tv_title);
        rootLayout = (RelativeLayout) mDialog.findViewById(R.id.rl_headpage_for_kapai);

        bookNameText.getPaint().setFakeBoldText(true);
        rootLayout.setBackgroundResource(R.color.white);
        // The touch listener returns false, so the touch event still passes on after the dismiss.
        rootLayout.setOnTouchListener(this);
        addToShelfText.setOnClickListener(this);
        tipText.setOnClickListener(this);
    }

    /**
     * Without a handler, clicks still dismiss the dialog but post nothing.
     */
    public void setHandler(WeakReferenceHandler handler) {
        this.handler = handler;
    }

    private void fillBookInfo(IBook book){
        if (book != null){
            bookNameText.setText(book.getBookName());
            authorText.setText(book.getAuthor());
        }
    }

    /**
     * When logged out, the button is hidden and a clickable login tip is shown. When logged in and
     * the card is held, either by canShowKapai or by the tail's own flag, the button is hidden and
     * a clickable tip is shown. When logged in but the card is not held, the button is shown and
     * the tip is not clickable.
     */
    private void updateKapaiInfo(boolean collected, KapaiTailInfo tailInfo){
        if (LoginManager.isLoggedIn()) {
            if (collected || tailInfo.isObtained()){
                addToShelfText.setVisibility(View.GONE);
                if (tailInfo.getObtainedCount() > 0 && tailInfo.getTotalCount() > 0) {
                    // Used only when both counts are positive, for example 3 obtained out of 10.
                    // Otherwise the generic check-card text is shown.
                    updateTip(String.format(context.getResources().getString(R.string.headpage_for_kapai_num_of_kapai), tailInfo.getObtainedCount(), tailInfo.getTotalCount()), true);
                }else {
                    updateTip(context.getResources().getString(R.string.headpage_for_kapai_check_kapai), true);
                }
            }else {
                addToShelfText.setText(context.getResources().getString(R.string.bookinfo_add2bookshelf_ok));
                addToShelfText.setVisibility(View.VISIBLE);
                updateTip(context.getResources().getString(R.string.headpage_for_kapai_add_to_shelf_lottery), false);
            }
        }
        else{
            addToShelfText.setVisibility(View.GONE);
            updateTip(context.getResources().getString(R.string.headpage_for_kapai_need_login), true);
        }
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (view.getId()){
            case R.id.rl_headpage_for_kapai:
                if (mDialog != null && mDialog.isShowing()){
                    mDialog.dismiss();
                }
                break;
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_add_to_shelf:
                sendMessage(1263);
                break;
            case R.id.tv_tip:
                sendMessage(1264);
                break;
        }
        if (mDialog != null && mDialog.isShowing()){
            mDialog.dismiss();
        }
        StatProxy.onClick(view);
    }

    private void sendMessage(int what){
        if (handler != null){
            handler.sendEmptyMessage(what);
        }
    }
}
