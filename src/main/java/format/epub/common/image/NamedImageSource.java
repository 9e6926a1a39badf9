/*
 * Abstract image source that only forwards its name to AbstractImageSource.
 */
package format.epub.common.image;

public abstract class NamedImageSource extends AbstractImageSource {
    public NamedImageSource(String name) {
        super(name);
    }
}
