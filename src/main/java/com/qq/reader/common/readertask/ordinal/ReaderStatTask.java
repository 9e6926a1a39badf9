/*
 * Task type whose name is always the constant ReaderStatTask; the final getTaskName stops
 * subclasses from changing it.
 */
package com.qq.reader.common.readertask.ordinal;

import com.qq.reader.common.readertask.ReaderTask;

public class ReaderStatTask extends ReaderTask
{
	private static final String HANDLER_THREAD_NAME = "ReaderStatTask";	
	@Override
	public final String getTaskName()
	{
		return HANDLER_THREAD_NAME;
	}

}
