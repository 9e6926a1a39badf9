/*
 * Short task with the same settings that rebuilds and re-sends the push tags. The manager queues
 * it after a failed tag bind.
 */
package com.qq.reader.common.push.platform.ywpush;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.readertask.ordinal.ReaderShortTask;

public class YWPushTaskOfTags extends ReaderShortTask {
    public YWPushTaskOfTags() {
        setFailedType(1);
        setPriority(3);
    }

    @Override
    public void run() {
        super.run();
        YWPushManager.getInstance().setTags(ReaderApplication.getApplicationImp());
    }
}
