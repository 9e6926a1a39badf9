/*
 * Asks CONTACT_INFO_VALIDATION_URL whether contact information is valid for an activity and
 * source.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

public class ContactInfoValidationTask extends ReaderProtocolJSONTask {
    public ContactInfoValidationTask(String activityId, String from, ReaderTaskCallback task) {
        super(task);
        // The activityId and from values go in unencoded, so they must already be URL-safe.
        this.mUrl = AppConfig3.CONTACT_INFO_VALIDATION_URL + "?activityId=" + activityId + "&from=" + from;
    }
}
