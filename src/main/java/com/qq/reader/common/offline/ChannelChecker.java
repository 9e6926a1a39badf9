package com.qq.reader.common.offline;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * Whether an offline folder holds the package of a channel: its "channel" file names it.
 */
public class ChannelChecker {

    public static boolean matches(String path, String channel) {
        File file = new File(path, "channel");
        try {
            BufferedReader reader = new BufferedReader(new FileReader(file));
            try {
                return channel.equals(reader.readLine().trim());
            } finally {
                reader.close();
            }
        } catch (Exception e) {
            return false;
        }
    }
}
