/*
 * Receives an event as a what code, a status and an untyped payload object.
 */
package com.qq.reader.plugin.audiobook.core;

public interface AudioEventListener {

    void onEvent(int what, int status, Object obj);
}
