/*
 * Sorts a File array in place by ascending lastModified, using a selection sort over a cached
 * array of timestamps; null or single-element arrays are left untouched.
 */
package com.tencent.tads.utility;

import java.io.File;

/**
 * 文件排序工具类<br/>
 * 使用时请确保您的 file 对象能正确的调用 file.lastModified() 方法
 * 
 */
public final class FileSorter {
	
	/**
	 * 根据文件最后修改时间排序<br/>
	 * 循环查找最小 lastModified 的方式<br/>
	 * 使用时请确保您的 file 对象能正确的调用 file.lastModified() 方法
	 * 
	 * @param files 需要被排序的文件数组
	 */
	public static void sortByLastModified(File[] files) {
		if (files == null || files.length < 2) {
			return ;
		}
		long[] temps = new long[files.length];
		int i = 0;
		for (File file : files) {
			temps[i++] = file.lastModified();
		}
		boolean[] markers = new boolean[temps.length];
		File[] newFiles = new File[temps.length];
		for (i = 0; i < temps.length; i++) {
			// Takes the first file not yet placed as the starting candidate for this pass's
			// minimum.
			int index = 0, m;
			for (m = 0; m < markers.length; m++) {
				if (!markers[m]) {
					break;
				} else {
					index++;
				}
			}
			long temp = temps[index];
			for (m = index + 1; m < temps.length; m++) {
				// The strict less-than keeps the earlier index on equal timestamps, so files with
				// the same time keep their original relative order.
				if (!markers[m] && temps[m] < temp) {
					temp = temps[m];
					index = m;
				}
			}
			markers[index] = true;
			newFiles[i] = files[index];
		}
		i = 0;
		for (File file : newFiles) {
			files[i++] = file;
		}
	}
	
}
