/*
 * Wraps a native SharpP image decoder, with one set of methods taking the encoded bytes and a "2"
 * set taking a file name. For frame-by-frame use, parseHeader fills the shared feature info,
 * startDecode stores a native handle in mhDec, and decodeOneFrame or getDelayTime then use both
 * until closeDecode releases the handle. The decodeSharpP methods instead parse, open, decode
 * every layer into one bitmap and close in a single call. Errors come back as nonzero int codes or
 * a null bitmap.
 */
package com.tencent.sharpP;

import android.graphics.Bitmap;

public class SharpPDecoder {

	/* sharpP特征信息类 */
	public class SharpPFeature {
		int version;
		int headerSize;
		public int width;

		public int height;

		int level;

		int imageMode;

		int frameCount;

		int colorCount;

		int layerNum;
	}

	/* sharpP解码输出帧 */
	public class SharpPOutFrame {
		int[] pOutBuf;

		int bufsize;

		int dstWidth;// 期望宽度

		int dstHeight;// 期望高度

		int fmt;// 期望格式

		int delayTime;// 延时
	};

	/**
	 * Native decoder handle; 0 means no decoder is open. decodeSharpP and decodeSharpP2 overwrite
	 * it.
	 */
	private long mhDec = 0;

	private int imageWidth;
	private int imageHeight;
	/**
	 * Set only by parseHeader; the getters and decodeOneFrame read it, so parseHeader must run
	 * first.
	 */
	private SharpPFeature mFeatureInfo;

	public SharpPDecoder() {
	}

	public int parseHeader(byte[] pSrc) {
		 
		mFeatureInfo = new SharpPFeature();
		return ParseHeader(pSrc, mFeatureInfo);
	}
	
	public int parseHeader(String filename) {
		 
		mFeatureInfo = new SharpPFeature();
		return ParseHeader2(filename, mFeatureInfo);
	}

	public int getSharpPType() {
		return mFeatureInfo.imageMode;
	}

	public int getWidth() {
		return mFeatureInfo.width;
	}

	public int getHeight() {
		return mFeatureInfo.height;
	}

	public int getFrameCount() {
		return mFeatureInfo.frameCount;
	}

	public int getVersion() {
		return GetVersion();
	}

	public byte[] getAddtionalInfo(byte[] pSrc, int infoType) {
		return GetAdditionalInfo(mhDec, pSrc, infoType);
	}

	public byte[] getAddtionalInfo2(int infoType) {
		return GetAdditionalInfo2(mhDec, infoType);
	}

	/**
	 * Returns 2 when the native side cannot create a decoder, 0 on success.
	 */
	public int startDecode(byte[] pSrc) {
		mhDec = CreateDecoder(pSrc);
		if (mhDec == 0) {
			return 2;
		}
		return 0;
	}
	
	public long startDecode2(String filename) {
		mhDec = CreateDecoder2(filename);
		if (mhDec == 0) {
			return 2;
		}
		return 0;
	}

	/**
	 * Resetting mhDec to 0 marks the handle as released.
	 */
	public void closeDecode() {
		CloseDecoder(mhDec);
		mhDec = 0;
	}

	
	public void closeDecode2() {
		CloseDecoder2(mhDec);
		mhDec = 0;
	}

	public int getDelayTime(byte[] pSrc, int number) {
		return GetDelayTime(mhDec, pSrc, number);
	}

	public int getDelayTime2(int number) {
		return GetDelayTime2(mhDec, number);
	}

	/**
	 * pOutBuf must hold width*height ints from the parsed header, and the bitmap must be at least
	 * that size. The output format is fixed to 4.
	 */
	public int decodeOneFrame(byte[] pSrc, int number, int[] pOutBuf,
			Bitmap bitmap, int[] delaytime) {

		int errorcode = 0;
		SharpPOutFrame output = new SharpPOutFrame();
		output.pOutBuf = pOutBuf;
		output.dstWidth = mFeatureInfo.width;
		output.dstHeight = mFeatureInfo.height;
		output.fmt = 4;
		errorcode = DecodeImage(mhDec, pSrc, number, output);
		// Only positive codes count as failure; on failure delaytime and the bitmap are left
		// untouched.
		if (errorcode > 0) {
			System.out.println("decode error" + ": ");
			return errorcode;
		}
		delaytime[0] = output.delayTime;
		// Stride equals the header width, so the buffer is read as tightly packed rows.
		bitmap.setPixels(pOutBuf, 0, mFeatureInfo.width, 0, 0, mFeatureInfo.width , mFeatureInfo.height);
		return 0;
	}

