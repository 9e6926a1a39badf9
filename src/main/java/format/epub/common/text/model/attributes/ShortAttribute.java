/*
 * Final attribute type that passes its short code straight to AttributeBase.
 */
package format.epub.common.text.model.attributes;

import format.epub.common.text.model.AttributeBase;

public final class ShortAttribute extends AttributeBase {
    public ShortAttribute(short code) {
        super(code);
    }
}
