/*
 * Represents entries of zip archives. A ZipArchive is built over a source that reopens the
 * parent's stream, and it is kept in a shared, synchronized map only while the parent is marked
 * cached; otherwise each size, stream or listing call parses a fresh archive. Listing failures
 * give an empty list and size failures give 0.
 */
package format.epub.common.b;

import format.epub.zip.ZipArchive;
import format.epub.zip.ZipEntryHeader;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public final class ZipEntryResource extends ArchiveResource {
	private static HashMap<Resource,ZipArchive> zipCache = new HashMap<Resource,ZipArchive>();

	static List<Resource> listZipEntries(final Resource parent) {
		try {
			final Collection<ZipEntryHeader> records = openZip(parent).getEntries();
			if (!records.isEmpty()) {
				final List<Resource> resources = new ArrayList<Resource>(records.size());
				for (ZipEntryHeader r : records) {
					resources.add(new ZipEntryResource(parent, r.fileName));
				}
				return resources;
			}
		} catch (IOException e) {
		}
		return Collections.emptyList();
	}

	private static ZipArchive openZip(final Resource parent) throws IOException {
		ZipArchive zip = null;

		// The cache check and the insert share one lock, so two threads cannot each store an
		// archive for the same parent.
		synchronized (zipCache) {
			if (parent.isCached()) {
				zip = zipCache.get(parent);
			}
			if (zip == null) {
				zip = new ZipArchive(new ZipArchive.StreamSource() {
					@Override
					public InputStream open() throws IOException {
						return parent.openStream();
					}
				});
				if (parent.isCached()) {
					zipCache.put(parent, zip);
				}
			}
		}

		return zip;
	}

	static void evictZip(Resource parent) {
		synchronized (zipCache) {
			zipCache.remove(parent);
		}
	}

	ZipEntryResource(Resource parent, String entryName) {
		super(parent, entryName);
	}

	@Override
	public long getSize() {
		try {
			return openZip(parent).getEntrySize(entryName);
		} catch (IOException e) {
			return 0;
		}
	}

	@Override
	public InputStream openStream() throws IOException {
		return openZip(parent).getEntryStream(entryName);
	}

	public static void clearZipCache() {
		synchronized (zipCache) {
			zipCache.clear();
		}
	}

	@Override
	public boolean exists() {
		// An entry exists when the parent's listing holds one with the same path, which rebuilds
		// the full entry list on every call.
		for (Resource resource : getParent().listChildren()) {
			if (resource.getPath().equals(getPath())) {
				return true;
			}
		}
		return false;
	}
}
