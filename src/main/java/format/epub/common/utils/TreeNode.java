package format.epub.common.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of a tree (the table of contents): a parent, its children in order and its depth.
 */
public abstract class TreeNode<T extends TreeNode<T>> {
    public final T parent;
    public final int depth;
    private final List<T> children = new ArrayList<T>();

    protected TreeNode() {
        this(null);
    }

    @SuppressWarnings("unchecked")
    protected TreeNode(T parent) {
        this.parent = parent;
        this.depth = parent == null ? 0 : parent.depth + 1;
        if (parent != null) {
            ((TreeNode<T>) parent).children.add((T) this);
        }
    }

    public List<T> getChildren() {
        return children;
    }
}
