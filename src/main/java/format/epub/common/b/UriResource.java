/*
 * Resources named by a URI string, created and resolved through the shared UriResourceFactory; the
 * URI is the path, its last segment the name, and no local file backs them.
 */
package format.epub.common.b;

import format.epub.common.utils.UriResourceFactory;

public abstract class UriResource extends Resource {
	private final String uri;

	public static UriResource fromString(String uri) {
		return UriResourceFactory.getInstance().createResource(uri);
	}

	static UriResource resolve(UriResource parent, String childUri) {
		return UriResourceFactory.getInstance().resolveChild(parent, childUri);
	}

	/**
	 * uri is stored before initTypeInfo, which reads it through getName.
	 */
	protected UriResource(String uri) {
		this.uri = uri;
		initTypeInfo();
	}

	@Override
	public String getPath() {
		return this.uri;
	}

	@Override
	public String getName() {
		return this.uri.substring(this.uri.lastIndexOf('/') + 1);
	}

	@Override
	public FileResource getFileResource() {
		return null;
	}
}
