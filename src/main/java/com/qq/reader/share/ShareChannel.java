/*
 * Describes one share target for display. An integer code given at construction picks a localized
 * label from the application's string resources and a drawable icon id, and the getters return the
 * three values. The codes 0 to 5 follow the same order as the channel switch in
 * ShareHelper.shareToChannel.
 */
package com.qq.reader.share;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;

public class ShareChannel
{
	private String name;
	private int type;
	private int iconRes;

	public ShareChannel(int channel){
		this.type = channel;

		// A code outside 0 to 5 matches no case, so name stays null and iconRes stays 0, while
		// getType still returns the code.
		switch (this.type){
			case 0:
				name = ReaderApplication.getApplicationImp().getString(R.string.wxcircle);
				iconRes = R.drawable.share_icon_friends;
				break;

			case 1:
				name = ReaderApplication.getApplicationImp().getString(R.string.wxfriend);
				iconRes = R.drawable.share_icon_weixin;
				break;

			case 2:
				name = ReaderApplication.getApplicationImp().getString(R.string.qq);
				iconRes = R.drawable.share_icon_qq;
				break;

			case 3:
				name = ReaderApplication.getApplicationImp().getString(R.string.qzone);
				iconRes = R.drawable.share_icon_qzone;
				break;

			case 4:
				name = ReaderApplication.getApplicationImp().getString(R.string.sina_weibo);
				iconRes = R.drawable.share_icon_weibo_icon;
				break;

			case 5:
				name = ReaderApplication.getApplicationImp().getString(R.string.more);
				iconRes = R.drawable.share_icon_more;
				break;
		}
	}

	public int getType(){
		return type;
	}
	public String getName(){
		return name;
	}
	public int getIconRes(){
		return iconRes;
	}

}
