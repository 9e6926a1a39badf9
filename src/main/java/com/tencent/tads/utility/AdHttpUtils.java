/*
 * Network and decoding helpers for the ad module. One part loads a cached image file as a Bitmap,
 * downsampled by powers of two against TadUtil's screen size. The other part posts a JSON body
 * over HttpURLConnection with a bounded number of retries and reads the reply as one string.
 * requestJson feeds the response stream to readInputStreamAsString. It runs HttpConnectionHooks
 * before the body is written and after the response is read.
 */
package com.tencent.tads.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.adcore.network.BaseHttpUtils;
import com.tencent.adcore.network.HttpConnectionHooks;
import com.tencent.adcore.utility.SLog;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 模块网络请求工具类
 *
 */
public class AdHttpUtils extends BaseHttpUtils {

	/**
	 * 从本地缓存文件中读取Bitmap
	 * 
	 * @param path        文件路径
	 * @return Bitmap
	 */
	public static Bitmap loadBitmapFromFile(String path) {
		// Returns null when the file is missing, when it cannot be opened, or when decoding runs
		// out of memory or rejects its arguments. In each case bitmap is still unassigned.
		Bitmap bitmap = null;
		boolean isFileExists = new File(path).exists();
		if (isFileExists) {
			BufferedInputStream bis = null;
			try {
				int screenWidth = TadUtil.sWidth;
				int screenHeight = TadUtil.sHeight;
				BitmapFactory.Options opt = new BitmapFactory.Options();
				opt.inSampleSize = 1;
				// Bounds are measured only when a screen size is known; otherwise the image is
				// decoded at full size with inSampleSize 1.
				if (screenWidth > 0 && screenHeight > 0) {
					opt.inJustDecodeBounds = true;
					bis = new BufferedInputStream(new FileInputStream(path));
					BitmapFactory.decodeStream(bis, null, opt);
					opt.inSampleSize = calculateInSampleSize(opt, screenWidth, screenHeight);
					try {
						bis.close();
					} catch (Exception ignored) {}
				}
				SLog.d("AdHttpUtils", "fromFileToBitmap, screenWidth: " + screenWidth + ", screenHeight: " + screenHeight 
						+ ", imSampleSize: " + opt.inSampleSize);
				// The bounds pass has consumed and closed the first stream, so the file is opened
				// again for the real decode.
				bis = new BufferedInputStream(new FileInputStream(path));
				opt.inJustDecodeBounds = false;
				opt.inDither = false;
				bitmap = BitmapFactory.decodeStream(bis, null, opt);
			} catch (OutOfMemoryError e) {
				return bitmap;
			} catch (IllegalArgumentException ignored) {
				return bitmap;
			} catch (FileNotFoundException ignored) {
				return bitmap;
			} finally {
				if (bis != null) {
					try {
						bis.close();
					} catch (Exception ignored) {}
				}
			}
		}
		SLog.d("AdHttpUtils", "fromFileToBitmap, mPath: " + path + ", bitmap: " + bitmap + ", isFileExists: " + isFileExists);
		return bitmap;
	}
	
