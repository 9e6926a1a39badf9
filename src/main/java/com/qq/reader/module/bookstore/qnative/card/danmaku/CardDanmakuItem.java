/*
 * Renders one card danmaku. It inflates an item layout whose text view holds the item's text over
 * a nine-patch background taken from the image pool, measures it once, and keeps an offscreen
 * bitmap of that size. draw2 paints the view into the bitmap on its first call, then copies the
 * bitmap onto the canvas at the danmaku's current x and the track's top.
 */
package com.qq.reader.module.bookstore.qnative.card.danmaku;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.module.danmaku.engine.DanmakuContext;
import com.qq.reader.module.danmaku.model.DanmakuItem;
import com.qq.reader.module.danmaku.render.BaseDanmaku;
import com.qq.reader.view.votedialogfragment.danmaku.VoteDanmaku;

public class CardDanmakuItem extends BaseDanmaku {

	private Rect destRect = new Rect();
	private Rect srcRect = new Rect();
	private View itemView;
	private TextView textView;

	public CardDanmakuItem(DanmakuItem item, int speed, int viewportSize, DanmakuContext config) {
		super(item, speed, viewportSize, config);

		itemView = View.inflate(config.getContext(), R.layout.danmaku_card_item_layout, null);
		textView = (TextView)itemView.findViewById(R.id.txt);
		// Measured while it is being built, so bounds and the bitmap already exist before the
		// first draw.
		measure();
	}

	@Override
	protected void onBind(DanmakuItem item) {

	}

	@Override
	protected void onLayout(DanmakuItem item) {


	}

	@Override
	public void draw2(Canvas canvas, int top, int left, int right) {
		renderCache();
		if (bitmap == null || canvas == null) {
			return;
		}
		// Left comes from position[0] and top from the track, and the size equals srcRect, so the
		// bitmap is drawn unscaled; the left and right arguments are not used.
		destRect.set(position[0], top, position[0] + srcRect.width(), top + srcRect.height());
		canvas.drawBitmap(bitmap, srcRect, destRect, paint);
	}

	private void renderCache() {
		if (bitmap == null) {
			return;
		}
		// getAndSet lets the view be drawn into the cache only once until cacheReady is reset;
		// later frames reuse the bitmap.
		if (!cacheReady.getAndSet(true)) {
			final Canvas cacheCanvas = new Canvas(bitmap);
			// CLEAR wipes pixels left in a reused bitmap so that the transparent areas stay clear.
			cacheCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			itemView.draw(cacheCanvas);
		}
	}

	@Override
	public void measure() {
		// Does the work only while bounds is empty, so calls after the constructor do nothing
		// unless bounds is reset.
		if (bounds.isEmpty()) {
			textView.setText(item.getText());
			try {
				// Uses the pooled bitmap under the item's icon key as the nine-patch; a missing
				// key or an item that is not a VoteDanmaku throws, and the catch below lets the
				// text show without this background.
				NinePatch np = new NinePatch(config.getImagePool().get(((VoteDanmaku) getItem()).getIconKey()),
						config.getImagePool().get(((VoteDanmaku) getItem()).getIconKey()).getNinePatchChunk(), null);
				textView.setBackground(new NinePatchDrawable(config.getContext().getResources(), np));
			}catch (Exception e){
				e.printStackTrace();
			}

			DisplayMetrics displayMetrics = config.getContext().getResources().getDisplayMetrics();
			// UNSPECIFIED lets the layout take its natural size, with the screen size passed only
			// as a hint.
			int widthSpec = View.MeasureSpec.makeMeasureSpec(displayMetrics.widthPixels, View.MeasureSpec.UNSPECIFIED);
			int heightSpec = View.MeasureSpec.makeMeasureSpec(displayMetrics.heightPixels, View.MeasureSpec.UNSPECIFIED);
			itemView.measure(widthSpec, heightSpec);
			textView.layout(0, 0, itemView.getMeasuredWidth(), itemView.getMeasuredHeight());
			bounds.set(0, 0, itemView.getMeasuredWidth(), itemView.getMeasuredHeight());
			// A new ARGB_8888 bitmap, which keeps transparency, is made only when there is none or
			// the measured size has changed.
			if (bitmap == null || bitmap.getHeight() != bounds.height() || bitmap.getWidth() != bounds.width()) {
				bitmap = Bitmap.createBitmap((int) bounds.width(), (int) bounds.height(), Bitmap.Config.ARGB_8888);
			}

			// The source rectangle spans the whole cached bitmap from its origin.
			srcRect.set((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom);
		}
	}

}
