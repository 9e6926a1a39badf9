/*
 * A frame layout holding one inflated image view that shows a bitmap decoded from a raw resource.
 * setData decodes the resource and shows the result. releaseBitmap clears the image and recycles
 * the bitmap, so a caller that shows an item again must call setData again.
 */
package com.qq.reader.common.widget.viewpager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.qq.reader.R;
import com.qq.reader.statistics.hook.view.HookFrameLayout;

import java.io.IOException;
import java.io.InputStream;

public class ViewPagerItemView extends HookFrameLayout {
	ImageView imageView;
	BitmapFactory.Options decodeOptions;
	private Bitmap bitmap;

	public ViewPagerItemView(Context context) {
		super(context);
		initView();
	}

	public ViewPagerItemView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		initView();
	}

	private void initView() {
		imageView = (ImageView)LayoutInflater.from(getContext()).inflate(R.layout.help_view_pager_item, null);
		addView(imageView);
		
		decodeOptions = new BitmapFactory.Options();
		// RGB_565 stores two bytes per pixel with no alpha, half the memory of ARGB_8888.
		decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		// These two flags let older Android versions purge the decoded pixels and share the input.
		// Newer versions ignore them.
		decodeOptions.inPurgeable = true;
		decodeOptions.inInputShareable = true;
	}

	public void setData(int id) {
		InputStream inputStream = null;
		// Any exception from opening or decoding is swallowed. decodeStream itself returns null
		// for data it cannot decode, and then nothing is shown.
		try {
			inputStream = getContext().getResources().openRawResource(id);
			bitmap = BitmapFactory.decodeStream(inputStream, null, decodeOptions);
		} catch (Exception e) {
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException e2) {
			}
		}
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
	}

	public void releaseBitmap() {
		// The view is cleared before recycling, so it never draws a recycled bitmap.
		imageView.setImageBitmap(null);
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
			System.gc();
		}
	}
}
