package com.qq.reader.view;

/**
 * The reading page's top toolbar: what its menu shows and who hears its clicks.
 */
public class ToolbarView {

    public interface OnMenuClickListener {
        void onMenuClick(int id, Object extra);
    }

    /**
     * The book type (1 shows the book items) and the state of the idea item (1: labelled "show", 2: "hide", else none).
     */
    public static class TopBarState {
        private final int bookType;
        private final int ideaState;

        public TopBarState(int bookType, int ideaState) {
            this.bookType = bookType;
            this.ideaState = ideaState;
        }

        public int getBookType() {
            return bookType;
        }

        public int getIdeaState() {
            return ideaState;
        }
    }
}
