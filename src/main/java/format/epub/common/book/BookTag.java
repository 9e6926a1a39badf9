/*
 * Interns book tags, each linked to an optional parent: intern trims the text, returns the parent
 * unchanged for null or blank text, and otherwise returns one shared instance per parent and text
 * from a static cache.
 */
package format.epub.common.book;

import java.util.HashMap;

/**
 * 图书的标签 
 */
public final class BookTag {

	/**
	 * 缓存
	 */
	private static final HashMap<BookTag, BookTag> cache =
			new HashMap<BookTag, BookTag>();

	/**
	 * 添加并获取标签
	 */
	public static BookTag intern(BookTag parent, String text) {
		if (text == null) {
			return parent;
		}
		text = text.trim();
		if (text.length() == 0) {
			return parent;
		}
		final BookTag tag = new BookTag(parent, text);
		final BookTag existing = cache.get(tag);
		if (existing != null) {
			return existing;
		} else {
			cache.put(tag, tag);
			return tag;
		}
	}

	public final BookTag parent;
	public final String text;

	private BookTag(BookTag parent, String text) {
		this.parent = parent;
		this.text = text;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof BookTag)) {
			return false;
		}
		final BookTag tag = (BookTag)obj;
		// Parents compare by identity, which works because the private constructor leaves intern
		// as the only source of tags.
		return (parent == tag.parent) && text.equals(tag.text);
	}

	@Override
	public int hashCode() {
		return parent == null ? text.hashCode() : parent.hashCode() + text.hashCode();
	}
}
