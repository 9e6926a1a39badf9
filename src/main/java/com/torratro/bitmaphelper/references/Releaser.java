/*
 * Callback that frees a managed value once its shared count reaches zero.
 */
package com.torratro.bitmaphelper.references;

/**
 * 资源释放器
 */
public interface Releaser<T> {

    void release(T value);

}
