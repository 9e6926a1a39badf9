/*
 * Interface for objects that report their kind as one byte.
 */
package format.epub.common.text.model;

public interface ElementKind {
    byte getKind();
}
