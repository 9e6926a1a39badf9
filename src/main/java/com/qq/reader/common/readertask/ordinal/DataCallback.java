/*
 * Callback pair for a data request: the response stream on success or the exception on failure,
 * each also handed a list of TaskResultItem.
 */
package com.qq.reader.common.readertask.ordinal;

import java.io.InputStream;
import java.util.List;

public interface DataCallback {
	public void onDataReceived(InputStream is, List<TaskResultItem> results);
	public void onDataError(Exception ex, List<TaskResultItem> results);
}
