/*
 * Callback for showing a progress message text.
 */
package com.qq.reader.view;

/**
 * 显示进度
 *
 */
public interface ProgressListener {
	void showPorgress(String text);
}
