/*
 * Posts a request for the comment zone on the user's shelf to DISCOVERY_COMMENT_ZONE_URL, with an
 * optional caller-supplied body. Success and the first error are both reported under
 * event_comment_square_my_shelf.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

import java.util.HashMap;
import java.util.Map;

public class DiscoveryCommentZoneTask extends ReaderProtocolJSONTask {
    public DiscoveryCommentZoneTask(ReaderTaskCallback task, String db_data) {
        super(task);
        this.mUrl = AppConfig3.DISCOVERY_COMMENT_ZONE_URL;
        // With null db_data, mRequest keeps whatever value the superclass gave it.
        if (db_data != null) {
            this.mRequest = db_data;
        }
    }

    @Override
    public String getRequestMethod() {
        // POST is forced so that mRequest travels as the request body.
        return "POST";
    }

    /**
     * Replaces the base success report entirely, since super is not called.
     */
    @Override
    protected void reportSuccessToRDM(boolean usingCache) {
        RDM.onUserAction("event_comment_square_my_shelf", true, getTaskExecTime(), 0, null, ReaderApplication.getApplicationImp());
    }

    @Override
    protected void reportFirstTimeErrorToRDM(Exception e) {
        // The exception text goes under its own key only when an exception exists; otherwise the
        // failure is reported with an empty map.
        Map<String, String> data = new HashMap<>();
        if (e != null) {
            data.put("event_comment_square_my_shelf_error_message", e.toString());
        }
        RDM.onUserAction("event_comment_square_my_shelf", false, getTaskExecTime(), 0, data, ReaderApplication.getApplicationImp());
    }
}
