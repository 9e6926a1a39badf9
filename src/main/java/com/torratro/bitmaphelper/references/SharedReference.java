/*
 * Counts the owners of one value and hands it to a Releaser when the last owner lets go. The count
 * starts at 1 for the creator; addReference and release raise and lower it under the object lock,
 * and both throw NullReferenceException once it has reached 0. For example, a new reference is at
 * 1 and one addReference makes 2; two releases then give 1 and 0, and the second one calls the
 * releaser and clears the value.
 */
package com.torratro.bitmaphelper.references;

/**
 * 自动内存管理引用计数系统
 * 当引用计数等于零时释放掉对象的内存
 */
public class SharedReference<T> {

    /**
     * 保存的真实的要管理的资源
     */
    private T value;

    /**
     * 引用计数
     */
    private int refCount;

    /**
     * 引用计数归零时使用的资源释放器
     */
    private final Releaser<T> releaser;

    /**
     * 唯一构造函数，需要被管理的值，和对应的资源释放器，并把引用计数设置好
     */
    public SharedReference(T value, Releaser<T> releaser) {

        this.value = Preconditions.checkNotNull(value);
        this.releaser = Preconditions.checkNotNull(releaser);
        refCount = 1;

    }

    /**
     * 获取被管理的值
     */
    public synchronized T get() {
        return value;
    }

    /**
     * 检查引用计数是否大于0，大于0则代表引用还在
     */
    public synchronized boolean isValid() {

        return refCount > 0;

    }

    /**
     * 判断引用是否还存在
     */
    public static boolean isValidReference(SharedReference<?> sharedReference) {

        return sharedReference != null && sharedReference.isValid();

    }

    /**
     * 添加引用，注意，这里只是对计数器进行增加，在release中对应减少
     */
    public synchronized void addReference() {
        ensureValid();
        refCount++;
    }

    /**
     * 减少一个引用计数，如果是最后一个引用那么将会直接释放掉内存
     */
    public void release() {
        if (decrementRefCount() == 0) {
            // The releaser runs outside the lock; only the count change itself is synchronized.
            releaser.release(value);

            synchronized (this) {
                // Cleared after release, so get returns null from then on.
                value = null;
            }
        }
    }

    /**
     * 减少一个引用计数，并返回剩余的引用计数
     */
    private synchronized int decrementRefCount() {
        ensureValid();

        Preconditions.checkArgument(refCount > 0);

        refCount--;
        return refCount;
    }

    /**
     * 确保引用仍然有效，否则抛出异常
     */
    private void ensureValid() {

        if (!isValidReference(this)) {
            throw new NullReferenceException();
        }
    }

    /**
     * 一个简单类 Shared引用异常
     */
    public static class NullReferenceException extends RuntimeException {
        public NullReferenceException() {
            super("Null shared reference");
        }
    }

}
