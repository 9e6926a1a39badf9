/*
 * Builds a JSON protocol task that sends a comment's text to the reward/comment endpoint on apiUrl
 * for a given book and comment id.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

import java.net.URLEncoder;

public class VoteRewardCommentTask extends ReaderProtocolJSONTask {

	public VoteRewardCommentTask(long id, String commentId, String content, ReaderTaskCallback in_callback) {
		super(in_callback);
		// Only content is URL-encoded, so content "a b" becomes "a+b"; bid and cid are appended as
		// given.
		mUrl = AppConfig3.apiUrl + "reward/comment?bid=" + id + "&cid=" + commentId + "&content="
				+ URLEncoder.encode(content);
	}

}
