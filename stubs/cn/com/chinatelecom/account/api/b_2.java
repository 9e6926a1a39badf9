/*
 * Stand-in for the China Telecom account SDK's request settings (CtSetting, shrunk to
 * cn.com.chinatelecom.account.api.b): timeouts in milliseconds.
 */
package cn.com.chinatelecom.account.api;

public class b_2 {
    public int connTimeout = 3000;
    public int readTimeout = 3000;
    public int totalTimeout = 6000;
}
