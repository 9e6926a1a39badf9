/*
 * Posts a new audio question to the quiz URL and returns the server's reply through the callback.
 * The constructor stores the fields as strings, and getRequestContent turns them into a JSON body
 * when the request is sent.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

import java.net.URLEncoder;

import org.json.JSONObject;

public class AudioQuestionQuizTask extends ReaderProtocolJSONTask
{

	String content;
	String authorId;
	String price;
	long bid;
	public AudioQuestionQuizTask(String content, int price,
			long authorId,long bid, ReaderTaskCallback readerTaskCallback)
	{
		super(readerTaskCallback);
		this.content = content;
		// authorId and price are sent as JSON strings, not as numbers.
		this.authorId = String.valueOf(authorId);
		this.price = String.valueOf(price);
		this.bid = bid;
		mUrl = AppConfig3.quizUrl;
	}

	@Override
	protected String getRequestContent()
	{
		JSONObject jsonObject = new JSONObject();
		try
		{
			jsonObject.put("authorId", authorId);
			// The description is URL-encoded inside the JSON, so "a b" is sent as "a+b".
			jsonObject.put("questionDescription", URLEncoder.encode(content));
			jsonObject.put("price", price);
			jsonObject.put("userType", "0");
			// A bid of 0 means no book is linked, and the key is left out.
			if (bid != 0)
				jsonObject.put("bid", bid);
		} catch (Exception e)
		{

			// If a put fails, the JSON built so far is still returned.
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
