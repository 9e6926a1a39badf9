/*
 * Loads drawable resources into image views or view backgrounds through Glide, preferring a skin
 * file path when the skin engine supplies one. For each view it records which resource and which
 * kind of load was used, in a shared static map. After a skin change, restoreImage reads that
 * record and repeats the same load if the id is in the skin resource list.
 */
package com.qq.reader.common.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.plugin.SkinResources;
import com.tencent.theme.SkinEngine;

import java.util.Arrays;

/**
 * 加载图片的帮助类
 */

public class ImageLoadHelper {

	/**
	 * Keyed by view hashCode, so a later load for the same view overwrites the earlier entry.
	 */
	private static SparseArray<ViewTag> viewTags = new SparseArray<>();

	public static void loadImage(Context activity, ImageView imageView, int iconId) {
		loadImage(activity, imageView, iconId, true);
	}

	public static void loadImage(Context activity, ImageView imageView, int iconId, boolean applySkin) {
		if (imageView == null) {
			return;
		}
		// Resource id 0 clears the image and records no tag, so restoreImage will not reload this
		// view.
		if (iconId == 0) {
			imageView.setImageDrawable(null);
			return;
		}

		if (ImageView.ScaleType.FIT_XY == imageView.getScaleType()) {
			Logger.i("OOM", "fitXY forces Glide to read at full resolution, call centerCrop() or fitCenter() less  memory");
		}

		RequestManager glide = Glide.with(activity);

		ViewTag tag = new ViewTag();
		tag.resId = iconId;
		tag.type = ViewTag.IMAGE;
		// Recorded before the request starts, so restoreImage can repeat it even if this load
		// never completes.
		viewTags.put(imageView.hashCode(), tag);

		if (applySkin) {
			String filePath = getImagePath(iconId);
			// A null path means the skin has no file for this id, so loading falls through to the
			// bundled resource below.
			if (filePath != null) {
				glide.load(filePath).dontAnimate()
						.diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);
				return;
			}
		}

		glide.load(iconId).dontAnimate()
				.diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);
	}

	public static void loadBackground(Context activity, final View view, int iconId) {
		loadBackground(activity, view, iconId, true);
	}

	public static void loadBackground(Context activity, final View view, int iconId, boolean applySkin) {
		if (view == null) {
			return;
		}

		if (iconId == 0) {
			view.setBackgroundDrawable(null);
			return;
		}

		// Uses the application context rather than the passed one, so this request is not bound to
		// the caller's lifecycle.
		RequestManager glide = Glide.with(ReaderApplication.getApplicationImp());
		SimpleTarget<GlideDrawable> target =
				new SimpleTarget<GlideDrawable>() {
			@Override
			public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
				// setBackground exists only from API 16; older releases use the deprecated setter.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					view.setBackground(resource);
				} else {
					view.setBackgroundDrawable(resource);
				}
			}

		};

		ViewTag tag = new ViewTag();
		tag.resId = iconId;
		tag.type = ViewTag.BACKGROUND;
		viewTags.put(view.hashCode(), tag);

		if (applySkin) {
			String filePath = getImagePath(iconId);
			if (filePath != null) {
				glide.load(filePath).dontAnimate().into(target);
				return;
			}
		}

		glide.load(iconId).dontAnimate().into(target);
	}

	private static String getImagePath(int resID) {
		return SkinEngine.getInstances().getImageFilePath(resID);
	}

	/**
	 * 换肤后重新加载属于皮肤资源的图片
	 */
	public static void restoreImage(Activity activity, final View view) {
		if (view == null) {
			return;
		}
		int hashCode = view.hashCode();
		if (viewTags != null) {
			ViewTag tag = viewTags.get(hashCode);
			if (tag != null) {
				// binarySearch needs SkinResources.resIds sorted ascending; a non-negative result
				// means the id is a skin resource.
				if (Arrays.binarySearch(SkinResources.resIds, tag.resId) >= 0) {
					if (tag.type == ViewTag.BACKGROUND) {
						loadBackground(ReaderApplication.getApplicationImp(), view,
								tag.resId);
					} else if (tag.type == ViewTag.IMAGE) {
						// The cast relies on the IMAGE tag having been recorded by loadImage,
						// which only accepts an ImageView.
						loadImage(ReaderApplication.getApplicationImp(), (ImageView) view,
								tag.resId);
					}
				}
			}
		}
	}

	public static class ViewTag {
		public int type = BACKGROUND;
		public int resId;

		public static final int IMAGE = 0x2;
		public static final int BACKGROUND = 0x1;
	}
}
