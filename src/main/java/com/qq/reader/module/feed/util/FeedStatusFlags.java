/*
 * Builds a bit set of book status flags from a book's JSON (finished, discount, month-free,
 * complete-free, limited-free). From that set it then picks a single corner drawable or text id to
 * show. Callers pass one of the mask fields as themeMask, and flags outside the mask are dropped
 * before the choice is made. The choice goes by a fixed priority: complete-free, then month-free,
 * discount and finished, with limited-free last and only for text.
 */
package com.qq.reader.module.feed.util;

import android.view.View;
import android.widget.ImageView;

import com.qq.reader.R;

import org.json.JSONObject;

public class FeedStatusFlags {
	public static final int BIT_FINISH = 1;// 完本
	public static final int BIT_DISCOUNT = 2;// 限时折扣
	public static final int BIT_MONTH_FREE = 4;// 包月
	public static final int BIT_COMPLETE_FREE = 8;// 完本免费
	public static final int BIT_LIMITFREE = 16;// 限免

	/**
	 * 1|2|4|8|16 = 31.
	 */
	public static int allFlags = BIT_FINISH | BIT_DISCOUNT
			| BIT_MONTH_FREE | BIT_COMPLETE_FREE | BIT_LIMITFREE;
	public static int noFlags = 0;
	// 自己去掉其中几个掩码
	public static int maskWithoutFinish = allFlags
			& (~(BIT_FINISH));

	public static int maskWithoutFree = allFlags & (~BIT_MONTH_FREE);

	/**
	 * 31 with bits 4 and 1 cleared gives 26.
	 */
	public static int maskWithoutFreeFinish = allFlags & (~BIT_MONTH_FREE)
			& ~(BIT_FINISH);

	public static int maskWithoutMonthly = allFlags & (~BIT_COMPLETE_FREE);

	public static int maskMonthFreeOnly = BIT_MONTH_FREE;

	// the cover tags a card shows: all, or (publish pages) all but the month-free one
	public static int COVER_TYPE_DEFAULT = allFlags;
	public static int COVER_TYPE_ALTERNATE = maskWithoutFree;

	// 按类型去掉标记中对应的位，99 去掉全部
	public static int removeFlag(int flags, int type) {
		// Type codes do not follow the bit order: 0 clears complete-free, 1 month-free, 2
		// finished, 3 discount, 4 limited-free, and 99 clears all five. Unknown types return flags
		// unchanged. Example: removeFlag(13, 0) gives 13 & ~8 = 5.
		switch (type) {
		case 0:
			flags &= ~BIT_COMPLETE_FREE;
			break;
		case 1:
			flags &= ~BIT_MONTH_FREE;
			break;
		case 2:
			flags &= ~BIT_FINISH;
			break;
		case 3:
			flags &= ~BIT_DISCOUNT;
			break;
		case 4:
			flags &= ~BIT_LIMITFREE;
			break;
		case 99:
			flags &= ~allFlags;
			break;
		default:
			break;
		}
		return flags;
	}

	public static int parseFlags(JSONObject book) {
		int flags = 0;
		if (book != null) {
			int free = book.optInt("free");
			int finished = book.optInt("finished");
			boolean isFree = book.optInt("form") == 1
					|| book.optInt("auth") == 5;// 免费的数据中有两种标记
			// 这里，支付作品的会作为打折进行处理
			final boolean isDiscount = book.optBoolean("needOpenOnePrice")
					|| book.optInt("tjtag") == 1;
			// The finished bit is set only when finished is 1 and the book is not free by form or
			// auth.
			finished = (finished == 1 && !isFree) ? BIT_FINISH : 0;// 需要吧免费的排除在外
			int free_finish = finished | (isDiscount ? BIT_DISCOUNT : 0);
			flags = free_finish;
			// A free value of 2 and allowMonthlyPay of 1 each set the month-free bit. Example:
			// free=1, finished=1, form=0, auth=0, tjtag=1 gives 1|2|8 = 11.
			if (free == 1) {
				flags = flags | BIT_COMPLETE_FREE;
			} else if (free == 2) {
				flags = flags | BIT_MONTH_FREE;
			}
			if (book.optInt("allowMonthlyPay") == 1) {
				flags = flags | BIT_MONTH_FREE;
			}
			// parse for 限免
			int isLimitFree = book.optInt("limitFree");
			if (isLimitFree == 1) {
				flags = flags | BIT_LIMITFREE;
			}
		}
		return flags;
	}

	private static int getStatusDrawable(int flags, int themeMask) {
		// Masking first means a hidden flag cannot win the priority. A set holding only
		// limited-free maps to 0 here, because no drawable branch handles it.
		flags = flags & themeMask;
		int imageId = 0;
		if (hasFlag(flags, FeedStatusFlags.BIT_COMPLETE_FREE)) {
			imageId = R.drawable.detail_status_bg_free;
		} else if (hasFlag(flags, FeedStatusFlags.BIT_MONTH_FREE)) {
			imageId = R.drawable.detail_status_bg_month_free;
		} else if (hasFlag(flags, FeedStatusFlags.BIT_DISCOUNT)) {
			imageId = R.drawable.detail_status_bg_discount;
		} else if (hasFlag(flags, FeedStatusFlags.BIT_FINISH)) {
			imageId = R.drawable.feed_corner_mark_finish;
		}
		return imageId;
	}

	public static int getStatusTextId(int flags, int themeMask) {
		flags = flags & themeMask;
		int textId = 0;
		// Same priority as the drawable, plus a last branch for limited-free. Returns 0 when no
		// bit survives the mask.
		if (hasFlag(flags, BIT_COMPLETE_FREE)) {
			textId = 10;
		} else if (hasFlag(flags, BIT_MONTH_FREE)) {
			textId = 14;
		} else if (hasFlag(flags, BIT_DISCOUNT)) {
			textId = 11;
		} else if (hasFlag(flags, BIT_FINISH)) {
			textId = 13;
		} else if (hasFlag(flags, BIT_LIMITFREE)) {
			textId = 12;
		}
		return textId;
	}

	public static void applyStatusView(ImageView statusView, int flags,
			int themeMask) {
		if (statusView == null) {
			return;
		} else if (flags == 0) {
			statusView.setVisibility(View.GONE);
		} else {
			int imageId = getStatusDrawable(flags, themeMask);
			if (imageId != 0) {
				statusView.setVisibility(View.VISIBLE);
				statusView.setImageResource(imageId);
			} else {
				statusView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * True if any bit of theFlag is set in flags.
	 */
	private static boolean hasFlag(int flags, int theFlag) {
		return (flags & theFlag) != 0;
	}
}
