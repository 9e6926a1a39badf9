/*
 * Implements the paint context the EPUB renderer draws through. It holds the page geometry and
 * several Paint objects, turns CSS font settings into a Typeface on the text paint, measures and
 * draws strings, and sizes, scales and draws images onto a supplied Canvas. setFontInternal must
 * run before text is measured, because it sets the text paint's typeface and size and recomputes
 * the CJK character width that getStringWidth returns for single wide characters. Image width,
 * height and drawing each parse the element's CSS width and height in a similar way and cache
 * pixel sizes on the ImageElement, so later calls skip parsing. Typefaces are cached per name and
 * style slot in an instance map, and by path or name in a static map shared by every instance.
 */
package format.epub.paint;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.EmbossMaskFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;

import com.qq.reader.readengine.ReadEngine;
import com.qq.reader.readengine.layout2.CharClassifier;
import com.qq.reader.readengine.layout2.DisplayUtils;
import com.qq.reader.readengine.layout.TextMetrics;
import com.ixlefen.imageres.ResourceIds;

import format.epub.common.css.parser.CssParser;
import format.epub.common.text.model.LayoutMetrics;
import format.epub.common.text.model.LengthConverter;
import format.epub.common.utils.ColorUtils;
import format.epub.common.utils.StyleColor;
import format.epub.common.utils.FontUtils;
import format.epub.image.CachedBitmap;
import format.epub.view.ImageElement;
import format.epub.view.StyleNode;
import format.epub.view.style.InlineStyleNode;
import format.epub.view.style.StyleEntry;

import java.io.File;
import java.nio.CharBuffer;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unused")
public final class EpubPaintContext extends ZLPaintContext {
	private final Paint textPaint = new Paint();
	private final Paint fillPaint = new Paint();
	private final Paint bitmapPaint = new Paint();
	private final Paint strokePaint = new Paint();
	/**
	 * Shared by all instances and not emptied by clearFontCache; keyed by font file path, or by
	 * name plus "#" plus the style index for system typefaces created by name.
	 */
	private static Map<String, Typeface> typefaceCache = new HashMap();
	/**
	 * Font family name to a four-slot Typeface array indexed by style (bold adds 1, italic adds
	 * 2); emptied by clearFontCache.
	 */
	private HashMap<String, Typeface[]> typefaceArraysByName = new HashMap();
	private Xfermode darkenMode = new PorterDuffXfermode(PorterDuff.Mode.DARKEN);
	/**
	 * Reused across getStringWidth calls and replaced only when a longer run arrives, so measuring
	 * a run does not allocate every time.
	 */
	private CharBuffer charBuffer = null;
	/**
	 * Loaded on the first bordered image and kept for later ones.
	 */
	private Drawable borderDrawable;
	private Context context;

	/**
	 * contentWidth starts as the width argument minus reservedHeight, as setMargins also subtracts
	 * it; e.g. width 1080 and reservedHeight 40 give 1040. height becomes contentHeight unchanged.
	 */
	public EpubPaintContext(Context c, int width, int height, int reservedHeight, int screenWidth, int screenHeight,
			int leftMargin, int rightMargin) {
		context = c;
		this.contentWidth = width - reservedHeight;
		this.contentHeight = height;
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		this.reservedHeight = reservedHeight;
		this.leftMargin = leftMargin;
		this.rightMargin = rightMargin;
		// These flags stay in place across setFontInternal, which changes only typeface, size,
		// decoration and shadow.
		this.textPaint.setLinearText(false);
		this.textPaint.setAntiAlias(true);
		this.textPaint.setSubpixelText(false);
		strokePaint.setColor(Color.rgb(255, 127, 0));
		strokePaint.setAntiAlias(true);
		strokePaint.setDither(true);
		strokePaint.setStrokeWidth(4f);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setPathEffect(new CornerPathEffect(5));
		EmbossMaskFilter f = new EmbossMaskFilter(new float[] { 1f, 1f, 1f }, 0.4f, 6, 3.5f);
		strokePaint.setMaskFilter(f);
		bitmapPaint.setFilterBitmap(true);
	}

