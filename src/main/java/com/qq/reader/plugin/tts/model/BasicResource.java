/*
 * A resource that keeps only what ResourceItem holds: a name, a start position and a local path.
 */
package com.qq.reader.plugin.tts.model;

import com.qq.reader.readengine.kernel.TextPosition;

public class BasicResource extends ResourceItem {

    public BasicResource(String resourceName,TextPosition source, String path) {
        super(resourceName,source,path);
    }

}
