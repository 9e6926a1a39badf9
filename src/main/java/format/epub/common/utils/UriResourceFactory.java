package format.epub.common.utils;

import format.epub.common.b.UriResource;

/**
 * Makes resources for URI strings. The reader opens books and their parts only as files and
 * archive entries, so no URI scheme is served: both give null, which callers take as "no such
 * resource".
 */
public class UriResourceFactory {
    private static final UriResourceFactory instance = new UriResourceFactory();

    public static UriResourceFactory getInstance() {
        return instance;
    }

    public UriResource createResource(String uri) {
        return null;
    }

    public UriResource resolveChild(UriResource parent, String childUri) {
        return null;
    }
}
