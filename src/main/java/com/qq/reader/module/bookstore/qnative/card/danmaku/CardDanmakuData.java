/*
 * Holds the data for one card danmaku, with one of four background drawables picked at random when
 * it is created. The drawable's resource id, as a string, is the key of its bitmap in the image
 * pool. loadImages first swaps in the text from setText2 when there is any, then decodes the
 * background into the pool under that key.
 */
package com.qq.reader.module.bookstore.qnative.card.danmaku;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.qq.reader.R;
import com.qq.reader.view.votedialogfragment.danmaku.VoteDanmaku;

import java.util.Map;
import java.util.Random;

public class CardDanmakuData extends VoteDanmaku {

	private static Random random = new Random();

	private int[] backgroundIds = new int[]{R.drawable.card_danmaku_bg_a,
			R.drawable.card_danmaku_bg_b,
			R.drawable.card_danmaku_bg_c,
			R.drawable.card_danmaku_bg_d
	};

	/**
	 * Field initializers run in order, so the array is filled before this pick, and all instances
	 * share the static Random.
	 */
	private int backgroundId = backgroundIds[random.nextInt(backgroundIds.length)];

	private String text3;

	public CardDanmakuData() {


	}


	@Override
	public String getIconKey() {
		// The key changes whenever setBackgroundId or setRandom(1) changes the background, so it
		// should be set before loadImages.
		return String.valueOf(backgroundId);
	}

	@Override
	public void loadImages(Context context, Map<String, Bitmap> map) {
		if (!TextUtils.isEmpty(text3)) {
			setText(text3);
		}
		// Each call decodes afresh and overwrites any bitmap already held under this key.
		map.put(getIconKey(), BitmapFactory.decodeResource(context.getResources(), backgroundId));
	}

	public void setBackgroundId(int backgroundId) {
		this.backgroundId = backgroundId;
	}

	/**
	 * 1 picks the background anew at random from the card's own ones, in place of one set before.
	 */
	public void setRandom(int randomBackground) {
		if (randomBackground == 1) {
			backgroundId = backgroundIds[random.nextInt(backgroundIds.length)];
		}
	}

	/**
	 * 加载图片时若不为空，用作弹幕文本
	 *
	 * @param text 文本
	 */
	public void setText2(String text) {
		text3 = text;
	}
}