	public int decodeOneFrame2(int number, int[] pOutBuf,
			Bitmap bitmap, int[] delaytime) {

		int errorcode = 0;
		SharpPOutFrame output = new SharpPOutFrame();
		output.pOutBuf = pOutBuf;
		output.dstWidth = mFeatureInfo.width;
		output.dstHeight = mFeatureInfo.height;
		output.fmt = 4;
		errorcode = DecodeImage2(mhDec, number, output);
		if (errorcode > 0) {
			System.out.println("decode error" + ": ");
			return errorcode;
		}
		delaytime[0] = output.delayTime;
		bitmap.setPixels(pOutBuf, 0, mFeatureInfo.width, 0, 0, mFeatureInfo.width , mFeatureInfo.height);
		return 0;
	}
	/**
	 * Decodes every layer into a new ARGB_8888 bitmap whose width is scale and whose height keeps
	 * the aspect ratio. The decoder is opened and closed within the call.
	 */
	public Bitmap decodeSharpP(byte[] pSrc, int size, int scale) {
		SharpPFeature info = new SharpPFeature();
		int errorcode = ParseHeader(pSrc, info);
		if (errorcode != 0)
			return null;

		mhDec = CreateDecoder(pSrc);
		if (mhDec == 0)
			return null;

		imageWidth = info.width;
		imageHeight = info.height;
		// Example: a 1000x500 image with scale 400 gives 400x200. With scale 1200 the width
		// exceeds 1000, so the full 1000x500 is used and the image is never enlarged.
		int dstWidth = scale;
		int dstHeight = (int) (((double) imageHeight / (double) imageWidth)
				* dstWidth);
		if (dstWidth > imageWidth || dstHeight > imageHeight) {
			dstWidth = imageWidth;
			dstHeight = imageHeight;
		}

		Bitmap bitmap = Bitmap.createBitmap(dstWidth, dstHeight,
				Bitmap.Config.ARGB_8888);

		// 单个图层解码失败时仍继续解码其余图层
		for (int i = 0; i < info.layerNum; i++) {
			// Return codes are ignored, so the bitmap is returned even if some layers failed.
			DecodeImageToBitmap(mhDec, pSrc, i, bitmap, 0);
		}
		// The handle is closed here, so mhDec cannot be reused after this call.
		CloseDecoder(mhDec);
		mhDec = 0;

		return bitmap;
	}

	/**
	 * Same flow as decodeSharpP but reads from a file and uses the file-based native calls.
	 */
	public Bitmap decodeSharpP2(String filename, int size, int scale) {
		SharpPFeature info = new SharpPFeature();
		int errorcode = ParseHeader2(filename, info);
		if (errorcode != 0)
			return null;

		mhDec = CreateDecoder2(filename);
		if (mhDec == 0)
			return null;

		imageWidth = info.width;
		imageHeight = info.height;
		int dstWidth = scale;
		int dstHeight = (int) (((double) imageHeight / (double) imageWidth)
				* dstWidth);
		if (dstWidth > imageWidth || dstHeight > imageHeight) {
			dstWidth = imageWidth;
			dstHeight = imageHeight;
		}

		Bitmap bitmap = Bitmap.createBitmap(dstWidth, dstHeight,
				Bitmap.Config.ARGB_8888);
		if (bitmap == null) {
			System.out.println("no memory!");
		}

		// 单个图层解码失败时仍继续解码其余图层
		for (int i = 0; i < info.layerNum; i++) {
			DecodeImageToBitmap2(mhDec, i, bitmap, 0);
		}
		CloseDecoder2(mhDec);
		mhDec = 0;

		return bitmap;
	}
	/**
	 * Uses a local handle and leaves mhDec untouched. Layers are decoded into an int buffer in the
	 * caller's format, and the buffer is then wrapped in a bitmap of the scaled size.
	 */
	public Bitmap decodeSharpP2PNG(byte[] pSrc, int fmt, int width) {

		SharpPFeature info = new SharpPFeature();
		int errorcode = ParseHeader(pSrc, info);
		if (errorcode != 0) {
			return null;
		}
		long hDec = CreateDecoder(pSrc);
		if (hDec == 0) {
			return null;
		}
		Bitmap bitmap = null;

		imageWidth = info.width;
		imageHeight = info.height;
		int toWidth = width;
		int toHeight = (int) (((double) imageHeight / (double) imageWidth) * toWidth);
		if (toWidth > imageWidth || toHeight > imageHeight) {
			toWidth = imageWidth;
			toHeight = imageHeight;
		}

		// The buffer size matches the scaled dimensions computed above, for example 400*200 =
		// 80000 ints.
		int[] pOutBuf = new int[toWidth*toHeight];
		SharpPOutFrame output = new SharpPOutFrame();
		output.pOutBuf = pOutBuf;
		output.dstWidth = toWidth;
		output.dstHeight = toHeight;
		output.fmt = fmt;
		// 单个图层解码失败时仍继续解码其余图层
		for (int i = 0; i < info.layerNum; i++) {
			DecodeImage(hDec, pSrc, i, output);
		}

		// Pixels are read with a stride of toWidth, matching the row width requested from the
		// decoder.
		bitmap = Bitmap.createBitmap(pOutBuf, 0, toWidth, toWidth, toHeight, Bitmap.Config.ARGB_8888);
		CloseDecoder(hDec);
		return bitmap;

	}

	/**
	 * The native methods take the handle returned by CreateDecoder or CreateDecoder2; a return of
	 * 0 from either means creation failed.
	 */
	private native long CreateDecoder(byte[] pSrc);
	private native long CreateDecoder2(String filename);
	
	private native int DecodeImage(long hDec, byte[] pSrc, int number,
			SharpPOutFrame output);

	private native int DecodeImage2(long hDec, int number,
			SharpPOutFrame output);
	

	private native int DecodeImageToBitmap(long hDec, byte[] pSrc, int number,
			Bitmap bitmap, Integer delaytime);
	
	private native int DecodeImageToBitmap2(long hDec, int number,
			Bitmap bitmap, Integer delaytime);


	private native void CloseDecoder(long hDec);
	private native void CloseDecoder2(long hDec);

	private native byte[] GetAdditionalInfo(long hDec,byte[] pSrc, int infoType);

	private native byte[] GetAdditionalInfo2(long hDec,int infoType);

	private native int GetVersion();

	private native int ParseHeader(byte[] pSrc, SharpPFeature infoOut);
	
	private native int ParseHeader2(String filename, SharpPFeature infoOut);

	private native int GetDelayTime(long hDec,byte[] pSrc, int number);

	private native int GetDelayTime2(long hDec,int number);

	static {
		// A load failure is only printed, so any later native call throws UnsatisfiedLinkError.
		try {
			System.loadLibrary("SharpPDec");
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		}
	}
}
