/*
 * Reads an expected request code from the launching intent. When a child activity started with
 * that code returns RESULT_OK, it turns off the cache flag in mUnBind and reloads the page. The OK
 * outcome is remembered and passed back to this activity's own caller on finish.
 */
package com.qq.reader.module.bookstore.qnative.activity;

import android.content.Intent;
import android.os.Bundle;

/**
 * 从二级页面返回且结果为OK时刷新当前二级页面。
 */
public class NativeBackRefreshTwoLevelActivity extends
		NativeBookStoreTwoLevelActivity {
	/**
	 * Stays 0 when the intent lacks the extra, so results for request code 0 are then the ones
	 * watched.
	 */
	private int requestCode;
	/**
	 * 随startActivityForResult传入的requestCode所对应的extra key
	 */
	public static String RESULT_CODE_EXTRA_KEY;
	private int resultCode = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent != null && intent.hasExtra(RESULT_CODE_EXTRA_KEY)){
			try {
				requestCode  = intent.getIntExtra(RESULT_CODE_EXTRA_KEY, -1);
			}catch (Exception e){
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == this.requestCode){
			// Once RESULT_OK is stored, later non-OK results for the same code are ignored, but
			// every OK result still triggers a refresh.
			if(this.resultCode != RESULT_OK) {
				this.resultCode = resultCode;
				//一旦为OK便不再被覆盖
				if (resultCode == RESULT_OK){
					setResult(RESULT_OK);
				}
			}
			if (resultCode == RESULT_OK){
				if (mUnBind != null){
					mUnBind.putBoolean("GO_TWOLEVEL_ACT_USE_CACHE", false);
				}
				refreshPage();
			}
		}
	}

	@Override
	public void finish() {
		if (resultCode == RESULT_OK){
			setResult(RESULT_OK);
		}
		super.finish();
	}
}
