/*
 * Builds and describes resources for entries inside archive files. Entry names are normalized
 * first, then the parent's archive type bits pick the entry class, which covers only zip, so
 * tar-typed or untyped parents yield null or an empty listing. An entry's path is the parent path,
 * a colon and the entry name, and its existence and owning local file come from the parent chain.
 */
package format.epub.common.b;

import java.util.Collections;
import java.util.List;

abstract public class ArchiveResource extends Resource {
	/**
	 * Strips leading "./", drops "/./" segments and folds "name/../" away: "a/b/../c" finds "/../"
	 * at 3 and the previous '/' at 1, giving "a/c". With no earlier '/', as in "b/../c",
	 * everything through "/../" is dropped and the loop stops, giving "c".
	 */
	public static String normalizePath(String path) {
		while (path.startsWith("./")) {
			path = path.substring(2);
		}
		for (int pos; (pos = path.lastIndexOf("/./")) != -1; ) {
			path = path.substring(0, pos) + path.substring(pos + 2);
		}
		for (int pos; (pos = path.indexOf("/../")) > 0; ) {
			final int prev = path.lastIndexOf('/', pos - 1);
			if (prev != -1) {
				path = path.substring(0, prev) + path.substring(pos + 3);
			} else {
				path = path.substring(pos + 4);
				break;
			}
		}
		return path;
	}

	public static ArchiveResource createArchive(Resource parent, String entryName) {
		ArchiveResource resource = null;

		if (parent != null) {
			entryName = normalizePath(entryName);

			switch (parent.typeFlags & TYPE_MASK_ARCHIVE) {
				case TYPE_ZIP:
					resource = new ZipEntryResource(parent, entryName);
					break;
			}

		}
		return resource;
	}

	static List<Resource> listArchiveEntries(Resource parent) {
		switch (parent.typeFlags & TYPE_MASK_ARCHIVE) {
			case TYPE_ZIP:
				return ZipEntryResource.listZipEntries(parent);
			default:
				return Collections.emptyList();
		}
	}

	protected final Resource parent;
	protected final String entryName;

	/**
	 * Fields are set before initTypeInfo because it reads getName, which returns entryName.
	 */
	protected ArchiveResource(Resource parent, String entryName) {
		this.parent = parent;
		this.entryName = entryName;
		initTypeInfo();
	}

	@Override
	public boolean exists() {
		return parent.exists();
	}

	@Override
	public boolean isDirectory() {
		return false;
	}

	@Override
	public String getPath() {
		return parent.getPath() + ':' + entryName;
	}

	@Override
	public String getName() {
		return entryName;
	}

	@Override
	public Resource getParent() {
		return this.parent;
	}

	@Override
	public FileResource getFileResource() {
		// Walking the whole chain lets an entry of an archive nested in another archive still
		// reach the local file; chains without one, such as URI-based ones, give null.
		for (Resource r = parent; r != null; r = r.getParent()) {
			if (r instanceof FileResource) {
				return (FileResource)r;
			}
		}
		return null;
	}
}
