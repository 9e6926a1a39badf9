/*
 * Calls WeChat's OAuth2 endpoints with HTTP GET, either to exchange an authorization code for an
 * access token or to refresh one, and returns the raw response body as a string. Both methods
 * build the query by plain string concatenation, use six-second connect and read timeouts and read
 * the body in 4 KB chunks. They close the stream and disconnect in a finally block. On any
 * exception they log the message and return an empty string instead of throwing.
 */
package com.ixlefen.ywlogin.ui.utils;

import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class WXUtils {
    // 网络获取access_token
    public static String getAccessToken(String code, String appid,String secret) {
        // Stays empty unless the whole body is read, so a failed request returns an empty string.
        String responseMessage = "";
        try {
            // 设置请求路径
            String uri = "https://api.weixin.qq.com/sns/oauth2/access_token?"+
                    "appid="+ appid+"&"+"secret="+ secret+"&code="+code+"&grant_type=authorization_code";

            // 初始化一个URL连接
            URL url = new URL(uri);
            // 开启连接
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            // 设置请求方式
            con.setRequestMethod("GET");
            // 设置请求超时
            con.setConnectTimeout(6 * 1000);
            con.setReadTimeout(6 * 1000);

            // 接收数据
            InputStream is = null;
            try {
            is = con.getInputStream();
            StringBuffer sb = new StringBuffer();

            /* 将Buffer里的二进制转字符串 */
            int ch;
            byte b[] = new byte[1024*4];
            // Each chunk is decoded with the platform default charset as soon as it is read, then
            // appended to the buffer.
            while ((ch = is.read(b)) != -1) {
                sb.append(new String(b, 0, ch));
            }

            responseMessage = sb.toString();
            } finally {
                if (is != null) {
                    is.close();
                }
                // 断开连接
                con.disconnect();
            }
        } catch (final Exception e) {
            // Any failure ends here with its message logged. This covers a malformed URL, a
            // timeout, or an HTTP error status that makes getInputStream throw.
            Log.e("微信登录",""+ e.getMessage());
            return responseMessage;
        }
        return responseMessage;
    }

    public static String updateRefreshToken(String appid,String refresh_token) {
        // 设置请求路径
        try{
            String uri = "https://api.weixin.qq.com/sns/oauth2/refresh_token?"+
                    "appid="+appid+"&grant_type=refresh_token&refresh_token="+refresh_token;
            // 初始化一个URL连接
            URL url = new URL(uri);
            // 开启连接
            HttpURLConnection con = (HttpURLConnection) url.openConnection();

            // 设置请求方式
            con.setRequestMethod("GET");

            // 设置请求超时
            con.setConnectTimeout(6 * 1000);
            con.setReadTimeout(6 * 1000);

            // 接收数据
            InputStream is = null;
            try {
            is = con.getInputStream();
            StringBuffer sb = new StringBuffer();

            /* 将Buffer里的二进制转字符串 */
            int ch;
            byte b[] = new byte[1024*4];
            while ((ch = is.read(b)) != -1) {
                sb.append(new String(b, 0, ch));
            }

            // The finally block still runs before this value is returned, closing the stream and
            // the connection.
            return sb.toString();
            } finally {
                if (is != null) {
                    is.close();
                }
                // 断开连接
                con.disconnect();
            }
        }catch (final Exception e){
            // A failure returns an empty string, the same result getAccessToken gives, so callers
            // can test both methods for an empty result in the same way.
            Log.e("微信续期",""+e.getMessage());
            return "";
        }
    }
}
