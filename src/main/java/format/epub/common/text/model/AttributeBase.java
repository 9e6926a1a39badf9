package format.epub.common.text.model;

/**
 * A thing written into a text model, told apart by its code.
 */
public abstract class AttributeBase {
    public final short code;

    protected AttributeBase(short code) {
        this.code = code;
    }
}
