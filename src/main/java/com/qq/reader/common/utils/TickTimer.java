package com.qq.reader.common.utils;

import android.os.CountDownTimer;

/**
 * 每隔一个时间间隔回调的类
 */

public class TickTimer extends CountDownTimer {

    private Listener listener;
    /**
     * Zero until the first tick, then the last reported value, and zero again at finish.
     */
    private long remaining = 0L;
    /**
     * Set true only through setRunning; onFinish clears it, and cancel() leaves it unchanged.
     */
    private boolean running = false;

    private int tag;

    /**
     * @param millisInFuture    The number of millis in the future from the call
     *                          to {@link #start()} until the countdown is done and {@link Listener#onFinish2()}
     *                          is called.
     * @param countDownInterval The interval along the way to receive
     *                          {@link Listener#onTick2(long)} callbacks.
     * @param tag               标志每一个TickTimer
     */
    public TickTimer(long millisInFuture, long countDownInterval, int tag) {
        super(millisInFuture, countDownInterval);
        this.tag = tag;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        remaining = millisUntilFinished;
        // A timer without a listener still counts down and updates its state.
        if (null != listener) {
            listener.onTick2(millisUntilFinished);
        }
    }

    @Override
    public void onFinish() {
        remaining = 0L;
        running = false;
        if (null != listener) {
            listener.onFinish2();
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public boolean isRunning() {
        return running;
    }

    public long getRemaining() {
        return remaining;
    }

    public int getTag() {
        return tag;
    }

    /**
     * 监听接口
     */
    public interface Listener {
        void onFinish2();

        void onTick2(long millisUntilFinished);
    }
}
