/*
 * Groups permission names that are requested together: storage read and write, and calendar read
 * and write. storagePermissions refers to the same array object as STORAGE_PERMISSIONS.
 */
package com.qq.reader.common.utils;

import android.Manifest;

/**
 * 各功能要申请的权限
 */
public class PermissionConstants {

    public static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public static final String[] storagePermissions = STORAGE_PERMISSIONS;

    public static final String[] CALENDAR_PERMISSIONS = {
            Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR};
}
