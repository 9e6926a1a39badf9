/*
 * Receives finished events; `StatManager` sends clicks and timing data, and exposure code sends
 * shown events.
 */
package com.qq.reader.statistics;

import java.util.Map;

public interface StatReporter {

	void reportClick(StatEvent statEvent);

	void reportShown(StatEvent... statEvent);

	void reportCustom(String eventId,Map<String, String> param);
}
