package format.epub.common.utils;

public class TextUtils2 {
    /** True when both are null or equal. */
    public static boolean isSame(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
