/*
 * Makes sure a directory, or a file and its parent directories, exists, and reports whether it
 * does afterwards.
 */
package com.qq.reader.readengine.layout2;

import java.io.File;
import java.io.IOException;

public class FileUtils
{
  public static boolean ensureDirectory(File dir)
  {
    boolean result = true;
    if (dir == null)
      result = false;
    else if (!dir.exists())
      synchronized (FileUtils.class)
      {
        result = dir.mkdirs();
      }
    return result;
  }

  public static boolean createFile(File file)
  {
    boolean result = false;
    // A path with no parent directory gives a null parent, which ensureDirectory rejects, so no
    // file is created.
    if (ensureDirectory(file.getParentFile()))
    {
      if (file.exists())
        result = true;
      else
        try
        {
          result = file.createNewFile();
        }
        catch (IOException e)
        {
          // The IOException is only printed, and the method returns false.
          e.printStackTrace();
        }
    }
    return result;
  }
}
