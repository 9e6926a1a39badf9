/*
 * Empty class with no fields or methods, usable only as a type.
 */
package format.epub.common.text.model.attributes;

public class StyleMarker {}
