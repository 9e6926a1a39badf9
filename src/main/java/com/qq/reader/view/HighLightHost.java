/*
 * Contract for a guide-overlay dialog: supply a highlight area and dismiss with a flag.
 */
package com.qq.reader.view;

/**
 * 更多引导蒙板中要求dialog实现的接口方法
 * 
 */
public interface HighLightHost {
	HighLightArea getHighLightArea(int cornerType);
	void dismiss(int flag);
}
