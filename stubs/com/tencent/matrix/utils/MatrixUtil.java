/*
 * Stand-in for Tencent Matrix's helper (MatrixUtil): issue text, core count and CPU load read from
 * /proc/stat and /proc/self/stat.
 */
package com.tencent.matrix.utils;

import com.tencent.matrix.report.Issue;

import java.io.BufferedReader;
import java.io.FileReader;

public class MatrixUtil {
    public static String formatIssueString(Issue issue, String extra) {
        StringBuilder sb = new StringBuilder();
        sb.append("Issue: ").append(issue == null ? "null" : issue.toString());
        if (issue != null && issue.getPlugin() != null) {
            sb.append("\nplugin: ").append(issue.getPlugin().getTag());
        }
        if (extra != null) {
            sb.append('\n').append(extra);
        }
        return sb.toString();
    }

    public static int getNumOfCores() {
        return Runtime.getRuntime().availableProcessors();
    }

    /**
     * [0] = share of the CPU in use, [1] = share of it used by this process, from two samples of
     * /proc/stat and /proc/self/stat 100 ms apart; zeros where they can't be read.
     */
    public static double[] getCurrentCpuRate() {
        try {
            long[] total1 = readTotal();
            long app1 = readApp();
            Thread.sleep(100);
            long[] total2 = readTotal();
            long app2 = readApp();
            long all = total2[0] - total1[0];
            long idle = total2[1] - total1[1];
            if (all <= 0) {
                return new double[]{0, 0};
            }
            double used = all - idle;
            return new double[]{used / all, used <= 0 ? 0 : (app2 - app1) / used};
        } catch (Exception e) {
            return new double[]{0, 0};
        }
    }

    private static long[] readTotal() throws Exception {
        String[] parts = readLine("/proc/stat").trim().split("\\s+");
        long total = 0;
        for (int i = 1; i < parts.length; i++) {
            total += Long.parseLong(parts[i]);
        }
        return new long[]{total, Long.parseLong(parts[4])};
    }

    private static long readApp() throws Exception {
        String line = readLine("/proc/self/stat");
        String[] parts = line.substring(line.lastIndexOf(')') + 2).split("\\s+");
        // utime and stime are fields 14 and 15 of the line, 12 and 13 after the name.
        return Long.parseLong(parts[11]) + Long.parseLong(parts[12]);
    }

    private static String readLine(String path) throws Exception {
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            return reader.readLine();
        }
    }
}
