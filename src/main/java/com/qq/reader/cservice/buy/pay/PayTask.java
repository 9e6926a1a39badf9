/*
 * Sends a package purchase request on its own thread and reports the outcome through an optional
 * callback. The order is parsed from the order string at construction. Run builds the request
 * params, issues a GET with the package id, and stores the server's result code on the order
 * before calling onPaySuccess or onPayFailed. Network and parse failures set code -1000 and a
 * message. Without a callback, the outcome is only recorded on the order.
 */
package com.qq.reader.cservice.buy.pay;

import android.content.Context;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.conn.http.HttpHelper;
import com.qq.reader.common.conn.http.HttpResponseException;
import com.qq.reader.common.monitor.MonitorLog;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.cservice.RequestParamsThread;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public class PayTask extends RequestParamsThread
{
	private PayCallback callback = null;

	private String message = "";

	private PayOrder order;
	private Context context2;

	public PayTask(Context context, String orderInfo)
	{
		this.context2 = context;

		order = new PayOrder(orderInfo);
	}

	@Override
	public void run()
	{
		InputStream in = null;
		buildParams();
		StringBuffer url_pay = new StringBuffer();
		url_pay.append(AppConfig3.PAY_URL);
		// No separator is added after PAY_URL, so it must already end where a query parameter can
		// begin.
		url_pay.append("pid="+order.getPackageId());
		try
		{
			in = HttpHelper.openStream(url_pay.toString(), null, "GET", params, null);
			String result = DisplayUtils.StreamUtil.readString(in);
			
			JSONObject obj = new JSONObject(result);
			// optInt returns 0 when code is missing or not numeric, and that takes the success
			// branch.
			int ret = obj.optInt("code");
			order.setResultCode(ret);
			
			if (ret == 0)
			{// 购买成功
				if (callback != null)
				{
					callback.onPaySuccess(order);
				}
			}
			else
			{
				if (callback != null)
				{
					callback.onPayFailed(order);
				}
			}
		}
		catch (HttpResponseException exp)
        {
            MonitorLog.log("NetTask", "HttpResponseException:" + exp.getStateCode());
            order.setMessage("\u7f51\u7edc\u94fe\u63a5\u5931\u8d25\uff01");
            order.setResultCode(-1000);
            
            if (callback != null)
            {
            	callback.onPayFailed(order);
            }
        }
		catch (Exception e)
		{
			// This also catches JSON parse errors, using the same -1000 code as the HTTP failure
			// path but a different message.
			order.setResultCode(-1000);
			order.setMessage("\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
			
			if (callback != null)
			{
				callback.onPayFailed(order);
			}
		}
		finally
		{
			if (in != null)
			{
				try
				{
					in.close();
				}
				catch (IOException e)
				{
				}
			}
		}

		
	}

	public void setCallback(PayCallback back)
	{
		this.callback = back;
	}
}
