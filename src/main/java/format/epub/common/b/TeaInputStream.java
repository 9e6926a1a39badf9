/*
 * Reads a file whose first 128 bytes are an encrypted header and whose remainder is plain. The
 * header is read and decrypted into a buffer lazily on the first read or skip, then served from
 * that buffer while position is below 128; past that, reads go straight to the underlying file
 * stream. position tracks the logical offset across both regions.
 */
package format.epub.common.b;

import com.qq.reader.common.drm.tea.TeaTool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class TeaInputStream extends InputStream {
	private FileInputStream stream;
	private long position;
	private byte[] buffer;

	public TeaInputStream(File file) throws FileNotFoundException {
		stream = new FileInputStream(file);
	}
	
	// The first 128 bytes of the file are TEA-encrypted in 8-byte blocks
	private void decryptHeader() {
		try {
			stream.read(buffer, 0, 128);
			byte[] headerBlock = new byte[8];

			int[] keyInts = TeaTool.getKeyInts();
			// Offsets 0, 8, …, 120 give sixteen blocks, each decrypted and written back in place.
			for (int offset = 0; offset <= buffer.length - 8; offset += headerBlock.length) {
				System.arraycopy(buffer, offset, headerBlock, 0, 8);
				headerBlock = TeaTool.teaDecrypt(headerBlock, keyInts);
				System.arraycopy(headerBlock, 0, buffer, offset, 8);
			}
		} catch(IOException e){
			e.printStackTrace();
		}
	}
	
	private void loadHeader() {
		// The null check makes the header load and decryption happen only once per stream.
		if (buffer == null) {
			buffer = new byte[128];
			decryptHeader();
		}
	}
	
	@Override
	public int read() throws IOException {
		if (position < 128) {
			loadHeader();
			return buffer[(int)position++] & 0xFF;
		} else {
			++position;
			return stream.read();
		}
	}
	
	@Override
	public int read(byte buffer[], int offset, int len) throws IOException {
		int actlen;
		if (position < 128) {
			loadHeader();
			// Example: at position 120 with len 20, 8 header bytes are copied and the other 12 are
			// read from the file into offset + 8.
			if (len > 128 - position) {
				actlen = (int)(128 - position);
			} else {
				actlen = len;
			}
			System.arraycopy(this.buffer, (int)position, buffer, offset, actlen);
			if (len - (128 - position) > 0) {
				int fileLen = stream.read(buffer, offset + (int)(128 - position), (int)(len - (128 - position)));
				if (fileLen > 0) {
					actlen += fileLen;
				}
			}
		} else {
			actlen = stream.read(buffer, offset, len);
		}
		if (actlen > 0) {
			position += actlen;
		}
		return actlen;
	}
	
	@Override
	public int available() throws IOException {
		return position < 128 ? (int)(128 - position) + stream.available() : stream.available();
	}
	
	@Override
	public void close() throws IOException {
		position = 0;
		stream.close();
	}
	
	@Override
	public long skip(long n) throws IOException {
		// If the skip ends inside the header only position moves; otherwise the header is loaded
		// so the file stream sits past byte 128, and the rest is skipped there. From position 100,
		// n = 50 gives actn 22, position 150 and a return of 28 + 22 = 50.
		long actn = position < 128 ? n - (128 - position) : n;
		if (actn < 0) {
			position += n;
		} else {
			loadHeader();
			long skipped = stream.skip(actn);
			position = skipped + 128;
			n = n - actn + skipped;
		}
		return n;
	}
	
	@Override
    public synchronized void reset() throws IOException {
		stream.reset();
	}
}
