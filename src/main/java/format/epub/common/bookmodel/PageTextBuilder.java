/*
 * Turns parse callbacks into entries of a MutableTextModel and a tree of Sections. Callers bind
 * the model first, then open paragraphs with startParagraph or appendBreak. Most content writes
 * reach the model only while a paragraph is active. Characters wait in charBuffer until the next
 * other write or endParagraph flushes them. Text given to appendTextRange collects in textBuffer
 * and is handed to the current section when a child opens or the section closes. Anchors and
 * images go to the BookCacheBase the builder was created with.
 */
package format.epub.common.bookmodel;

import format.epub.common.css.style.ImageStyle;
import format.epub.common.css.style.TextStyle;
import format.epub.common.image.ImageData;
import format.epub.common.text.model.EpubTextModel;
import format.epub.common.text.model.MutableTextModel;
import format.epub.common.text.model.TextElement;
import format.epub.common.text.model.entry.ModelEntry;
import format.epub.common.utils.ArrayUtils;

import java.nio.charset.CharsetDecoder;
import java.util.HashMap;
import java.util.Map;

public class PageTextBuilder {
	/**
	 * 文本模型
	 * */
	private MutableTextModel model = null;
    public final BookCacheBase cache;
    /**
     * 当前目录节点
     * */
	private Section section;
	/**
	 * 是否激活。
	 * */
    private boolean active = false;

    /**
     * 是否包含text 文本
     * */
    private boolean hasText = false;
    /**
     * 待写入模型的字符缓冲
     */
    private char[] charBuffer = new char[4096];
    /**
     * charBuffer 中已缓存的字符数
     * */
    private int charCount;
    /**
     * 当前目录节点的文本
     */
    private StringBuilder textBuffer = new StringBuilder();
    /**
     * 每个段落开始时写入的字节
     * */
    private byte[] byteBuffer = new byte[20];
    /**
     * byteBuffer 中的字节数
     * */
    private int byteCount;
    /**当前超链接的类型字节*/
    private byte lastByte;
    /**当前超链接的目标*/
    private String hyperlinkTarget = "";
    /**
     * 字符解码器
     * */
    private CharsetDecoder decoder;
    /**
     * 为真时保留空白，并把字符同时记入 textBuffer
     * */
	private boolean inTag = false;
	/**
	 * 为真时保留前导空白，并允许追加分隔标记
	 * */
	private boolean needsSeparator = false;
	private Map<String, ImageStyle> imageStyles = new HashMap<String, ImageStyle>();
	private Map<String, TextStyle> textStyles = new HashMap<String, TextStyle>();
	private byte[] tmpBytes = new byte[4];

	/**
	 * Parsing starts at the cache's root section.
	 */
	public PageTextBuilder(BookCacheBase cache) {
		this.cache = cache;
		section = cache.rootSection;
	}

	/**
	 * 把缓存的字符写入模型
	 */
	private final void flushChars() {
		if (charCount > 0) {
		
			model.appendChars(charBuffer, 0, charCount);
			charCount = 0;
			if (decoder != null) {
				decoder.reset();
			}
			
		}
	}
	/**
	 * 写入一个字节，结束字节与当前超链接类型相同时清除超链接
	 * @param data
	 */
	public final void appendByte(byte data, boolean open) {
		if (active) {
			// Buffered characters are flushed first so they land before this byte in the model.
			flushChars();			
			model.appendByte(data,open);

		}
		// The link is cleared even when inactive, so a closing byte outside a paragraph still ends
		// it and later paragraphs stop reopening it.
		if (!open && hyperlinkTarget.length() != 0 && data == lastByte) {
			hyperlinkTarget = "";

		}
	}

	/**
	 * @param element
	 * @param length
	 *            text 内容长度
	 */
	public final void appendElement(TextElement element, int length) {
		if (active) {
			flushChars();
			model.appendElement(element,length);
		
		}
	}

	/**
	 * @param flag
	 */
	public final void appendFlag(boolean flag) {
		if (active) {
			flushChars();
			model.appendFlag(flag);

		}

	}

	/**
	 * 与 appendFlag 相同，但不检查是否激活
	 * @param flag
	 */
	public final void setFlag(boolean flag) {
			flushChars();	
			model.appendFlag(flag);

	}
	/**
	 * 在单独的段落中写入条目
	 * @param entry
	 */
	public void appendEntry(ModelEntry entry) {
		if (model != null) {

			// The entry gets a paragraph of its own. The current paragraph is ended and a new one
			// opened, repeating buffered bytes and any open link. Then the entry is written and
			// that paragraph ended. needsSeparator is set so that a later line or page break
			// marker may be added.
			needsSeparator = true;
			endParagraph();
			appendBreak();

			model.appendEntry(entry);

			endParagraph();

		

		}
	}

	/**
	 * 字节写入缓冲,若数组不够，扩充长度
	 * @param data
	 */
	public final void bufferByte(byte data) {
		byte[] buffer = byteBuffer;
		//变长
		if (buffer.length == byteCount) {
			// When full, the array is replaced by one twice as long holding the bytes so far, e.g.
			// 20 grows to 40.
			buffer = ArrayUtils.copyPrefix(buffer, byteCount, byteCount << 1);
			byteBuffer = buffer;
		}
		buffer[byteCount++] = data;
	}

