package format.epub.common.bookmodel;

import format.epub.common.text.model.EpubTextModel;
import format.epub.common.utils.TreeNode;

/**
 * A section of a chapter's own outline: its title text, where it starts (text model and entry)
 * and its place among its siblings.
 */
public class Section extends TreeNode<Section> {
    private String text;
    private EpubTextModel model;
    private int entryIndex;
    private int index = -1;

    public Section() {
        super();
    }

    public Section(Section parent) {
        super(parent);
    }

    public void init(EpubTextModel model, int entryIndex) {
        this.model = model;
        this.entryIndex = entryIndex;
    }

    public void appendText(String more) {
        text = text == null ? more : text + more;
    }

    public String getText() {
        return text;
    }

    public void setTitle(String title) {
        text = title;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public EpubTextModel getModel() {
        return model;
    }

    public int getEntryIndex() {
        return entryIndex;
    }
}
