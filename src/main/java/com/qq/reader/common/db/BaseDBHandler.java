package com.qq.reader.common.db;

/**
 * Base of the app's database handlers.
 */
public abstract class BaseDBHandler {
}
