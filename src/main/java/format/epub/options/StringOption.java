package format.epub.options;

/**
 * A text option kept in the option store, with a default.
 */
public class StringOption extends Option {
    private final String defaultValue;

    public StringOption(String section, String key, String defaultValue) {
        super(section, key);
        this.defaultValue = defaultValue;
    }

    public String getValue() {
        return readValue(defaultValue);
    }

    public void setValue(String value) {
        writeValue(value);
    }
}
