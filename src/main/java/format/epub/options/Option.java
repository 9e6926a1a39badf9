/*
 * Base for persisted settings identified by a section and a key, both interned at construction.
 * Reading, writing and removing a value all go through the OptionStore singleton. When no store
 * exists yet, a read falls back to the given default, and a write or removal does nothing. enabled
 * starts false for every option.
 */
package format.epub.options;

public abstract class Option {
    private final String section;
    private final String key;

    protected boolean enabled;

    protected Option(String section, String key) {
        this.section = section.intern();
        this.key = key.intern();
        this.enabled = false;
    }

    protected final String readValue(String defaultValue) {
        final OptionStore store = OptionStore.getInstance();
        return store != null ? store.getValue(section, key, defaultValue) : defaultValue;
    }

    protected final void writeValue(String value) {
        final OptionStore store = OptionStore.getInstance();
        if (store != null) {
            store.putValue(section, key, value);
        }
    }

    protected final void removeValue() {
        final OptionStore store = OptionStore.getInstance();
        if (store != null) {
            store.removeValue(section, key);
        }
    }
}
