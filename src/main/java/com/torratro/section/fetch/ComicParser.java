/*
 * A single-method contract that turns a fetched section request into chapter info, where callers
 * treat a null result as failure.
 */
package com.torratro.section.fetch;

import com.torratro.entity.ChapterInfo;
import com.torratro.e.a.request.SectionRequest;

/**
 * 解析章节信息
 */

public interface ComicParser {
    ChapterInfo parse(SectionRequest entity);
}
