/*
 * Empty abstract base class; TitledNativeModel is one subclass of it.
 */
package com.qq.reader.module.bookstore.qnative.model;

public abstract class NativeModel {
}
