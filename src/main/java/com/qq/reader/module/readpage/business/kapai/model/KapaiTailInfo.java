package com.qq.reader.module.readpage.business.kapai.model;

/**
 * The collectible-card block a chapter's page layout carries at the book's tail.
 */
public class KapaiTailInfo {
}
