/*
 * Callback contract with one hook for entering and one for exiting.
 */
package com.qq.reader.liveshow.callback;

public interface ConnectionListener {


    /**
     * 进入
     */
    void onEnter();


    /**
     * 退出
     */
    void onExit();

}
