/*
 * Read access to a named text model and its indexed elements.
 */
package format.epub.common.text.model;

public interface TextModel {
    ElementKind getElement(int index);
    String getName();
    int getLength();

    int getElementOffset(int index);
    int getElementLength(int index);
}
