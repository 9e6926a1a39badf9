/*
 * Declares a single release method for freeing an ad object's resources.
 */
package com.qq.reader.module.readpage.business.gdt;

/**
 * 广告对象释放
 */
public interface Releasable {
    void release();
}
