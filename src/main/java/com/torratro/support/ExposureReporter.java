/*
 * Reports exposures by numeric message or by string key, each with a maximum impression count.
 */
package com.torratro.support;

import android.content.Context;

public interface ExposureReporter {

    void reportExposure(Context activity, int message, int impressionMaxCount);

    void reportExposureByKey(Context activity, String reportKey, int impressionMaxCount);

}
