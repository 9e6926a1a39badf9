/*
 * Locates the cover image named by a package file. While reading, it maps each manifest item id to
 * its href. It also records either the id from meta name="cover" or, directly, the href of an item
 * whose properties contain cover-image. find prefers that direct href, falls back to the id
 * lookup, and resolves the result against the package's folder. It returns null when reading
 * fails, no cover is named or the file is absent.
 */
package format.epub.common.archive.opf;

import format.epub.common.b.Resource;
import format.epub.common.core.xhtml.ElementNodeFilter;
import format.epub.common.image.FileImage;
import format.epub.common.image.ImageData;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

/**
 * The cover image a package names: the manifest item of meta name="cover", or an item with the
 * cover-image property.
 */
class CoverImageFinder extends ElementNodeFilter {
    private final Map<String, String[]> items = new HashMap<String, String[]>();
    private String coverId;
    private String coverHref;

    ImageData find(Resource opf) {
        if (!read(opf)) {
            return null;
        }
        if (coverHref == null && coverId != null && items.get(coverId) != null) {
            coverHref = items.get(coverId)[0];
        }
        if (coverHref == null) {
            return null;
        }
        String path = opf.getPath();
        // Keeps everything up to the last '/' or ':', e.g. "a.epub:OEBPS/content.opf" gives
        // "a.epub:OEBPS/", while a package at the archive root keeps the part up to ':'.
        String base = path.substring(0, Math.max(path.lastIndexOf('/'), path.lastIndexOf(':')) + 1);
        Resource image = Resource.fromPath(base + coverHref);
        return image == null || !image.exists() ? null : new FileImage("image/auto", image);
    }

    @Override
    protected void onNode(XmlPullParser parser) {
        String name = localName(parser);
        if (name.equals("meta") && "cover".equals(attribute(parser, "name"))) {
            coverId = attribute(parser, "content");
        } else if (name.equals("item")) {
            String href = attribute(parser, "href");
            items.put(attribute(parser, "id"), new String[]{href});
            String properties = attribute(parser, "properties");
            if (properties != null && properties.contains("cover-image")) {
                coverHref = href;
            }
        }
    }
}
