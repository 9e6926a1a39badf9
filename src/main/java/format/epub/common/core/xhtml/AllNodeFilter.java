/*
 * Node filter whose accept returns true for every node type passed in.
 */
package format.epub.common.core.xhtml;

public abstract class AllNodeFilter extends NodeFilter {
    @Override
    public boolean accept(int nodeType) {
        return true;
    }
}
