/*
 * Maps characters to lowercase pinyin initials using their GBK byte position. getInitial encodes
 * the text to GBK and turns it into a score from its first two bytes. It then finds the range in
 * boundaries that holds the score, and the same index in letters gives the initial.
 * getPinyinInitials does this for each character and joins the results, and null or blank input
 * gives "".
 */
package com.qq.reader.filebrowser;

import com.qq.reader.common.monitor.MonitorLog;

import java.io.UnsupportedEncodingException;

public final class PinyinHelper {

	// 拼音首字母
	private static final String[] letters = { "a", "b", "c", "d", "e", "f", "g", "h",
			"j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "w", "x", "y",
			"z" };

	//分割字符在 GBK 编码中 首字母的索引区间
	private static final int[] boundaries = { 1601,1637,1833,2078,2274,2302,2433,2594,
		2787,3106,3212,3472,3635,3722,3730,3858,4027,4086,4390,4558,4684,4925,5249,5590 };
	
	
	public static String getPinyinInitials(String name) {
		String pinyin;
		/*
		 * 将每个字符转换为其首字母后拼接成一个字符串
		 */
		if (name == null || name.trim().length() == 0) {
			return "";
		}
		pinyin = "";
		for (int j = 0, N = name.length(); j < N; j++) {
			pinyin += getInitial(name.substring(j, j + 1));
		}
		return pinyin;
	}

	/**
	 * 取出字符串首字母的前置 ANSI字符，
	 * 比如 ‘冬’字首字母为 ‘d’，返回 冬的首字母‘d’ 
	 */
	public static String getInitial(String str) {
		String word, initial;
		if (str == null || str.trim().length() == 0) {
			initial = "";
		} else {
			// Decoding as ISO8859-1 maps each GBK byte to one char of the same value, so length
			// counts bytes.
			word = convertCharset(str, "GBK", "ISO8859-1");
			if (word.length() > 1) {				
				// For example, bytes 176 and 161 give 16*100+1 = 1601, which lies in [1601,1637),
				// so "a" is returned.
				int abscc = ((int) word.charAt(0) - 160) * 100 + ((int) word.charAt(1) - 160);
				if (abscc > 1600 && abscc < 5590) {
					for (int j = 0; j < boundaries.length - 1; j++) {
						if (abscc >= boundaries[j] && abscc < boundaries[j + 1]) {
							return letters[j];
						}
					}
					return word;
				} else {
					// 不在汉字首字母区间内时，需要将其重新按 GBK 解码并取第一个字符。
					initial = convertCharset(word, "ISO8859-1", "GBK").substring(0, 1);
				}
			} else {
				// A one-byte result, such as the single letter "B", is returned unchanged with its
				// case kept.
				initial = word;
			}
		}
		return initial;
	}

	/**
	 * <p>字符串转换为其他字符集</p>
	 */
	private static String convertCharset(String str, String oldCharset, String newCharset) {
		String returnStr;
		try {
			// If a charset is unsupported, the input is returned unchanged and the error is
			// logged.
			returnStr = new String(str.getBytes(oldCharset), newCharset);
		} catch (UnsupportedEncodingException e) {
			returnStr = str;
		    MonitorLog.error("conversionStr", "encoding string error", e);
		}
		return returnStr;
	}

}
