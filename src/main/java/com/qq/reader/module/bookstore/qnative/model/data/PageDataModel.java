package com.qq.reader.module.bookstore.qnative.model.data;

/**
 * The data model a reply page keeps beside its cards (ReplyPage.dataModel); nothing reads it yet.
 */
public class PageDataModel {
}