	/**
	 * Doubles the sample size while both the half-height and the half-width, divided by it, still
	 * exceed the requested size. For example, a 4320x7680 image against 1080x1920 gives halves of
	 * 2160 and 3840. At size 1 both exceed, so it becomes 2. At size 2, 3840/2 is 1920, which is
	 * not above 1920, so the result is 2 and the image decodes to 2160x3840. Null options or a
	 * non-positive request keep 1.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		if (options != null && reqWidth > 0 && reqHeight > 0) {
			int imageWidth = options.outWidth;
			int imageHeight = options.outHeight;
			SLog.d("AdHttpUtils", "calculateInSampleSize, imageWidth: " + imageWidth + ", imageHeight: " + imageHeight
					+ ", reqWidth: " + reqWidth + ", reqHeight: " + reqHeight);
			if (imageHeight > reqHeight || imageWidth > reqWidth) {
				final int heightRatio = imageHeight / 2;
		        final int widthRatio = imageWidth / 2;
				while ((heightRatio / inSampleSize) > reqHeight && (widthRatio / inSampleSize) > reqWidth) {
					inSampleSize *= 2;
				}
			}
		}
		return inSampleSize;
	}
	
	/**
	 * 解析输入流，并且返回一个字符串
	 * @param inputStream   输入流数据
	 * @return 输入流数据转成字符串
	 * @throws IOException
	 */
	public static String readInputStreamAsString(InputStream inputStream)	throws IOException {
		// Uses the platform default charset and drops line terminators, so a multi-line body comes
		// back as its lines joined with nothing between them.
		InputStreamReader isReader = new InputStreamReader(inputStream);
		StringBuilder sb = new StringBuilder();
		BufferedReader reader = new BufferedReader(isReader);
		String temp = reader.readLine();
		while (temp != null) {
			sb.append(temp);
			temp = reader.readLine();
		}
		return sb.toString();
	}
	
	/**
	 * 网络请求数据，超时重试处理
	 * 
	 * @param sUrl               请求地址url
	 * @param content            数据内容
	 * @param timeout            网络请求超时时间
	 * @param retryTimes         最大重试次数
	 * @return 获取网络数据
	 */
	public static String requestJson(String sUrl, String content, int timeout, int retryTimes) {
		// Returns null for a null url or content, a malformed url, or when every attempt fails.
		// The loop makes up to retryTimes + 1 attempts: with retryTimes 2, failures at retry 0 and
		// 1 loop again, and a failure at retry 2 ends it.
		HttpURLConnection conn = null;
        String result = null;
		if (sUrl == null || content == null)
			return result;
		// 重试次数
		int retry = 0;
        try {
        	URL url = new URL(sUrl);
        	boolean shouldRetry = true;
        	while (shouldRetry) {
		        try {
					// Cleared at the top of each attempt, so only an exception caught below can
					// start another pass.
					shouldRetry = false;
					SLog.d("AdHttpUtils", "getHttpJson, start request.");
					conn = (HttpURLConnection) url.openConnection();
					conn.setInstanceFollowRedirects(true);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Accept", "application/json");
					conn.setRequestProperty("Charset", "UTF-8");
					conn.setRequestProperty("Content-Type", "application/json");
					conn.setConnectTimeout(timeout);
					conn.setReadTimeout(timeout);
					
					HttpConnectionHooks.beforeRequest(sUrl, conn);        
	                conn.setDoOutput(true);
	                DataOutputStream out = new DataOutputStream(conn.getOutputStream());  
	                // Encodes the body with the platform default charset, not the UTF-8 announced
	                // in the headers.
	                byte[] bypes = content.getBytes();  
	                out.write(bypes);
	                out.flush();
	                
	                InputStream inputStream = conn.getInputStream();
                    if (inputStream != null) {
                    	result = readInputStreamAsString(inputStream);
                    }
                    
                    HttpConnectionHooks.afterResponse(sUrl, conn);
		        } catch (Exception e) {
		        	SLog.e("AdHttpUtils", "network error.", e);
		        	shouldRetry = true;
					// Before a retry, the failed connection is dropped and nulled so the next
					// attempt opens a fresh one.
					if (retry < retryTimes) {
						if (conn != null) {
							try {
								conn.disconnect();
							} catch (Throwable ignored) {}
							conn = null;
						}
						SLog.d("AdHttpUtils", "timeout, retryTimes " + retry++);
					} else {
						shouldRetry = false;
					}
		        }
        	}
        } catch (Throwable throwable) {
        	SLog.e("AdHttpUtils", "network error.", throwable);
        } finally {
        	// Disconnects the last connection, whether it succeeded or failed on the final
        	// attempt.
        	if (conn != null) {
				try {
					conn.disconnect();
				} catch (Throwable ignored) {}
        	}
        }
		return result;
	}
	
}
