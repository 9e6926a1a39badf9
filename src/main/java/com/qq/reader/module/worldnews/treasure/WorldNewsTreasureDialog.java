/*
 * Builds and fills a modal dialog for a world news treasure entry: the owner's name and avatar, an
 * icon, a count with a type-based suffix, an optional book restriction line and an optional boost
 * count. All work happens in the constructor from a WorldNewsTreasureData. The OK and close
 * buttons share one listener that dismisses the dialog and logs the click through StatProxy.
 */
package com.qq.reader.module.worldnews.treasure;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.charge.voucher.VoucherHelper;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.BaseDialog;

public class WorldNewsTreasureDialog extends BaseDialog {

    private TextView ownerName;
    private ImageView ownerAvatar;
    private ImageView treasureIcon;
    private ImageView bookIcon;
    private TextView treasureName;
    private TextView boostText;
    private TextView limitedInfo;


    public WorldNewsTreasureDialog(Activity act, WorldNewsTreasureData treasureData) {
        super();
        initDialog(act, null, R.layout.world_news_treasure_dialog_layout, 0, false);
        Window window = mDialog.getWindow();
        if (window != null) {
            // Dims the activity behind the dialog window.
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        ownerName = (TextView) findViewById(R.id.world_news_treasure_owner_name);
        ownerAvatar = (ImageView) findViewById(R.id.world_news_treasure_owner_avatar);
        ownerAvatar = (ImageView) findViewById(R.id.world_news_treasure_owner_avatar);
        treasureIcon = (ImageView) findViewById(R.id.world_news_treasure_icon);
        bookIcon = (ImageView) findViewById(R.id.world_news_book_icon);
        treasureName = (TextView) findViewById(R.id.world_news_treasure_name);
        boostText = (TextView) findViewById(R.id.world_news_treasure_boost);
        limitedInfo = (TextView) findViewById(R.id.world_news_treasure_limited_info);

        ownerName.setText(treasureData.getOwnerName());
        ImageLoader.getInstance(act).displayImage(treasureData.getOwnerAvatar(), ownerAvatar, ImageOptionsProvider.getInstance().getSmallAvatarOptions());

        // Two colors and the name view's current text size are passed to
        // VoucherHelper.buildColoredText, with the count text as the part to color separately.
        int num = treasureData.getCount();

        String suffix = "";
        int titleColor = act.getResources().getColor(R.color.text_color_c102);
        int limitedInfoColor = act.getResources().getColor(R.color.text_color_c301);
        int titleSize = (int) treasureName.getTextSize();
        int type = treasureData.getType();
        // Only types 0 and 1 pick an icon and a suffix. Any other type leaves both icons as the
        // layout sets them and the suffix empty, so a count of 3 reads "3 " with a trailing space.
        switch (type) {
            case 0:
                treasureIcon.setImageResource(R.drawable.sign_ticket_large);
                bookIcon.setVisibility(View.GONE);
                treasureIcon.setVisibility(View.VISIBLE);
                suffix = "书券";
                break;
            case 1:
                // A nonzero book id shows that book's cover from DisplayUtils.getBookCoverUrl;
                // otherwise a fixed drawable is shown and the cover view is hidden.
                if (treasureData.getBookId() != 0) {
                    String iconUrl = DisplayUtils.getBookCoverUrl(treasureData.getBookId());
                    ImageLoader.getInstance(act).displayImage(iconUrl, bookIcon, ImageOptionsProvider.getInstance().getImageLoadingOptions());
                    bookIcon.setVisibility(View.VISIBLE);
                    treasureIcon.setVisibility(View.GONE);
                } else {
                    treasureIcon.setImageResource(R.drawable.sign_deduction_large);
                    treasureIcon.setVisibility(View.VISIBLE);
                    bookIcon.setVisibility(View.GONE);
                }
                suffix = "抵扣券";
                break;
        }

        String nameStr = num + " " + suffix;

        treasureName.setText(VoucherHelper.buildColoredText(num + "", nameStr, titleSize, titleSize, titleColor, limitedInfoColor));

        String bookName = treasureData.getBookName();
        if (!TextUtils.isEmpty(bookName)) {
            // A name longer than five characters is cut to five plus "...". When it is wrapped in
            // 《》 the marks are removed first and put back, so 《ABCDEFG》 gives 《ABCDE...》, 《ABC》
            // stays the same, and ABCDEFG gives ABCDE....
            if (bookName.startsWith("《") && bookName.endsWith("》")) {
                bookName = bookName.substring(1, bookName.length() - 1);
                if (bookName.length() > 5) {
                    bookName = "《" + bookName.substring(0, 5) + "...》";
                } else {
                    bookName = "《" + bookName + "》";
                }
            } else {
                if (bookName.length() > 5) {
                    bookName = bookName.substring(0, 5) + "...";
                }
            }
            // The shortened name sits between two fixed strings and is also passed as the part to
            // color.
            String limitedText = "限" + bookName + "使用";
            int limitedTextSize = (int) limitedInfo.getTextSize();
            limitedInfo.setText(VoucherHelper.buildColoredText(bookName, limitedText, limitedTextSize, limitedTextSize, titleColor, limitedInfoColor));
            limitedInfo.setVisibility(View.VISIBLE);
        } else {
            limitedInfo.setVisibility(View.GONE);
        }

        int bisaNum = treasureData.getBoostCount();
        // Shown only for a positive count; a count of 2 yields the fixed prefix followed by 2.
        if (bisaNum > 0) {
            boostText.setVisibility(View.VISIBLE);
            boostText.setText("暴击X" + bisaNum);
        } else {
            boostText.setVisibility(View.GONE);
        }

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WorldNewsTreasureDialog.this.dismiss();
                StatProxy.onClick(view);
            }
        };

        findViewById(R.id.btn_ok).setOnClickListener(onClickListener);
        findViewById(R.id.close_btn).setOnClickListener(onClickListener);
        // Touches outside the dialog do not close it; the buttons above dismiss it.
        mDialog.setCanceledOnTouchOutside(false);
    }
}
