/*
 * Listens for connectivity-change broadcasts, reads whether a network is available, and passes
 * that flag to NetworkStateNotifier from a short task queued on TaskScheduler rather than
 * notifying inside the receive call. Broadcasts whose action is null or differs from
 * CONNECTIVITY_ACTION do nothing.
 */
package com.qq.reader.kernel.network;

import android.content.Context;
import android.content.Intent;

import com.qq.reader.common.utils.networkUtil.NetworkUtil;
import com.qq.reader.kernel.system.BaseBroadcastReceiver;
import com.qq.reader.common.readertask.ordinal.ReaderShortTask;
import com.qq.reader.common.readertask.TaskScheduler;
import com.tencent.matrix.trace.core.MethodBeat;

public class NetworkStateChangeBroadcastReceiver extends BaseBroadcastReceiver {
    @Override
    public void handleReceive(Context context, final Intent intent) {
        MethodBeat.i(28105);
        String action = intent.getAction();
        if (action != null && action.compareTo(android.net.ConnectivityManager.CONNECTIVITY_ACTION) == 0) {
            // Read here, at receive time, so the queued task reports the state as of this
            // broadcast even if it runs later.
            final boolean isNWE = NetworkUtil.isNetworkAvailable(context.getApplicationContext());

            ReaderShortTask o = new ReaderShortTask(){
                @Override
                public void run() {
                    MethodBeat.i(28104);
                    super.run();
                    NetworkStateNotifier.notifyNetworkChanged(isNWE);
                    MethodBeat.o(28104);
                }

            };
            TaskScheduler.getInstance().addTask(o);
        }
        MethodBeat.o(28105);
    }
}
