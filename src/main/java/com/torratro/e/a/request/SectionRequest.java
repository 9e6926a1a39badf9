/*
 * Holds a chapter and a type code that a loader's parse reads.
 */
package com.torratro.e.a.request;

import com.torratro.entity.ChapterInfo;

public class SectionRequest {
    public ChapterInfo comic;
    public String sectionId;
    public int type;
}
