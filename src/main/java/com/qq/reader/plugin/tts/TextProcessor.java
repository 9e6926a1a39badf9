/*
 * Base class for splitters that turn a ResourceItem into chunks for a DataSource. It also provides
 * helpers that detect breaks and strip leading whitespace.
 */
package com.qq.reader.plugin.tts;

import com.qq.reader.plugin.tts.model.ResourceItem;

import java.io.UnsupportedEncodingException;
import java.util.regex.Pattern;

public abstract class TextProcessor {
	protected int position;
	private Pattern lineBreakPattern = Pattern.compile("([\\r\\n\u2029]+)");
	/**
	 * Same line-break set plus the ideographic space, the no-break space and the ASCII space.
	 */
	private Pattern spacePattern = Pattern.compile("([\\r\\n\u2029\u3000\u00a0 ]+)");

	/**
	 * Returns true if a match occurs anywhere in content, not only at its start.
	 */
	protected boolean findBreak(CharSequence content, boolean includeSpace) {
		return includeSpace ? spacePattern.matcher(content).find() : lineBreakPattern.matcher(content).find();
	}

	protected String trimLeading(String content, String encoding) {
		int end = 0;
		try {
			byte[] buf = content.getBytes(encoding);
			int length = content.length() - 1;
			int i = 0;
			// Counts leading characters at or below U+0020 or equal to U+2029. For "  ab" this
			// gives i = 2; a string made entirely of such characters gives i equal to its length.
			for (; i <= length && (content.charAt(i) <= ' ' || content.charAt(i) == '\u2029'); ++i);
			if (i != 0) {
				// cut the leading whitespace off at its byte length in the given encoding
				end = content.substring(0, i).getBytes(encoding).length;
				// Decodes the byte array from that offset onwards; for "  ab" in UTF-8, end is 2
				// and the result is "ab".
				content = new String(buf, end, buf.length - end, encoding);
			}
		} catch (UnsupportedEncodingException e) {
			// If the encoding is unsupported, the content is returned unchanged.
			e.printStackTrace();
		}
		return content;
	}

	protected abstract void processItem(ResourceItem item, DataSource pitem);

}