	/**
	 * 开始一个新段落
	*/
	public final void appendBreak() {

		startParagraph((byte) 0);
	}

	/**
	 * 结束上一个段落，写入段落标记、缓冲的字节和当前超链接，并激活
	*/
	public final void startParagraph(byte i) {
		// Every paragraph begins with the marker, then each byte buffered so far written as open.
		// An open hyperlink is written again, so a link spanning paragraphs continues in the new
		// one.
		endParagraph();
		MutableTextModel model = this.model;
		if (model != null) {

			model.appendMarker(i);
			byte[] buffer = byteBuffer;
			// Bytes are never removed from byteBuffer, so they are repeated at the start of every
			// later paragraph.
			for (int j = 0, len = byteCount; j < len; j++) {
				model.appendByte(buffer[j], true);
			}

			if (hyperlinkTarget.length() != 0) {
				model.appendHyperlink(lastByte, getKind(lastByte), hyperlinkTarget);

			}
			active = true;

		}
	}

	/**
	 *结束上一个段落
	 */
	public final void endParagraph() {
		if (active) {
			flushChars();
			active = false;
			hasText = false;
		}
	}
	/**
	 * 仅当需要分隔且上一条目类型不同时写入标记
	 * @param i 标记类型
	 */
	private final void appendMarker(byte i) {
		MutableTextModel model = this.model;
	
		// The marker is written only when needsSeparator is set and the last entry's kind differs
		// from i; needsSeparator is then cleared. An empty model gets no marker. Two
		// appendLineBreak calls in a row therefore write at most one marker.
		if (model != null && needsSeparator) {
			int len = model.getEntryCount();
			if (len > 0 && model.getEntry(len - 1).getKind() != i) {
				model.appendMarker(i);
				needsSeparator = false;
			}
		}
	}

	public final void appendLineBreak() {
		appendMarker((byte) 4);
	}

	public final void appendPageBreak() {
		appendMarker((byte) 6);
	}

	/**
	 *绑定缓存的文本模型,同时先释放之前的模型
	 */
	public final void bindModel() {
		// Only a different, previously bound model is closed; rebinding the same model keeps it
		// open.
		if (model != null && model != cache.textModel) {
			model.close();
		}
		// The cast requires cache.textModel to be a MutableTextModel, or a ClassCastException is
		// thrown.
		model = (MutableTextModel) cache.textModel;
	}

	/**
	 * @param chars
	 */
	public final void appendChars(char[] chars) {
		appendCharsRange(chars, 0, chars.length, false);

	}
	/**
	 * 写入字符，未激活或长度为 0 时忽略
	 *
	 * @param charBuffer
	 * @param offset
	 * @param activeChunkSize
	 * @param whiteSpace 为真且没有缓存字符时直接写入模型
	 */
	public final void appendCharsRange(char[] charBuffer, int offset, int activeChunkSize,
			boolean whiteSpace) {
		if (active && activeChunkSize != 0) {

			// Outside inTag mode, leading whitespace is dropped while needsSeparator is false. For
			// example, "  ab" is written as "ab". A chunk of only whitespace returns without
			// setting hasText.
			if (!inTag) {
				if (!needsSeparator) {
					// 跳过前导空白
					while (activeChunkSize > 0 && Character.isWhitespace(charBuffer[0+offset])) {
						--activeChunkSize;
						++offset;
					}
					if (activeChunkSize == 0) {
						return;
					}
				}
				
			}
			hasText = true;
			// A whitespace chunk with nothing buffered bypasses the buffer and goes straight to
			// the model.
			if (whiteSpace && charCount == 0 && !inTag) {
				model.appendChars(charBuffer, offset, activeChunkSize);
			} else {
				int start = charCount;
				int index = start + activeChunkSize;
				// The buffer grows to exactly the length needed: 4090 buffered plus 10 new gives
				// 4100.
				if (this.charBuffer.length < index) {
					this.charBuffer = ArrayUtils.copyPrefix(this.charBuffer, start, index);
				}
				System.arraycopy(charBuffer, offset, this.charBuffer, start, activeChunkSize);
				charCount = index;
				// In inTag mode the new characters are also copied into textBuffer for the current
				// section.
				if (inTag) {
					appendTextRange(this.charBuffer, start, activeChunkSize);
				}
			}
			if (!inTag) {
				needsSeparator = true;
			}

		}
	}

	
	 private static byte getKind(byte data) {
        // '%' maps to kind 2; any other byte maps to kind 1.
        return  data == '%' ? (byte) 2 : (byte) 1;
    }
	/**
	 * 写入超链接，并记为当前超链接
	 * @param data
	 * @param node
	 */
	public final void appendHyperlink(byte data, String node) {
		if (active) {
			flushChars();

			model.appendHyperlink(data, getKind(data),node);
	
		}
		// Remembered even when inactive, so the next startParagraph reopens the link. A closing
		// appendByte with the same byte clears it.
		lastByte = data;
		hyperlinkTarget = node;
	}
	/**
	 * 记录锚点对应的条目位置
	 */
	public final void registerAnchor(String anchor) {
		final MutableTextModel model = this.model;
		if (model != null) {
			// While a paragraph is active, the anchor points at its last entry (count − 1);
			// otherwise it points at the next entry to be written (count). With 5 entries, active
			// gives 4 and inactive gives 5.
			int len = model.getEntryCount();	
			int index = len;
			if (active) {
				index--;
			}
			cache.putPageInfo(anchor, model, index);
			
		}
	} 
	/**
	 * @param chars
	 */
	public final void appendText(char[] chars) {
		appendTextRange(chars, 0, chars.length);
	}

