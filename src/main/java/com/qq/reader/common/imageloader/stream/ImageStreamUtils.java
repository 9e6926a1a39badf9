/*
 * Helpers for copying an image stream with progress callbacks and for closing streams without
 * raising errors. The copy asks the listener for progress before the first read and after each
 * chunk. The listener can stop the copy only while under 75% of the expected size has been copied.
 */
package com.qq.reader.common.imageloader.stream;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ImageStreamUtils
{
	/**
	 * Returns false if the listener stopped the copy, and then skips the flush; returns true after
	 * the whole input is written and the output flushed.
	 */
	public static boolean copyStreamWithProgress(InputStream inputStream, OutputStream outputStream, ProgressListener progressListener, int bufferSize) throws IOException
	{
		// available() is only the number of bytes readable without blocking, so it can be 0 or
		// smaller than the real size; at 0 every cancel request is honoured.
		int totalBytes = inputStream.available();
		byte[] bytes = new byte[bufferSize];
		int bytesCopied = 0;
		if (shouldContinueCopy(progressListener, bytesCopied, totalBytes))
			return false;
		int bytesRead;
		while ((bytesRead = inputStream.read(bytes, 0, bufferSize)) != -1)
		{
			outputStream.write(bytes, 0, bytesRead);
			bytesCopied += bytesRead;
			// With a total of 1000, after 800 bytes the ratio is 80, so a cancel is ignored and
			// copying goes on to the end.
			if (shouldContinueCopy(progressListener, bytesCopied, totalBytes))
				return false;
		}

		outputStream.flush();
		return true;
	}

	// Returns true when the listener cancels and less than 75% has been copied (or the total is zero), which stops the copy.
	private static boolean shouldContinueCopy(ProgressListener progressListener, int bytesCopied, int totalBytes)
	{
		return null != progressListener && !progressListener.onProgress(bytesCopied, totalBytes) && (totalBytes == 0 || bytesCopied * 100 / totalBytes < 75);
	}

	/**
	 * Any exception from close() is swallowed, including the NullPointerException a null argument
	 * causes.
	 */
	public static void closeQuietly(Closeable closeable)
	{
		try
		{
			closeable.close();
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * onProgress returns false to ask the copy to stop.
	 */
	public interface ProgressListener
	{
		public boolean onProgress(int progress, int max);
	}
}
