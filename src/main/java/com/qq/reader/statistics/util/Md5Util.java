/*
 * Returns the lowercase 32-character hex MD5 of the trimmed input, encoded with the platform
 * default charset. Null or empty input, or a digest failure, gives defValue instead.
 */
package com.qq.reader.statistics.util;

import android.text.TextUtils;
import android.util.LruCache;

import java.security.MessageDigest;

public class Md5Util {
	private static final char[] HEX_CHARS = {
			'0', '1', '2', '3', '4', '5', '6', '7',
			'8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
	private  static final LruCache<String, String> md5Cache = new LruCache<>(20);



	// 没有优化
	public static String md5Hex(String id, String defValue) {
		long time = System.currentTimeMillis();
		// The check runs before trimming, so whitespace-only input is hashed as an empty string.
		if (!TextUtils.isEmpty(id)) {
			id = id.trim();
			String cached = md5Cache.get(id);
			if (!TextUtils.isEmpty(cached)) {
				return cached;
			}


			byte[] md5InByte = id.getBytes();
			byte[] bytes;
			try {
				MessageDigest digester = MessageDigest.getInstance("MD5");
				digester.update(md5InByte);
				bytes = digester.digest();
				char[] chars = new char[32];
				for (int i = 0, pos = 0; i < 16; i++) {
					byte b = bytes[i];
					// Each byte yields two hex digits, high nibble first; the mask after >>>
					// removes sign extension, so byte -93 (0xA3) gives 'a' then '3'.
					chars[pos++] = HEX_CHARS[(b >>> 4) & 0xf];
					chars[pos++] = HEX_CHARS[(b) & 0xf];

				}
				Logger2.log("MD5Util", "fileNameToMD5: cost " + (System.currentTimeMillis() - time) + "ms");
				return new String(chars);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return defValue;
	}
}
