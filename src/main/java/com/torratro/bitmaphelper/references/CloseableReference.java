/*
 * Gives each owner its own closeable handle onto one SharedReference, so the value is released
 * only after every handle has been closed. of creates the first handle, which holds the shared
 * count's initial 1; copy, copyOrNull and clone make further handles that each add one to that
 * count. close sets the closed flag once under the lock and then drops one count, so repeated
 * closes are harmless. finalize closes a handle its owner never closed, logging it when debug
 * logging is enabled.
 */
package com.torratro.bitmaphelper.references;

import com.torratro.util.DebugLog;

import java.io.Closeable;
import java.io.IOException;

/**
 * 引用计数器
 */
public class CloseableReference<T> implements Closeable, Cloneable {

    private static final String LOG_TAG = CloseableReference.class.getName();

    /**
     * Closeable上资源释放器的接口实现
     */
    private static final Releaser<Closeable> SAFE_RELEASER = new Releaser<Closeable>() {
        @Override
        public void release(Closeable closeable) {
            try {
                Closeables.close(closeable, true);
            } catch (IOException e) {
                // 忽略异常
            }
        }
    };

    /**
     * 是否已关闭
     */
    private boolean closed = false;

    /**
     * 自动引用计数器系统
     * 当引用计数等于零时释放掉对象
     */
    private final SharedReference<T> sharedReference;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    /**
     * 需要外部传入非null的的引用
     * 否则会崩溃
     *
     * @param sharedReference 共享的引用，会增加其引用计数
     */
    private CloseableReference(SharedReference<T> sharedReference) {
        // Used for copies: the shared count is raised here, and addReference throws
        // NullReferenceException if that count has already reached 0.
        this.sharedReference = Preconditions.checkNotNull(sharedReference);
        sharedReference.addReference();
    }

    /**
     * 需要外部传入非null的的引用
     * 否则会崩溃
     *
     * @param value    用户自定义的值
     * @param releaser 用户自定义的资源回收的回调，不允许为null
     */
    private CloseableReference(T value, Releaser<T> releaser) {
        // No addReference call is needed, since a new SharedReference starts at a count of 1 that
        // this handle owns.
        this.sharedReference = new SharedReference<T>(value, releaser);
    }

    /**
     * 静态方法来构造closeable reference实例
     *
     * @param t        用户自定义的值，为null时返回null
     * @param releaser 用户自定义的资源回收的回调，不允许为null
     */
    public static <T> CloseableReference<T> of(T t, Releaser<T> releaser) {
        if (t == null) {
            return null;
        }
        return new CloseableReference<T>(t, releaser);
    }

    @Override
    public void close() {
        synchronized (this) {
            if (closed) {
                return;
            }
            closed = true;
        }
        // Released outside the lock, so a releaser that runs when the count reaches 0 does not run
        // while this handle is locked.
        sharedReference.release();
    }

    /**
     * 获取值
     */
    public synchronized T get() {
        Preconditions.checkState(!closed);
        return sharedReference.get();
    }

    /**
     * 复制一个新的引用对象
     */
    public synchronized CloseableReference<T> copy() {
        Preconditions.checkState(isOpen());
        return new CloseableReference<T>(sharedReference);
    }

    /**
     * 安全的复制一份对象，已关闭时返回null
     */
    public synchronized CloseableReference<T> copyOrNull() {
        return isOpen() ? new CloseableReference<T>(sharedReference) : null;
    }

    /**
     * 检查此对象是否仍未关闭
     */
    public synchronized boolean isOpen() {
        return !closed;
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            synchronized (this) {
                if (closed) {
                    return;
                }
            }
            if (DebugLog.isLoggable()) {
                DebugLog.log(LOG_TAG, DebugLog.DEBUG_LEVEL,
                        "Finalized without closing: " + System.identityHashCode(this) + " " + System.identityHashCode(sharedReference) + " " + "(type = " + sharedReference.get().getClass().getSimpleName() + ")");
            }
            close();

        } finally {
            super.finalize();
        }
    }
}
