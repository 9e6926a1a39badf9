/*
 * Global settings backend. Constructing any subclass replaces the shared instance that getInstance
 * returns, and that instance stays null until the first construction.
 */
package format.epub.options;

public abstract class OptionStore {
    private static OptionStore ourInstance;

    public OptionStore() {
        ourInstance = this;
    }

    public static OptionStore getInstance() {
        return ourInstance;
    }

	// interned strings
    public abstract String getValue(String section, String name, String defaultValue);
	public abstract void removeValue(String section, String name);
    public abstract void putValue(String section, String name, String value);
}
