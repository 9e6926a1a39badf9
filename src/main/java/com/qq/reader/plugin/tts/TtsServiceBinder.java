/*
 * Starts and binds TtsFakeService for each Context, keeps one wrapper connection per Context, and
 * publishes the connected ITtsService in a static field shared by all callers. Each wrapper sets
 * that field before passing the event on to the caller's connection, and clears it on disconnect.
 * unbind also clears the field once no Context is bound any more.
 */
package com.qq.reader.plugin.tts;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.HashMap;

public class TtsServiceBinder {

	public static ITtsService ttsService = null;

	/**
	 * Keyed by Context, so binding the same Context twice replaces the stored wrapper, and only
	 * the latest wrapper is unbound later.
	 */
	private static HashMap<Context, ConnectionDelegate> connections = new HashMap<Context, TtsServiceBinder.ConnectionDelegate>();

	public static boolean bind(Context context, ServiceConnection connection) {
		boolean result = false;
		try {
			// Starting the service as well as binding it keeps it running until unbind stops it.
			context.startService(new Intent(context, TtsFakeService.class));
			ConnectionDelegate delegate = new ConnectionDelegate(connection);
			connections.put(context, delegate);
			// Flag 0 means the bind does not create the service; the startService call above does
			// that. Any exception leaves result false, possibly with the wrapper already stored.
			result = context.bindService(new Intent(context, TtsFakeService.class), delegate, 0);
		} catch (Exception e) {
		}
		return result;
	}

	public static void unbind(Context context) {
		try {
			ConnectionDelegate delegate = connections.remove(context);
			if (delegate != null) {
				context.stopService(new Intent(context, TtsFakeService.class));
				context.unbindService(delegate);
				// The shared service reference is cleared only after the last bound Context has
				// been removed.
				if (connections.isEmpty())
					ttsService = null;
			}
		} catch (Exception e) {
		}
	}

	private static class ConnectionDelegate implements ServiceConnection {
		ServiceConnection delegate;

		ConnectionDelegate(ServiceConnection conn) {
			this.delegate = conn;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The static field is set before the caller's callback runs, so that callback can
			// already use ttsService.
			ttsService = ITtsService.TtsServiceStub.asInterface(service);
			if (delegate != null) {
				delegate.onServiceConnected(name, service);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			if (delegate != null) {
				delegate.onServiceDisconnected(name);
			}
			ttsService = null;
		}
	}

}
