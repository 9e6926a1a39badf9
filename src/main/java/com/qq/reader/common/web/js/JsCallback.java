/*
 * Single success callback that takes no arguments and has no error path.
 */
package com.qq.reader.common.web.js;

public interface JsCallback{
		public void doSuccess();
	}
