package com.qq.reader.common.protocol;

import android.content.Context;

import com.qq.reader.common.config.AppConfig;

import java.io.File;

/**
 * Whether a user agreement is waiting to be agreed to: the app keeps a new one in
 * AppConfig.protocolFilePath until the user agrees.
 */
public class ProtocolChecker {

    public static boolean check(Context context) {
        return new File(AppConfig.protocolFilePath).exists();
    }
}
