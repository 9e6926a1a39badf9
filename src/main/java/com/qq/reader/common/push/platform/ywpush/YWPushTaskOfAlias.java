/*
 * Short task with failure type 1 and priority 3 that re-binds the push alias through the singleton
 * manager. The manager queues it after a failed alias bind.
 */
package com.qq.reader.common.push.platform.ywpush;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.readertask.ordinal.ReaderShortTask;

public class YWPushTaskOfAlias extends ReaderShortTask {

    public YWPushTaskOfAlias() {
        setFailedType(1);
        setPriority(3);
    }

    @Override
    public void run() {
        super.run();
        YWPushManager.getInstance().bindAlias(ReaderApplication.getApplicationImp());
    }
}