	@Override
	public void clear(StyleColor color, Canvas canvas) {
		// bitmapPaint doubles as the fill paint: clear and setFillColor set its color, and
		// fillRectangle and image drawing then use that same paint.
		this.bitmapPaint.setColor(ColorUtils.toPaintColor(color));
		// Covers the whole screen from the canvas origin, not just the content area.
		canvas.drawRect(0.0F, 0.0F, (float) this.screenWidth, (float) this.screenHeight, this.bitmapPaint);
	}

	/**
	 * Walks the comma-separated family list in order and stops at the first name that yields a
	 * Typeface. For each name it tries the cached style slot, then the font files FontUtils lists
	 * for that name, then the style config's font path, then the default font file, and finally a
	 * system typeface created by name. The result, possibly null, goes on the text paint with
	 * size, underline, strike-through and shadow.
	 */
	@Override
	protected void setFontInternal(String s, int fontSize, boolean bold, boolean italic, boolean underline,
			boolean strokeLine, CssParser.TextShadow lineType) {

		Typeface typeface = null;

		/**
		 * 支持指定多个字体名,查找字体时,未找到字体文件,则从系统字体中查找
		 */
		String[] names = s.split(",");
		for (String name : names) {
			name = resolveFontFamily(name);
			Typeface[] typefaces = (Typeface[]) this.typefaceArraysByName.get(name);
			// Style index example: bold alone gives slot 1, italic alone 2, bold italic 3, plain
			// 0, matching the four-slot arrays.
			int style = 0;

			if (bold) {
				style |= 1;
			}

			if (italic) {
				style |= 2;
			}

			if (typefaces == null) {
				typefaces = new Typeface[4];
				this.typefaceArraysByName.put(name, typefaces);
			}

			// A non-null cached slot skips all loading below.
			typeface = typefaces[style];
			if (typeface == null) {
				File[] fileArray = (File[]) FontUtils.getFontFiles(false).get(name);
				if (fileArray != null)
					try {
						// When the requested style has no file, the first non-null file in slot
						// order stands in; it is stored in its own slot i here and in the
						// requested slot below, so later lookups of that style get the substitute.
						if (fileArray[style] == null) {
							for (int i = 0; i < 4; i++) {
								if (fileArray[i] != null) {
									if (typefaces[i] != null) {
										typeface = typefaces[i];
									} else {
										typeface = FontUtils.createTypeface(fileArray[i]);
									}
									typefaces[i] = typeface;
									break;
								}
							}
						} else {
							typeface = FontUtils.createTypeface(fileArray[style]);
						}
					} catch (Throwable t) {
					}
				// Reached when no file list exists for the name or loading from it gave nothing;
				// an exception here is printed and leaves typeface null, so the loop moves on to
				// the next name.
				if (typeface == null) {
					try {
						String psPath = ReadEngine.getInstance().getStyleConfig().getFontPath(name);
						File file = new File(psPath);
						if (file.exists() && file.length() > 0) {
							typeface = typefaceCache.get(psPath);
							if (typeface == null) {
								typeface = Typeface.createFromFile(file);
								typefaceCache.put(psPath, typeface);
							}
						} else {
							File sysFont = ReadEngine.getInstance().getStyleConfig().getDefaultFontFile();
							if (sysFont != null && sysFont.exists()) {
								typeface = typefaceCache.get(sysFont.getPath());
								if (typeface == null) {
									typeface = Typeface.createFromFile(sysFont);
									typefaceCache.put(sysFont.getPath(), typeface);
								}
							} else {
								typeface = typefaceCache.get(name + "#" + style);
								if (typeface == null) {
									typeface = Typeface.create(name, style);
									typefaceCache.put(name + "#" + style, typeface);
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Null results are stored too, but the null check above means such a slot is
				// retried on the next call.
				typefaces[style] = typeface;
			}
			if (typeface != null) {
				break;
			}

		}
		// When every name failed this is null, which puts the platform default typeface on the
		// paint.
		this.textPaint.setTypeface(typeface);

		this.textPaint.setTextSize((float) fontSize);
		this.textPaint.setUnderlineText(underline);
		this.textPaint.setStrikeThruText(strokeLine);
		// Reset first so bold from the previous font does not carry over; bold is always
		// synthesised, even when a bold font file was loaded.
		this.textPaint.setFakeBoldText(false);
		if (bold) {
			this.textPaint.setFakeBoldText(true);
		}
		if (lineType != null) {
			this.textPaint.setShadowLayer(lineType.radius, lineType.dx, lineType.dy, lineType.color);
		} else {
			// The paint is reused for every font, so a shadow from an earlier call must be cleared
			// explicitly.
			this.textPaint.setShadowLayer(0f, 0f, 0f, Color.TRANSPARENT);
		}
		// Must come after the typeface and size updates, since getStringWidth returns this value
		// for every single wide character until the next font change.
		this.cjkCharWidth = this.textPaint.measureText("中");
	}

	@Override
	public void setTextColor(StyleColor color) {
		this.textPaint.setColor(ColorUtils.toPaintColor(color));
	}

	@Override
	public void setFillColor(StyleColor color, int alpha) {
		this.bitmapPaint.setColor(ColorUtils.toPaintColor(color));
	}

	@Override
	public int getWidth() {
		return this.contentWidth;
	}

	@Override
	public int getHeight() {
		return this.contentHeight;
	}

	private float cjkCharWidth;

	/**
	 * Single characters take a shortcut; any other length, including zero, is measured by the
	 * paint as one run.
	 */
	@Override
	public float getStringWidth(char[] data, int offset, int length) {

		if (length == 1) {
			char ch = data[offset];

			// 非拉丁字符按汉字宽度计算，引号和省略号除外
			if (ch > 255 && ch != 8220 && ch != 8221 && ch != 8216 && ch != 8217 && ch != '…') {
				return this.cjkCharWidth;
			}

			char[] charArray = new char[] { ch };
			return this.textPaint.measureText(charArray, 0, 1);
		}

		// On API 14 and later the run is copied into the reusable CharBuffer and measured as a
		// CharSequence.
		if (DisplayUtils.isApiLevelAtLeast14()) {
			if (this.charBuffer == null)
				this.charBuffer = CharBuffer.allocate(1);
			if (length > this.charBuffer.capacity())
				this.charBuffer = CharBuffer.allocate(length);
			// Position and limit are reset before copying because the previous flip left the limit
			// at the old run length, which could be too small for this put.
			charBuffer.position(0);
			charBuffer.limit(charBuffer.capacity());
			charBuffer.put(data, offset, length);
			charBuffer.flip();
			return this.textPaint.measureText(charBuffer, 0, length);
		} else {
			return this.textPaint.measureText(data, offset, length);
		}
	}

	@Override
	protected float getSpaceWidthInternal() {
		return this.textPaint.measureText(" ", 0, 1);
	}

	@Override
	protected float getLineHeightInternal() {
		return TextMetrics.lineHeight(this.textPaint);
	}

	@Override
	protected float getFontHeightInternal() {
		// Ascent is negative, so this difference is the full positive height from top to bottom of
		// the font.
		return this.textPaint.descent() - this.textPaint.ascent();
	}

	@Override
	protected float getDescentInternal() {
		return this.textPaint.descent();
	}

	@Override
	protected float getAscentInternal() {
		return this.textPaint.ascent();
	}

	@Override
	public void drawString(float x, float y, char[] data, int offset, int length, Canvas canvas) {
		// With the device-name flag set the run is copied into a String and drawn from that;
		// otherwise the char range is drawn directly.
		if (DisplayUtils.isDeviceNameSet()) {
			String str = new String(data, offset, length);
			canvas.drawText(str, x, y, this.textPaint);
		} else {
			canvas.drawText(data, offset, length, x, y, this.textPaint);
		}

	}

	/**
	 * Picks the box the image is fitted into and returns the width CachedBitmap.computeSize gives
	 * for it, or 0 when that returns null. FULLSCREEN uses the screen; SCALEWIDTH may replace the
	 * content box with the element's CSS width and height, and a non-empty usable height switches
	 * the type to SCALEWH when a width string exists, else SCALEHEIGHT. Other types keep the
	 * content box.
	 */
	@Override
	public int getImageWidth(ImageElement image, LayoutMetrics metrics, ZLPaintContext.ScalingType type,
			StyleNode style) {
		int width = this.contentWidth;
		int height = this.contentHeight;
		if (type == ZLPaintContext.ScalingType.FULLSCREEN) {
			width = this.screenWidth;
			height = this.screenHeight;
		} else if (type == ZLPaintContext.ScalingType.SCALEWIDTH) {
			String w = image.widthValue;
			if (w != null) {
				// A non-zero cachedWidth skips parsing; a resolved width of 0 is parsed again on
				// each call.
				if (image.cachedWidth != 0) {
					width = image.cachedWidth;
				} else {
					try {
						short[] wi = new short[1];
						byte[] wt = new byte[1];
						CssParser.parseLength(w, wi, wt);
						LengthConverter.Length wc = new LengthConverter.Length(wi[0], wt[0]);
						int fontSize = metrics.fontSize;
						StyleNode styleElement = style.parent;

						// 计算宽度时临时替换字号，计算后还原
						boolean inlineStyle = style instanceof InlineStyleNode;
						boolean superscript = (inlineStyle) && ((InlineStyleNode) style).getStyleEntry().hasValue(StyleEntry.VERTICAL_ALIGN);
						if (superscript && styleElement.getFontSize() != 0) {
							metrics.fontSize = styleElement.getFontSize();
						} else {
							metrics.fontSize = fontSize;
						}
						width = LengthConverter.toPixels(wc, metrics,
								style.computeFontSize(metrics), 11);
						metrics.fontSize = fontSize;

					} catch (Exception e) {
						e.printStackTrace();
						// If the value is not a plain number either, the default content width
						// is kept.
						try {
							width = (int) Double.parseDouble(w);
						} catch (NumberFormatException nfe) {
							nfe.printStackTrace();
						}
					}
					// Stored whether it came from the CSS length, the plain-number fallback or the
					// content-width default.
					image.cachedWidth = width;
				}
			}
			String h = image.heightValue;
			if (!TextUtils.isEmpty(h)) {
				if (image.cachedHeight != 0) {
					height = image.cachedHeight;
					// A cached height still changes the scaling type, since only the pixel height
					// is cached, not the type.
					type = (w != null) ? ZLPaintContext.ScalingType.SCALEWH : ZLPaintContext.ScalingType.SCALEHEIGHT;
				} else {
					try {
						short[] hi = new short[1];
						byte[] ht = new byte[1];
						CssParser.parseLength(h, hi, ht);
						LengthConverter.Length hc = new LengthConverter.Length(hi[0], ht[0]);
						height = LengthConverter.toPixels(hc, metrics,
								style.computeFontSize(metrics), 5);

						image.cachedHeight = height;
						type = (w != null) ? ZLPaintContext.ScalingType.SCALEWH : ZLPaintContext.ScalingType.SCALEHEIGHT;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		// Full-width block images use the screen width, overriding both the content width and any
		// CSS width.
		if (image.isBlock() && image.isFullWidth()) {
			width = this.screenWidth;
		}
		// image.image must be a CachedBitmap; the width is read from index 0 of computeSize and
		// the height from index 1.
		int[] wh = ((CachedBitmap) image.image).computeSize(width, height, type);
		return wh != null ? wh[0] : 0;

	}

	/**
	 * Uses the same box selection as getImageWidth, but converts lengths against
	 * metrics.defaultFontSize, does not write cachedWidth, and returns the height computeSize
	 * gives.
	 */
	@Override
	public int getImageHeight(ImageElement image, LayoutMetrics metrics, ZLPaintContext.ScalingType type) {

		int width = this.contentWidth;
		int height = this.contentHeight;
		if (type == ZLPaintContext.ScalingType.FULLSCREEN) {
			width = this.screenWidth;
			height = this.screenHeight;
		} else if (type == ZLPaintContext.ScalingType.SCALEWIDTH) {

			String w = image.widthValue;
			if (w != null) {
				if (image.cachedWidth != 0) {
					width = image.cachedWidth;
				} else {
					try {
						short[] wi = new short[1];
						byte[] wt = new byte[1];
						CssParser.parseLength(w, wi, wt);
						LengthConverter.Length wc = new LengthConverter.Length(wi[0], wt[0]);
						width = LengthConverter.toPixels(wc, metrics, metrics.defaultFontSize, 11);
					} catch (Exception e) {
						e.printStackTrace();
						width = (int) Double.parseDouble(w);
					}
				}
			}
			String h = image.heightValue;
			if (!TextUtils.isEmpty(h)) {
				if (image.cachedHeight != 0) {
					height = image.cachedHeight;
					type = (w != null) ? ZLPaintContext.ScalingType.SCALEWH : ZLPaintContext.ScalingType.SCALEHEIGHT;
				} else {

					try {
						short[] hi = new short[1];
						byte[] ht = new byte[1];
						CssParser.parseLength(h, hi, ht);
						LengthConverter.Length hc = new LengthConverter.Length(hi[0], ht[0]);
						height = LengthConverter.toPixels(hc, metrics, metrics.defaultFontSize, 5);
						image.cachedHeight = height;
						type = (w != null) ? ZLPaintContext.ScalingType.SCALEWH : ZLPaintContext.ScalingType.SCALEHEIGHT;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		}

		if (image.isBlock() && image.isFullWidth()) {
			width = this.screenWidth;
		}
		int[] wh = ((CachedBitmap) image.image).computeSize(width, height, type);
		return wh != null ? wh[1] : 0;

	}

	/**
	 * 绘制图片
	 * 
	 * @param bx
	 *            横坐标
	 * @param by
	 *            纵坐标
	 * @param image
	 *            图片信息
	 * @param type
	 *            图片绘制缩放类型
	 */
	@Override
	public void drawImage(float bx, float by, ImageElement image, LayoutMetrics metrics,
			ZLPaintContext.ScalingType type, Canvas canvas) {

		// Builds the box and scaling type exactly as getImageHeight does, then draws the bitmap
		// CachedBitmap scales for them; nothing is drawn when that bitmap is null or recycled.
		int width = this.contentWidth;
		int height = this.contentHeight;
		ZLPaintContext.ScalingType scale = type;
		if (scale == ZLPaintContext.ScalingType.FULLSCREEN) {
			width = this.screenWidth;
			height = this.screenHeight;
		} else if (scale == ZLPaintContext.ScalingType.SCALEWIDTH) {
			String w = image.widthValue;
			if (w != null) {
				if (image.cachedWidth != 0) {
					width = image.cachedWidth;
				} else {
					try {
						short[] wi = new short[1];
						byte[] wt = new byte[1];
						CssParser.parseLength(w, wi, wt);
						LengthConverter.Length wc = new LengthConverter.Length(wi[0], wt[0]);
						width = LengthConverter.toPixels(wc, metrics, metrics.defaultFontSize, 11);
					} catch (Exception e) {
						e.printStackTrace();
						width = (int) Double.parseDouble(w);
					}
				}
			}
			String h = image.heightValue;
			if (!TextUtils.isEmpty(h)) {
				if (image.cachedHeight != 0) {
					height = image.cachedHeight;
					scale = (w != null) ? ZLPaintContext.ScalingType.SCALEWH : ZLPaintContext.ScalingType.SCALEHEIGHT;
				} else {

					try {
						short[] hi = new short[1];
						byte[] ht = new byte[1];
						CssParser.parseLength(h, hi, ht);
						LengthConverter.Length hc = new LengthConverter.Length(hi[0], ht[0]);
						height = LengthConverter.toPixels(hc, metrics, metrics.defaultFontSize, 5);
						image.cachedHeight = height;
						scale = (w != null) ? ZLPaintContext.ScalingType.SCALEWH : ZLPaintContext.ScalingType.SCALEHEIGHT;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		}

		if (image.isBlock() && image.isFullWidth()) {
			width = this.screenWidth;
		}

		Bitmap b = (((CachedBitmap) image.image).getScaledBitmap(width, height, scale));

		if (b != null && !b.isRecycled()) {

			String pubTitle = image.title;
			if (pubTitle.trim().length() > 0) {
				// 带标题的图片缩小到一个汉字宽度
				TextPaint textPaint2 = new TextPaint();
				textPaint2.setTextSize(ReadEngine.getInstance().getStyleConfig().getTextSize());
				int maxWidth = (int) CharClassifier.measureChar('中', textPaint2);
				int bw = b.getWidth();
				int bh = b.getHeight();
				// The shrink keeps the aspect ratio, and bx moves right by half the removed width
				// so the image stays centred; e.g. a 100px bitmap with maxWidth 40 becomes 40px
				// wide and is drawn 30px further right.
				if (bw > maxWidth) {
					Bitmap tmpBitmap = Bitmap.createScaledBitmap(b, maxWidth, (int) ((float) bh * ((float) maxWidth / bw)),
							true);
					if (tmpBitmap != null) {
						b = tmpBitmap;
						float lx = (float) ((bw - maxWidth) / 2);
						bx += lx;
					}
				}
			}

			// The destination rect comes from the possibly shrunk bitmap, the box, the position
			// and the scaling type.
			Rect desRect = ImageLayout.computeDrawRect(b, width, height, (int) bx, (int) by, scale);

			if (image.hasBorder) {
				canvas.drawBitmap(b, null, desRect, this.bitmapPaint);

				if (borderDrawable == null) {
					borderDrawable = this.context.getResources().getDrawable(ResourceIds.ImageIds.img_border);
				}
				// The border is drawn after the image, on a copy of the destination rect grown by
				// 5dp left and right, 4dp at the top and 7dp at the bottom.
				Rect cacheRect = new Rect(desRect);
				cacheRect.left -= DisplayUtils.dpToPx(this.context, 5.0F);
				cacheRect.top -= DisplayUtils.dpToPx(this.context, 4.0F);
				cacheRect.right += DisplayUtils.dpToPx(this.context, 5.0F);
				cacheRect.bottom += DisplayUtils.dpToPx(this.context, 7.0F);
				borderDrawable.setBounds(cacheRect);
				borderDrawable.draw(canvas);
			} else {
				canvas.drawBitmap(b, null, desRect, this.bitmapPaint);
			}
		}
	}

	/**
	 * Orders the corners so either pair works, then extends right and bottom by one pixel so both
	 * end coordinates are filled; e.g. (10,5) to (2,1) fills x 2 to 11 and y 1 to 6, with
	 * bitmapPaint's current color.
	 */
	@Override
	public void fillRectangle(float x0, float y0, float x1, float y1, Canvas canvas) {
		float left, right, top, bottom;
		if (x1 < x0) {
			left = x1;
			right = x0;
		} else {
			left = x0;
			right = x1;
		}
		if (y1 < y0) {
			top = y1;
			bottom = y0;
		} else {
			top = y0;
			bottom = y1;
		}
		canvas.drawRect(left, top, right + 1, bottom + 1, this.bitmapPaint);
	}

	public String resolveFontFamily(String familyName) {
		return FontUtils.resolveFamilyName(familyName);
	}

	/**
	 * Only the per-instance style arrays are dropped; typefaces reached through the style config
	 * path, default font file or system name are still returned from the static cache afterwards.
	 */
	@Override
	public void clearFontCache() {
		this.typefaceArraysByName.clear();
	}

	@Override
	public int getScreenWidth() {
		return this.screenWidth;
	}

	@Override
	public int getScreenHeight() {
		return this.screenHeight;
	}

	@Override
	public int getLeftMargin() {
		return this.leftMargin;
	}

	@Override
	public int getRightMargin() {
		return this.rightMargin;
	}

	/**
	 * Recomputes contentWidth from the screen width, not the constructor's width argument; e.g.
	 * screen 1080, margins 40 and 40 and reserved 0 give 1000. contentHeight stays unchanged.
	 */
	@Override
	public void setMargins(int leftMargin, int rightMargin) {
		this.leftMargin = leftMargin;
		this.rightMargin = rightMargin;
		this.contentWidth = this.screenWidth - leftMargin - rightMargin - this.reservedHeight;
	}

	private final int screenWidth;
	private final int screenHeight;
	private final int reservedHeight;
	private int leftMargin;
	private int rightMargin;
	/**
	 * The width returned by getWidth and used as the default image box; set by the constructor and
	 * setMargins.
	 */
	private int contentWidth;
	private final int contentHeight;
}
