/*
 * Posts a refusal of an audio question, with status "3", and returns the result through the
 * callback. The author id is read from the login state when the body is built, not when the task
 * is created.
 */
package com.qq.reader.common.readertask.protocol;

import android.text.TextUtils;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

import org.json.JSONObject;

public class AudioQuestionRefuseTask extends ReaderProtocolJSONTask
{

	String content;
	String qid;
	public AudioQuestionRefuseTask(String content, String qid,
			ReaderTaskCallback readerTaskCallback)
	{
		super(readerTaskCallback);
		this.content = content;
		this.qid = qid;
		mUrl = AppConfig3.refuseUrl;
	}

	@Override
	protected String getRequestContent()
	{
		JSONObject jsonObject = new JSONObject();
		try
		{
			jsonObject.put("status", "3");
			jsonObject.put("qid", qid);
			// The author is always the current logged-in user; any author passed by the caller is
			// not used.
			jsonObject.put("authorId", String.valueOf(LoginManager.getLoginState()
					.getUserId(ReaderApplication.getApplicationImp())));//authorId
			// The refusal reason is optional and is left out when it is null or empty.
			if (!TextUtils.isEmpty(content))
				jsonObject.put("refusalReason", content);
		} catch (Exception e)
		{

			// When a put fails, the fields added before the failure are still sent.
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	@Override
	public String getRequestMethod()
	{
		return "POST";
	}
}
