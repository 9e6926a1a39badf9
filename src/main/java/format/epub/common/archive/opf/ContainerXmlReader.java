/*
 * Finds the package file named by the container document: onNode keeps the full-path of the first
 * rootfile element only, and getOpfPath stays null until parse has found one.
 */
package format.epub.common.archive.opf;

import format.epub.common.core.xhtml.ElementNodeFilter;

import org.xmlpull.v1.XmlPullParser;

/**
 * META-INF/container.xml: the path of the package (OPF) file in the archive.
 */
class ContainerXmlReader extends ElementNodeFilter {
    private String opfPath;

    @Override
    protected void onNode(XmlPullParser parser) {
        if (opfPath == null && "rootfile".equals(localName(parser))) {
            opfPath = attribute(parser, "full-path");
        }
    }

    void parse(format.epub.common.b.Resource container) {
        read(container);
    }

    String getOpfPath() {
        return opfPath;
    }
}
