/*
 * Book card showing a cover image at a given size, the book name on one or more lines, and one
 * child slot below it for another component. A data instance is built with size, image address,
 * name and line limit. The view-owning copy, made by reflection with default fields, finds its
 * views in bindViews and copies each of these values from the data instance in bindData.
 */
package com.qq.reader.view.component.book;

import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.view.component.Component;
import com.qq.reader.view.component.ContainerComponent;

public class BookCoverComponent extends ContainerComponent {

    /**
     * Cover size in pixels, written to the cover layout params; 0 in a reflectively made copy
     * until bindData copies the real size.
     */
    private int coverWidth;
    private int coverHeight;
    private String coverUrl;
    private String bookName;
    /**
     * One or less selects the single-line name view; a larger value selects the other name view
     * with this line limit.
     */
    private int maxLines;

    private ConstraintLayout coverLayout;
    private ImageView coverImage;
    private TextView nameOneLine;
    private TextView nameTwoLine;

    public BookCoverComponent() {
    }

    public BookCoverComponent(int coverWidth, int coverHeight, String coverUrl, String bookName, int maxLines) {
        this.coverUrl = coverUrl;
        this.bookName = bookName;
        this.maxLines = maxLines;
        this.coverWidth = coverWidth;
        this.coverHeight = coverHeight;
    }

    /**
     * The component shown in the slot below the cover (a line of text, say).
     */
    public void setBottomComponent(Component bottom) {
        // Appended as a child; with a single slot id, only the first child added is inflated into
        // the slot.
        addChild(bottom);
    }

    @Override
    protected int[] getSlotIds() {
        return new int[]{R.id.cl_book_bottom_slot};
    }

    @Override
    public int getLayoutId() {
        return R.layout.component_hor_slot_ver_book;
    }

    @Override
    public void bindViews() {
        super.bindViews();
        coverLayout = (ConstraintLayout) ViewHolderUtils.findCachedView(getContainer(), R.id.layout_book_cover_with_tag);
        ViewGroup.LayoutParams layoutParams = coverLayout.getLayoutParams();
        // In a fresh copy, width and height are still 0 here, so the cover starts at zero size
        // until bindData applies the data's size.
        layoutParams.width = coverWidth;
        layoutParams.height = coverHeight;
        coverLayout.setLayoutParams(layoutParams);
        coverImage = (ImageView) ViewHolderUtils.findCachedView(getContainer(), R.id.iv_book_cover);
        nameOneLine = (TextView) ViewHolderUtils.findCachedView(getContainer(), R.id.tv_book_name_one_line);
        nameTwoLine = (TextView) ViewHolderUtils.findCachedView(getContainer(), R.id.tv_book_name_two_line);
    }

    @Override
    public void bindData(Component component) {
        super.bindData(component);
        if (isSameType(component)) {
            BookCoverComponent newChild = (BookCoverComponent) component;
            // Layout is touched only when the size changes; e.g. a fresh 0x0 copy bound to 200x280
            // data sets both params and stores them, so later binds at the same size skip this
            // step.
            if (coverHeight != newChild.coverHeight || coverWidth != newChild.coverWidth) {
                ViewGroup.LayoutParams layoutParams = coverLayout.getLayoutParams();
                layoutParams.width = newChild.coverWidth;
                layoutParams.height = newChild.coverHeight;
                coverLayout.setLayoutParams(layoutParams);
                coverWidth = newChild.coverWidth;
                coverHeight = newChild.coverHeight;
            }
            // The image is requested on every bind, even when the address has not changed.
            ImageLoader.getInstance(getContainer().getContext()).displayImage(newChild.coverUrl, coverImage, ImageOptionsProvider.getInstance().getImageLoadingOptions());
            // Exactly one name view is visible: maxLines 0 or 1 shows the one-line view, while 3
            // shows the other, capped at three lines.
            if (newChild.maxLines <= 1) {
                nameTwoLine.setVisibility(View.GONE);
                nameOneLine.setVisibility(View.VISIBLE);
                nameOneLine.setText(newChild.bookName);
            } else {
                nameTwoLine.setVisibility(View.VISIBLE);
                nameOneLine.setVisibility(View.GONE);
                nameTwoLine.setMaxLines(newChild.maxLines);
                nameTwoLine.setText(newChild.bookName);
            }
        }
    }
}
