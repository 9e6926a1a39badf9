/*
 * Finds the .opf package document of an EPUB-style book and passes it to helpers for three jobs.
 * Each public entry point first resolves the .opf through findOpfEntry. A resource that is itself
 * .opf is used as is. Otherwise the path named in META-INF/container.xml is used, and failing that
 * the first child whose extension is opf. Validation, chapter-catalog loading and cover lookup
 * each return false or null when no .opf is found.
 */
package format.epub.common.archive.opf;

import com.qq.reader.readengine.model.BookFileUtils;

import format.epub.common.archive.BookMetaParser;
import format.epub.common.book.BookApi;
import format.epub.common.bookmodel.BookCacheBase;
import format.epub.common.bookmodel.ChapterCatalog;
import format.epub.common.b.Resource;
import format.epub.common.image.ImageData;

public class EpubArchiveHandler extends BookMetaParser {

    @Override
    public boolean accepts(Resource resource) {
        String fileType = resource.getExtension();
        return "oebzip".equals(fileType) || "opf".equals(fileType) || BookFileUtils.isBookExtension(fileType);
    }

    private Resource findOpfEntry(Resource resource) {
        if (!"opf".equals(resource.getExtension())) {
            Resource containerResource = Resource.resolveChild(resource, "META-INF/container.xml");
            if (containerResource.exists()) {
                ContainerXmlReader parser = new ContainerXmlReader();
                parser.parse(containerResource);
                String opfPath = parser.getOpfPath();
                if (opfPath != null) {
                    return Resource.resolveChild(resource, opfPath);
                }
            }
            //something bad. we must try to find out the *.opf file. 出问题了，文件不对，找不到opf
            for (Resource child : resource.listChildren()) {
                // The fallback looks only at the direct children from listChildren and takes the
                // first match in the order they come back.
                if (child.getExtension().equals("opf")) {
                    return child;
                }
            }
        } else {
            return resource;
        }
        // Reached only for a non-opf resource that yields neither a container path nor an .opf
        // child.
        return null;
    }

    // Book Validation 书籍验证
    @Override
    public boolean isValidBook(BookApi book) {

        Resource opf = findOpfEntry(book.getFile());
        return opf != null ? new OpfValidator(book).isValid(opf) : false;
    }

    @Override
    public boolean handleRequest(BookCacheBase request) {

        boolean result = false;

        // Requests other than a ChapterCatalog are not handled and give false.
        if (request instanceof ChapterCatalog) {
            // The file is marked cached before the .opf lookup, so the flag stays set even when no
            // .opf is found and false is returned.
            request.book.getFile().setCached(true);
            Resource opf = findOpfEntry(request.book.getFile());
            if (opf != null) {
                result = new OpfChapterLoader((ChapterCatalog) request).load(opf, request.getChapter());
            }
        }
        return result;
    }

    @Override
    public ImageData findCoverImage(Resource resource) {

        Resource opf = findOpfEntry(resource);
        return opf != null ? new CoverImageFinder().find(opf) : null;
    }
}
