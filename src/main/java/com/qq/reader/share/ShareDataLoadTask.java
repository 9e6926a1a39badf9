/*
 * Network task that resolves share data according to the loader's status. Loaded and failed
 * statuses answer the listener at once. Status 0 runs the inherited JSON request and hands the raw
 * response text, the request info and the same listener to the loader, which does the parsing and
 * reporting.
 */
package com.qq.reader.share;

import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

/**
 * 按加载状态获取分享数据，必要时请求网络
 */
public class ShareDataLoadTask extends ReaderProtocolJSONTask
{
	protected ShareInfo request = null;
	protected ShareInfo.ShareDataListener mDataListener = null;
	protected Shareable mloader = null;

	public ShareDataLoadTask(ShareInfo request, Shareable loader,
			ShareInfo.ShareDataListener l)
	{
		mloader = loader;
		mDataListener = l;
		this.request = request;
	}

	@Override
	public void run()
	{
		// Without a loader there is no status to read, so the listener gets onError; the listener
		// must be non-null here and in every branch below.
		if (mloader == null)
		{
			mDataListener.onError();
			return;
		}

		// Statuses other than 0, 1 and 2 match no case, so neither listener method is called.
		switch (mloader.getShareStatus())
		{

		case 0:// 需要从网络获取
			// The callback is assigned to the inherited mListener before super.run, so the
			// response of this request reaches it.
			mListener = new ReaderTaskCallback()
			{
				@Override
				public void onConnectionRecieveData(ReaderProtocolTask task,
						String strRecieve, long currentSize)
				{
					if (mloader != null)
					{

						mloader.loadShareData(strRecieve, request, mDataListener);
					}

				}

				@Override
				public void onConnectionError(ReaderProtocolTask task,
						Exception e)
				{
					mDataListener.onError();
				}
			};
			super.run();
			break;
		case 1:// 已加载
			mDataListener.onLoaded(request);
			break;
		case 2:// 加载出错
			mDataListener.onError();
			break;
		}
	}

}
