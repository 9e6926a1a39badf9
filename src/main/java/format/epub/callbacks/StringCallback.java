/*
 * Single-method callback that hands one String value to its receiver.
 */
package format.epub.callbacks;

public interface StringCallback {
    void accept(String string);
}
