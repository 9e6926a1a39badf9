/*
 * Image source that holds a name fixed at construction and leaves opening the data stream to each
 * subclass.
 */
package format.epub.common.image;

import java.io.InputStream;

public abstract class AbstractImageSource implements ImageSource {
    private final String name;

    public AbstractImageSource(String name) {
        this.name = name;
    }

    public final String getName() {
        return this.name;
    }

    public abstract InputStream openStream();
}
