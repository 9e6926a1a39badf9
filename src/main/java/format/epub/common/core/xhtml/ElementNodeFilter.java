/*
 * Node filter that accepts node type 2 and rejects every other type.
 */
package format.epub.common.core.xhtml;

public abstract class ElementNodeFilter extends NodeFilter {
    @Override
    public boolean accept(int nodeType) {
        return nodeType == 2;
    }
}
