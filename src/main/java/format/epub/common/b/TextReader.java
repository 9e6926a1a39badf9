/*
 * Abstract character source that reports readiness, fills buffers and restarts.
 */
package format.epub.common.b;

public abstract class TextReader {
	public abstract boolean isReady();
	public abstract int readChars(char[] chars, int length);

	public abstract void reset();
}
