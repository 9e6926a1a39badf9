/*
 * Caches Typeface objects by file path so each font file is loaded once per process.
 */
package com.qq.reader.common.font;

import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

public class TypefaceCache {
	
	private static Map<String, Typeface> typefaces;
	static {
		typefaces = new HashMap<String, Typeface>();
	}
	
	public static Typeface loadTypeface(String typefacePath) {
		Typeface typeface = typefaces.get(typefacePath);
		
		// A null result is not stored, so a later call for the same path loads the file again.
		if(typeface == null) {
			typeface = Typeface.createFromFile(typefacePath);
			if(typeface != null) {
				typefaces.put(typefacePath, typeface);
			}
		}
		
		return typeface;
	}

}
