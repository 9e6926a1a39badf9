/*
 * Two-method callback receiving an object when a load succeeds or fails.
 */
package com.qq.reader.module.bookstore.qnative.storage.disk;

public interface DiskLoadListener {
	
	public void onLoadSucess(Object object);
	
	public void onLoadFailed(Object item);

}
