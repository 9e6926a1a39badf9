/*
 * Download-based image share that changes only what is recorded after sharing: one statistics
 * event for each share type 0 to 3, and nothing for other types.
 */
package com.qq.reader.share.card;

import com.qq.reader.ReaderApplication;
import com.qq.reader.common.monitor.RDM;

public class DownloadStatShare extends ImageDownloadShare{
    @Override
    public void onShareFinished() {
        // super.onShareFinished() is not called, so only these events are recorded.
        switch(shareType){
        case 3:
            RDM.stat("event_D111", null, ReaderApplication.getApplicationImp());
            break;
        case 1:
            RDM.stat("event_D112", null, ReaderApplication.getApplicationImp());
            break;
        case 2:
            RDM.stat("event_D110", null, ReaderApplication.getApplicationImp());
            break;
        case 0:
            RDM.stat("event_D113", null, ReaderApplication.getApplicationImp());
            break;
        default:
            break;
      }
    }
}
