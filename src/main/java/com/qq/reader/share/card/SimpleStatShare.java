/*
 * Download-based image share that records one fixed statistics event after sharing, whatever the
 * share type.
 */
package com.qq.reader.share.card;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.RDM;

public class SimpleStatShare extends ImageDownloadShare{
    @Override
    public void onShareFinished() {
        RDM.stat("event_z26", null, ReaderApplication.getApplicationImp());
    }
}
