package com.qq.reader.common.login;

/**
 * The task a screen runs after the login it started (ReaderBaseActivity.setLoginNextTask).
 */
public interface LoginNextTask extends LoginCallback2 {
}
