/*
 * Checks a fixed set of runtime permissions for an activity and reports the outcome through a
 * VerifyPermissionListener, requesting only the permissions not yet granted. The first call to
 * tryRequestPermission shows the system prompt, and the activity must forward
 * onRequestPermissionsResult here to finish that round. A later call reports any still-missing
 * permissions as failed instead of prompting again. Static helpers turn permission names into a
 * newline-separated list of unique descriptions.
 */
package com.google.zxing.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class PermissionUtil{
	private static final String TAG = "PermissionUtil";
	/**
	 * Tags the system request so that onRequestPermissionsResult can ignore results meant for
	 * other requests.
	 */
	private  int REQUEST_PERMISSION_CODE;// 权限请求码

	private Activity mActivity;
	private String[] mPermissionArray;
	/**
	 * Stays false until the first tryRequestPermission has run, which decides between prompting
	 * and failing directly.
	 */
	private boolean mHadCheckPermission;
	private VerifyPermissionListener verifyPermissionListener;

	/**
	 * Only stores its arguments; no permission is checked until tryRequestPermission is called.
	 */
	public PermissionUtil(Activity activity, String[] permissionArray, int requestCode, VerifyPermissionListener listener){
		mActivity = activity;
		mPermissionArray = permissionArray;
		verifyPermissionListener = listener;
		REQUEST_PERMISSION_CODE = requestCode;
	}

	/**
	 * Results with a different request code are ignored. An empty grantResults array counts as
	 * failure, and on failure the listener gets the whole permissions array as delivered, not just
	 * the denied ones.
	 */
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
		if (requestCode == REQUEST_PERMISSION_CODE) {
            if (grantResults.length >= 1) {
                boolean allPermissionsGrant = true;
                for (int permission : grantResults) {
                    if (permission != PackageManager.PERMISSION_GRANTED) {
                        allPermissionsGrant = false;
                        break;
                    }
                }
                if (allPermissionsGrant) {
                    onVerifyPermissionsSuccess();
                } else {
                    onVerifyPermissionsFailed(permissions);
                }
            } else {
                onVerifyPermissionsFailed(permissions);
            }
        }
	}

	/**
	 * Keeps the requested order and returns an empty array when everything is already granted.
	 */
	private String[] checkPermissions(Context paramContext, String[] permissionArray) {
        List<String> list = new ArrayList();
        for (String permission : permissionArray) {
            if (ActivityCompat.checkSelfPermission(paramContext, permission) != PackageManager.PERMISSION_GRANTED) {
                list.add(permission);
            }
        }
        return list.toArray(new String[list.size()]);
    }

	/**
	 * The flag is set only after the request, so the first call may prompt and every later call
	 * can only report success or failure.
	 */
	public void tryRequestPermission() {
		requestPermissionInList();
		mHadCheckPermission = true;
    }

    private void requestPermissionInList() {
        // Below API 23 permissions are granted at install time, so success is reported without any
        // check.
        if (Build.VERSION.SDK_INT < 23) { // SDK -> 23
            onVerifyPermissionsSuccess();
        } else {
        	String[] checkPermissionList = checkPermissions(mActivity, mPermissionArray);
			if(checkPermissionList.length > 0){
				// On a repeat try the missing permissions go straight to the failure callback, so
				// the user is not prompted again.
				if(mHadCheckPermission){
					onVerifyPermissionsFailed(checkPermissionList);
				}else{
					ActivityCompat.requestPermissions(mActivity, checkPermissionList, REQUEST_PERMISSION_CODE);
				}
			}else{
				onVerifyPermissionsSuccess();
			}
        }
    }

    /**
     * A null listener makes both callbacks do nothing.
     */
    private void onVerifyPermissionsSuccess() {
    	if(verifyPermissionListener != null)
    		verifyPermissionListener.onGetPermissionSuccess();
    }

    private void onVerifyPermissionsFailed(String[] permission) {
    	if(verifyPermissionListener != null)
        	verifyPermissionListener.onGetPermissionFailed(permission);
    }

    //*********************************************工具类***********************************************//
    private static ArrayList<String> getPermissionTextDescriptionList(String[] permissionArray, 
    		String[] permissionName, String[] permissionText){
        // Returns an empty list when permissionArray is null or empty.
        ArrayList<String> result = new ArrayList();
        if (permissionArray != null && permissionArray.length > 0) {
            List<String> permissionNameList = Arrays.asList(permissionName);
            List<String> permissionTextList = Arrays.asList(permissionText);
            HashMap<String, String> map = new HashMap();
            // Names and texts are paired by index up to the shorter array, and a name that appears
            // twice keeps its later text.
            for (int i = 0; i < permissionNameList.size() && i < permissionTextList.size(); ++i) {
                map.put(permissionNameList.get(i), permissionTextList.get(i));
            }
            for (int i = 0; i < permissionArray.length; ++i) {
                String description = (String)map.get(permissionArray[i]);
                // Empty or unmapped descriptions are skipped and repeats are dropped in first-seen
                // order, so two permissions that share one text give a single line.
                if (!(TextUtils.isEmpty(description)))
                    if (!(result.contains(description))) {
                        result.add(description);
                    }
            }
        }
        return result;
    }

    public  static String getFormattedPermissionString(String[] permissionArray,
    		String[] permissionNameArray, String[] permissionTextArray){
        // Each description ends with a newline, and no descriptions give an empty string.
        StringBuilder builder = new StringBuilder();
        ArrayList<String> description_list = getPermissionTextDescriptionList(permissionArray, permissionNameArray, permissionTextArray);
        for(String text : description_list){
        	builder.append(text).append("\n");
        }
		return builder.toString();
	}

    /**
     * Gets a single callback per check: success, or failure with the permissions concerned.
     */
    public static interface VerifyPermissionListener{
    	public void onGetPermissionSuccess();
    	public void onGetPermissionFailed(String[] permissionArray);
    }
}
