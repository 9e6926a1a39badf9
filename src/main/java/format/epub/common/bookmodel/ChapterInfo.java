/*
 * A table-of-contents tree node carrying a title, a URL, a position index that stays -1 until set,
 * and an anchor that ties the entry to an offset inside a text model.
 */
package format.epub.common.bookmodel;

import format.epub.common.text.model.EpubTextModel;
import format.epub.common.utils.TreeNode;

public class ChapterInfo extends TreeNode<ChapterInfo> {
    int index = -1;
    public static class Anchor {
        /**
         * Immutable pair of a book offset and its text model; setAnchor always builds a new one
         * rather than changing the old.
         */
        public final int offset;
        public final EpubTextModel model;

        public Anchor(int offset, EpubTextModel model) {
            this.offset = offset;
            this.model = model;
        }
    }

    private String title;
    private Anchor anchor;

    private String url;

    public final String getTitle() {
        return this.title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public Anchor getAnchor() {
        return this.anchor;
    }

    public void setAnchor(EpubTextModel model, int bookOffset) {
        this.anchor = new Anchor(bookOffset, model);
    }

    protected ChapterInfo() { }

	/**
	 * 获取当前目录位置
	 */
	public int getIndex() {
		return index;
	}

	/**
	 * 设置当前目录位置
	 */
	public void setIndex(int index) {
		this.index = index;
	}

	public ChapterInfo(ChapterInfo left) {
        super(left);
    }

    /**
     * 获取URL
     */
    public String getUrl() {
        return url;
    }

    /**
     *  设置URL
     */
    public void setUrl(String url) {
        this.url = url;
    }
}
