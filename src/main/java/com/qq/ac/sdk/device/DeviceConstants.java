/*
 * Static holder for four shared string values and a flag starting false.
 */
package com.qq.ac.sdk.device;

public final class DeviceConstants {
    public static String firstValue;
    public static String secondValue;
    public static String thirdValue;
    public static String fourthValue;
    public static boolean initialized=false;

}
