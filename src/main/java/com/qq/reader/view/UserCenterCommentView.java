/*
 * A HookRelativeLayout that stores one CommentQurlInterface callback given through its setter; the
 * callback interface declares no methods.
 */
package com.qq.reader.view;

import android.content.Context;

import com.qq.reader.statistics.hook.view.HookRelativeLayout;

public class UserCenterCommentView extends HookRelativeLayout {

	private CommentQurlInterface commentInterface;

	public UserCenterCommentView(Context context) {
		super(context);
	}

	public void setCommentQurlInterface( CommentQurlInterface commentQurlInterface) {
		this.commentInterface = commentQurlInterface;
	}

	public interface CommentQurlInterface {

	}
}
