package format.epub.view;

/**
 * A page's start or end place. At the end of its paragraph it has a next place: the start of the
 * following non-empty paragraph, or an empty cursor at the end of the text; at the start of its
 * paragraph a previous place: the end of the non-empty paragraph before, or an empty cursor.
 */
public class PageCursor extends ParagraphCursor {
    public PageCursor() {
    }

    public PageCursor(Paragraph paragraph) {
        super(paragraph);
    }

    public PageCursor(ParagraphCursor cursor) {
        super(cursor);
    }

    public boolean hasNext() {
        return !isEmpty() && isEndOfParagraph();
    }

    public PageCursor getNext() {
        PageCursor next = new PageCursor(this);
        do {
            if (!next.nextParagraph()) {
                return new PageCursor();
            }
        } while (next.getParagraph().isEmpty());
        return next;
    }

    public boolean hasPrevious() {
        return !isEmpty() && isStartOfParagraph();
    }

    public PageCursor getPrevious() {
        PageCursor previous = new PageCursor(this);
        do {
            if (!previous.previousParagraph()) {
                return new PageCursor();
            }
        } while (previous.getParagraph().isEmpty());
        previous.moveToEnd();
        return previous;
    }
}
