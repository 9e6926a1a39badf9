/*
 * Stand-in for the China Telecom account SDK's result listener (ResultListener, shrunk to
 * cn.com.chinatelecom.account.api.c): the result comes as a JSON string.
 */
package cn.com.chinatelecom.account.api;

public interface c_2 {
    void onResult(String result);
}
