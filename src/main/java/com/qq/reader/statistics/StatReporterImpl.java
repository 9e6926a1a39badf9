/*
 * Turns events into "clicked" and "shown" stats on the `TaskScheduler` rather than the caller's
 * thread. Each event's params are copied into a new map and standard keys are added: page name, UI
 * name, optional position, timestamp, a visibility flag and the pre-launch value. The map is then
 * sent through `RDM.stat`. `reportCustom` has no body.
 */
package com.qq.reader.statistics;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderStatTask;

import java.util.HashMap;
import java.util.Map;

public class StatReporterImpl implements StatReporter {
	@Override
	public void reportClick(final StatEvent event) {


		TaskScheduler.getInstance().addTask(new ReaderStatTask() {


			@Override
			public void run() {
				super.run();
				// Copies the params, so the keys added below never reach the event's own
				// `ParamMap`.
				Map<String, String> maps = new HashMap<>(event.getParams().getEntries());
				maps.put("pn", event.getPageName());
				maps.put("uiname", event.getUiName());
				// A negative position means none was set, so "pos" is left out.
				if (event.getPosition() >= 0) {
					maps.put("pos", String.valueOf(event.getPosition()));
				}
				maps.put("dis", String.valueOf(event.getDistance()));
				maps.put("visu", "1");
				maps.put("pre", String.valueOf(AppConfig.AppConfigPrefs.getPreLaunch(ReaderApplication.getApplicationImp())));


				RDM.stat("clicked", maps, ReaderApplication.getApplicationImp());

				if (StatConfig.debugEnabled) {
					maps.put("SRC_PPATH", event.getPagePath());
					maps.put("SRC_VPATH", event.getViewPath());
				}
			}
		});
	}

	@Override
	public void reportShown(final StatEvent... args) {
		TaskScheduler.getInstance().addTask(new ReaderStatTask() {

			@Override
			public void run() {
				super.run();
				// Sends one "shown" stat per event; an empty array reports nothing.
				for (StatEvent event : args) {
					Map<String, String> maps = new HashMap<>(event.getParams().getEntries());
					maps.put("pn", event.getPageName());
					maps.put("uiname", event.getUiName());
					if (event.getPosition() >= 0) {
						maps.put("pos", String.valueOf(event.getPosition()));
					}

					maps.put("dis", String.valueOf(event.getDistance()));
					maps.put("visu", "1");
					maps.put("pre", String.valueOf(AppConfig.AppConfigPrefs.getPreLaunch(ReaderApplication.getApplicationImp())));

					RDM.stat("shown", maps, ReaderApplication.getApplicationImp());

					if (StatConfig.debugEnabled) {
						maps.put("SRC_PPATH", event.getPagePath());
						maps.put("SRC_VPATH", event.getViewPath());
					}
				}
			}
		});
	}

	@Override
	public void reportCustom(String eventId, Map<String,String> params) {
	}
}
