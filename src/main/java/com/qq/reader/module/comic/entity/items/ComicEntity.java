/*
 * Declares an empty interface with no methods, so it works only as a type tag.
 */
package com.qq.reader.module.comic.entity.items;

public interface ComicEntity {
}
