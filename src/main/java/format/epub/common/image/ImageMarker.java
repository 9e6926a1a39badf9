/*
 * Empty marker interface that declares no methods.
 */
package format.epub.common.image;

public interface ImageMarker {}
