/*
 * Fetches a book's introduction through the task scheduler and parses the reply into this loader's
 * OnlineBookInfo. All loaders share two synchronized static collections. loadingIds allows one
 * queued request per book id. handlersByKey holds the Handler that the finished request will
 * message, so a later registration for the same book takes over that notification. Callers call
 * setHandler and then loadBookIntro or requestBookIntro, each of which moves the handler into the
 * map. loadBookIntroWithCallback reports through a ReaderTaskCallback instead and touches neither
 * collection.
 */
package com.qq.reader.module.bookchapter.chaptermark;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.common.readertask.protocol.QueryBookIntroTask;
import com.qq.reader.cservice.onlineread.OnlineTag;
import com.qq.reader.module.bookchapter.online.OnlineBookInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class BookIntroLoader
{
	/**
	 * A book id is added when a task is queued and removed when that task ends (in
	 * handleResponse's finally block or in onConnectionError). While an id is here, further calls
	 * queue nothing.
	 */
	private static Set<String> loadingIds = Collections
			.synchronizedSet(new HashSet<String>());
	/**
	 * Each book id maps to at most one Handler. A later put replaces the earlier one, and the
	 * result removes the entry, so a handler hears at most one outcome per registration.
	 */
	private static Map<String, Handler> handlersByKey = Collections
			.synchronizedMap(new HashMap<String, Handler>());
	private OnlineTag onlineTag = null;
	private OnlineBookInfo parser = null;
	private Handler handler = null;
	private Context context = null;

	public BookIntroLoader(Context context, OnlineTag tag)
	{
		this.context = context;
		onlineTag = tag;
		parser = new OnlineBookInfo(onlineTag);

	}

	public int loadBookIntro()
	{
		if (onlineTag != null)
		{
			// The handler is registered even when a request for this book is already pending; the
			// pending task then reports to this handler. The instance field is cleared so that the
			// handler is reached only through the map.
			handlersByKey.put(onlineTag.getBookId(), handler);
			handler = null;
			if (-1 == -1 && loadingIds.add(onlineTag.getBookId()))
			{
				ReaderProtocolTask task = createTask(onlineTag.getBookId(), 0, 0, -1);
				// A tid of -100 marks the task as coming from loadBookIntro, which makes replies
				// use 21012/21013; requestBookIntro's tasks use 21104/21105.
				task.setTid(-100);
				TaskScheduler.getInstance().addTask(task);
			}
			// Returns -2 whenever a handler was registered, whether or not a new task was queued,
			// and -1 when there is no tag.
			return -2;
		}
		return -1;
	}

	public void requestBookIntro()
	{
		if (onlineTag != null)
		{
			handlersByKey.put(onlineTag.getBookId(), handler);
			handler = null;
			if (-1 == -1 && loadingIds.add(onlineTag.getBookId()))
			{
				ReaderProtocolTask task = createTask(onlineTag.getBookId(), 0, 0, -1);
				TaskScheduler.getInstance().addTask(task);
			}
		}
	}

	public void loadBookIntroWithCallback(final ReaderTaskCallback callback)
	{
		if (onlineTag != null)
		{
			handler = null;
			QueryBookIntroTask task = new QueryBookIntroTask(new ReaderTaskCallback()
			{
				@Override
				public void onConnectionRecieveData(ReaderProtocolTask task, String content, long segID)
				{
					// The field is read when the reply arrives, so only a handler set after this
					// method cleared the field receives 21013.
					Handler handler = BookIntroLoader.this.handler;
					try
					{
						int result = parser.parse(content);
						if (result < 0)
						{
							if (handler != null)
							{
								handler.sendEmptyMessage(21013);
							}
							callback.onConnectionError(task, new Exception("parse result " + result));
						}
						else
						{
							// callback hears of success only when the parse succeeds. Parse
							// failures go to handler and to callback as an error.
							callback.onConnectionRecieveData(task, content, segID);
						}
					}
					catch (Exception e)
					{
						if (handler != null)
						{
							handler.sendEmptyMessage(21013);
						}
						e.printStackTrace();
						callback.onConnectionError(task, e);
					}
				}

				@Override
				public void onConnectionError(ReaderProtocolTask task, Exception error)
				{
					if (BookIntroLoader.this.handler != null)
					{
						BookIntroLoader.this.handler.sendEmptyMessage(21013);
					}
					callback.onConnectionError(task, error);
				}

			}, onlineTag.getBookId(), 0, 0, -1);
			TaskScheduler.getInstance().addTask(task);

		}
	}

	/**
	 * The callback uses this loader's onlineTag and parser; the key, the times and the optype go
	 * only into the query task.
	 */
	private ReaderProtocolTask createTask(String key, long starttime,
			long endtime, long optype)
	{
		return new QueryBookIntroTask(new ReaderTaskCallback()
		{

			@Override
			public void onConnectionRecieveData(ReaderProtocolTask task,
					String content, long segID)
			{
				handleResponse(task, content);

			}

			@Override
			public void onConnectionError(ReaderProtocolTask task,
					Exception error)
			{
				// Removing the entry rather than reading it ensures that no stale handler survives
				// a failed request.
				Handler handler = handlersByKey.remove(onlineTag.getBookId());
				if (handler != null)
				{
					if (task.getTid() == -100)
					{
						handler.sendEmptyMessage(21013);
					}
					else
					{
						handler.sendEmptyMessage(21105);
					}
				}
				// Clearing the id lets the next load or request for this book queue a fresh task.
				loadingIds.remove(onlineTag.getBookId());
			}
		}, key, starttime, endtime, optype);
	}

	public void setHandler(Handler handler)
	{
		this.handler = handler;
	}

	/**
	 * The pending task keeps running and still clears loadingIds; with no map entry, its result is
	 * simply not delivered.
	 */
	public void cancelLoad()
	{
		handler = null;
		handlersByKey.remove(onlineTag.getBookId());
	}

	/**
	 * A parse result below 0, or an exception, counts as failure; otherwise the parser is sent as
	 * the message object. In every case the handler entry is taken out of the map, and the finally
	 * block frees the book id.
	 */
	private void handleResponse(ReaderProtocolTask task, String content)
	{
		try
		{
			int result = parser.parse(content);

			if (result < 0)
			{
				Handler handler = handlersByKey.remove(onlineTag.getBookId());
				if (handler != null)
				{
					if (task.getTid() == -100)
					{
						handler.sendEmptyMessage(21013);
					}
					else
					{
						handler.sendEmptyMessage(21105);
					}
				}
			}
			else
			{
				Handler handler = handlersByKey.remove(onlineTag.getBookId());
				if (handler != null)
				{
					Message msg = Message.obtain();
					if (task.getTid() == -100)
					{
						msg.what = 21012;
					}
					else
					{
						msg.what = 21104;
					}
					// The receiver gets this loader's own parser instance, so a later parse on
					// this loader changes what an earlier message points to.
					msg.obj = parser;
					handler.sendMessage(msg);
				}
			}
		}
		catch (Exception e)
		{
			Handler handler = handlersByKey.remove(onlineTag.getBookId());
			if (handler != null)
			{
				if (task.getTid() == -100)
				{
					handler.sendEmptyMessage(21013);
				}
				else
				{
					handler.sendEmptyMessage(21105);
				}
			}
			e.printStackTrace();
		}
		finally
		{
			loadingIds.remove(onlineTag.getBookId());
		}
	}

	public OnlineBookInfo getParser()
	{
		return parser;
	}

}
