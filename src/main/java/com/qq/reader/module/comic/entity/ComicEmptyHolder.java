/*
 * Empty class with no fields or methods; its only content is its type.
 */
package com.qq.reader.module.comic.entity;

public class ComicEmptyHolder {

}
