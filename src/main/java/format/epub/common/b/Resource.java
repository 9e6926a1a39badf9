/*
 * Base for local files, URI resources and archive entries, each addressed by a path string that
 * also drives equals and hashCode. The static factories turn paths into the right subclass: paths
 * not starting with '/' go to the URI factory, and a ':' after the second character splits an
 * archive path from an entry name. A static path-keyed cache, filled and emptied through
 * setCached, lets lookups return one shared instance, and uncaching a zip also drops its parsed
 * archive. Subclass constructors must call initTypeInfo once their name data is set.
 */
package format.epub.common.b;

import com.qq.reader.readengine.model.BookFileUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public abstract class Resource {
	// value constants
	static final int
		TYPE_MASK_ARCHIVE = 0xFF00,
		TYPE_ZIP = 0x0100,
		TYPE_TAR = 0x0200;

	/**
	 * Shared by all callers and keyed by getPath; entries appear only through setCached(true).
	 */
	private static final HashMap<String,Resource> cache = new HashMap<String,Resource>();

	protected int typeFlags;

	private String extension, fileName;

	private boolean cached;

	/**
	 * 获取Resource对象
	 */
	public static Resource resolveChild(Resource parent, String childName) {
		if (parent == null) {
			Resource r = cache.get(childName);
			if (r != null) {
				return r;
			} else {
				return !childName.startsWith("/")
					? UriResource.fromString(childName)
					: new FileResource(childName);
			}
		}

		Resource found = null;

		// A FileResource with no parent is a directory (see FileResource.getParent), so the child
		// is joined by path; a regular file such as a zip falls through to the archive branch.
		if (parent instanceof FileResource && parent.getParent() == null) {
			found = new FileResource(parent.getPath() + "/" + childName);
		} else if (parent instanceof UriResource) {
			found = UriResource.resolve((UriResource)parent, childName);
		} else {
			found = ArchiveResource.createArchive(parent, childName);
		}

		// A cached instance with the same path is returned instead of the new one, so callers
		// share its state, including its zip cache entry.
		if (!cache.isEmpty() && found != null) {
			final Resource v = cache.get(found.getPath());
			if (v != null) {
				return v;
			}
		}
		return found;
	}

	/**
	 * Returns the resource for the first path if it exists, otherwise the one for the second path.
	 */
	public static Resource resolveFirst(String a, String b) {
		Resource aA = fromPath(a);

		if (aA == null || !aA.exists()) {
			return fromPath(b);
		}
		return aA;
	}


	public static Resource fromPath(String path) {
		if (path == null) {
			return null;
		}

		Resource r = cache.get(path);
		if (r != null) {
			return r;
		}

		if (!path.startsWith("/")) {
			return UriResource.fromString(path);
		}

		// lastIndexOf picks the innermost entry: "/b.epub:OEBPS/c.html" splits into the archive
		// "/b.epub", resolved recursively, and the entry "OEBPS/c.html". A colon at index 0 or 1
		// is not treated as a separator.
		final int pos = path.lastIndexOf(':');
		if (pos <= 1) {
			return new FileResource(path);
		}

		return ArchiveResource.createArchive(fromPath(path.substring(0, pos)), path.substring(pos + 1));
	}

	protected void initTypeInfo() {
		final String name = getName();
		String ext = "";
		int pos = name.lastIndexOf('.');
		// Requiring pos > 0 means a name whose only dot is its first character, such as ".zip",
		// gets no extension.
		if (pos > 0) {
			// Interning lets the checks below compare with == against string literals, which are
			// themselves interned.
			ext = name.substring(pos + 1).toLowerCase().intern();
		}
		extension = ext;
		fileName = name.substring(name.lastIndexOf('/') + 1);

		int type = 0;
		if (extension == "zip") {
			type = TYPE_ZIP;
		} else if (extension == "oebzip") {
			type = TYPE_ZIP;
		} else if (BookFileUtils.isZipBasedExtension(extension)) {

			type = TYPE_ZIP;
		} else if (extension == "tar") {
			type = TYPE_TAR;
		}
		typeFlags = type;
	}

	public abstract boolean exists();
	public abstract boolean isDirectory();
	/**
	 * Any bit in the archive mask counts, so tar files are archives here even though only zip
	 * entries can be listed.
	 */
	public final boolean isArchive() { return (typeFlags & TYPE_MASK_ARCHIVE) != 0; }

	public abstract long getSize();
	public abstract String getPath();
	public abstract String getName();
	public abstract Resource getParent();
	public final String getShortName() { return fileName; }
	public final String getExtension() { return extension; }
	public abstract FileResource getFileResource();
	public abstract InputStream openStream() throws IOException;

	protected List<Resource> listEntries() {
		return Collections.emptyList();
	}

	/**
	 * Missing resources and plain files give an empty list; directories use listEntries and
	 * archives list their entries.
	 */
	public List<Resource> listChildren() {
		if (exists()) {
			if (isDirectory()) {
				return listEntries();
			}
			if (isArchive()) {
				return ArchiveResource.listArchiveEntries(this);
			}
		}
		return Collections.emptyList();
	}

	@Override
	public int hashCode() {
		return getPath().hashCode();
	}

	@Override
	public boolean equals(Object object) {
		if (object == this) {
			return true;
		}
		if (!(object instanceof Resource)) {
			return false;
		}
		return getPath().equals(((Resource)object).getPath());
	}

	protected boolean isCached() {
		return this.cached;
	}

	public void setCached(boolean cached) {
		this.cached = cached;
		if (cached) {
			cache.put(getPath(), this);
		} else {
			cache.remove(getPath());
			// Releases the parsed archive kept for this resource in the zip cache, which openZip
			// only consults while the resource is cached.
			if ((typeFlags & TYPE_ZIP) != 0) {
				ZipEntryResource.evictZip(this);
			}
		}
	}

	public static void clearCache() {
		cache.clear();
	}
}
