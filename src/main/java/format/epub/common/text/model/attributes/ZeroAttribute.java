/*
 * Final attribute that always passes code 0 to AttributeBase.
 */
package format.epub.common.text.model.attributes;

import format.epub.common.text.model.AttributeBase;

public final class ZeroAttribute extends AttributeBase {
    public ZeroAttribute() {
        super((short)0);
    }
}