	/**
	 * 把字符记入当前目录节点的文本
	 * @param chars
	 * @param index 起始位置
	 * @param start 长度
	 */
	public final void appendTextRange(char[] chars, int index, int start) {
		// The index parameter is the offset and start is the length. Nothing is gathered for a
		// zero length or when there is no current section.
		if (start != 0 && section != null) {
			textBuffer.append(chars,index,start);
		}
	}
	
	
	/**
	 * @param index
	 */
	public final void openRootSection(int index) {
		openSection(cache.textModel,index);
	}
	/***
	 * 为当前模型打开一个子目录节点，并把已收集的文本交给当前节点
	 * @param model
	 * @param index 条目位置，-1 表示当前末尾
	 */
	public  final void openSection(EpubTextModel model,int index) {
		EpubTextModel append = this.model;
		// Nothing happens unless model is the bound model, and -1 stands for the current entry
		// count.
		if (append == model) {
			if (index == -1) {
				index = append.getEntryCount();
			}
			Section parent = section;

			// Before descending, the current section receives the text gathered so far, or "..."
			// if it has no text yet. At the root (depth 0) the gathered text is discarded instead.
			if (parent.depth > 0) {
				if (textBuffer.length() > 0) {
					parent.appendText(textBuffer.toString());
					textBuffer.delete(0,textBuffer.length());
				} else if (parent.getText() == null) {
					parent.appendText("...");
				}
			} else {
				textBuffer.delete(0,textBuffer.length());
			}
			// The child starts at the given entry index and becomes current, so later gathered
			// text belongs to it.
			Section child = new Section(parent);
			child.init(this.model,index);

			section = child;

		}
	}

	/***
	 * @param attr
	 */
	public final void setSectionStyle(int attr) {
		Section section = this.section;
		if (section != null) {
			section.setIndex(attr);
		}
	}


	public final void setSectionTitle(String title) {
		Section section = this.section;
		if (section != null) {
			section.setTitle(title);
		}
	}

	/**
	 * 移到父节点
	 */
	public final void closeSection() {
		Section section = this.section;

		// The root is never left, and its gathered text is discarded. Any other section receives
		// its text, or "..." if it has none, and its parent becomes current.
		int depth = section.depth;
		if (depth == 0) {
			textBuffer.delete(0,textBuffer.length());
		} else {

			if (textBuffer.length() > 0) {
				section.appendText(textBuffer.toString());
				textBuffer.delete(0,textBuffer.length());
			} else if (section.getText() == null) {
				section.appendText("...");
			}
			this.section = section.parent;
		}
	}

	public final boolean isActive() {
		return active;
	}

	public boolean hasText() {
		return hasText;
	}

	/**
	 * 写入带样式的文本，未激活时单独成段
	 *
	 * @param data
	 * @param fontAttr
	 */
	public final void appendStyledText(String data, short fontAttr) {
		MutableTextModel model = this.model;
		if (model != null) {
			// Inside an active paragraph the text joins it. Otherwise it gets a paragraph of its
			// own, wrapped in an open and a close byte 10.
			needsSeparator = true;
			if (active) {
				flushChars();
				model.appendStyledText(data, fontAttr);
			} else {
				startParagraph((byte) 0);
				model.appendByte((byte) 10,true);
				model.appendStyledText(data, fontAttr);
				model.appendByte((byte) 10,false);
				endParagraph();

			}
		}
	}
	/**
	 * 写入带样式的注释文本，未激活时单独成段
	 *
	 * @param data
	 * @param fontAttr
	 */
	public final void appendNotedText(String data, short fontAttr) {
		MutableTextModel model = this.model;
		if (model != null) {

			// Works like appendStyledText, but outside a paragraph the text is wrapped in byte 38
			// instead.
			needsSeparator = true;
			if (active) {
				flushChars();
				model.appendStyledText(data, fontAttr);
			} else {

				startParagraph((byte) 0);

				model.appendByte((byte) 38, true);

				model.appendStyledText(data, fontAttr);

				model.appendByte((byte) 38, false);

				endParagraph();

			}
		}
	}

	/**
	 *book cache
	 *
	 * @param id
	 */
	public final void putImage(String id, ImageData image) {
		cache.putImage(id, image);
	}

	/**
	 * @param len 空格符的数量
	 */
	public final void appendSpacing(short len) {

		// Skipped outside a paragraph.
		if (active) {
			flushChars();
			model.appendSpacing(len);
		}

	}
}
