/*
 * No-op request lifecycle hooks; subclasses override only the stages they need.
 */
package com.ixlefen.ywlogin.network;

public class ResponseCallback {

	public void onUiStart() {

	}

	public void onStart() {

	}

	public void onBackgroundSuccess(HttpResult result) {

	}

	public void onSuccess(HttpResult result) {

	}

	public void onFailure(HttpResult result) {

	}

}
