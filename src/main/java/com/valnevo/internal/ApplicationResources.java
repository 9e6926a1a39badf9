/*
 * Resources subclass built over a given asset manager that reports the host application's current
 * configuration and display metrics instead of its own.
 */
package com.valnevo.internal;

import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.qq.reader.ReaderApplication;

public class ApplicationResources  extends Resources{

	public ApplicationResources(AssetManager assets,
			DisplayMetrics metrics, Configuration config) {
		// The metrics and config passed here are masked by the two overrides below.
		super(assets, metrics, config);
	}

	@Override
	public Configuration getConfiguration() {
		return ReaderApplication.getApplicationImp().getResources().getConfiguration();
	}

	@Override
	public DisplayMetrics getDisplayMetrics() {
		return ReaderApplication.getApplicationImp().getResources().getDisplayMetrics();
	}

}
