/*
 * Represents a local file or directory through java.io.File, taking size, existence and names from
 * the file system and opening streams through the reader engine's file stream provider. Directory
 * listings skip names starting with a dot and are computed once per instance, then reused by
 * listChildren.
 */
package format.epub.common.b;

import com.qq.reader.readengine.ReadEngine;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FileResource extends Resource {
	private final File file;
	private List<Resource> children;

    FileResource(String path)
	{
		this(new File(path));
	}

	public FileResource(File file)
	{
		this.file = file;
		this.initTypeInfo();
	}
	@Override
	public boolean exists()
	{
		return this.file.exists();
	}
	@Override
	public long getSize()
	{
		return this.file.length();
	}
	@Override
	public boolean isDirectory()
	{
		return this.file.isDirectory();
	}
	@Override
	public String getPath()
	{
		return this.file.getPath();
	}
	@Override
	public String getName()
	{
		// Directories report their whole path as the name, files only the last segment.
		return this.isDirectory() ? this.getPath() : this.file.getName();
	}
	@Override
	public Resource getParent()
	{
		// A directory returns null here, and Resource.resolveChild relies on that null to treat
		// the parent as a directory and join the child name onto its path.
		return this.isDirectory() ? null : new FileResource(this.file.getParent());
	}
	@Override
	public FileResource getFileResource()
	{
		return this;
	}
	@Override
	public InputStream openStream() throws IOException
	{
		InputStream inputStream = ReadEngine.getInstance().getFileStreamProvider().openStream(this.file);
		return inputStream;
	}
	@Override
	protected List<Resource> listEntries()
    {
        File[] fileList = this.file.listFiles();
        
        if (fileList==null || fileList.length==0){
            return Collections.emptyList();
        }
        
        List<Resource> resourceList = new ArrayList<Resource>(fileList.length);
        
        for (File f : fileList){
            if (!f.getName().startsWith(".")){
                resourceList.add(new FileResource(f));
            }
        }
        
        return resourceList;
    }
	@Override
	public List<Resource> listChildren()
    {
		// Memoized on the first call, so later changes on disk are not seen by this instance, and
		// an empty list from a missing file is kept as well.
		if (this.children == null)
			this.children = super.listChildren();
		return this.children;
    }
}
