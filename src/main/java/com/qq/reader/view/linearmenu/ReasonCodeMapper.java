/*
 * Static lookup from a menu reason code to the code used for reporting, with a second set of codes
 * chosen when useAdBookCode is true.
 */
package com.qq.reader.view.linearmenu;

public class ReasonCodeMapper {

    // 将举报理由类型转换为上报用的编号，未列出的类型原样返回
    public static int mapReasonType(int reasonType, boolean useAdBookCode) {
        // Example: reason 5 gives 25 with useAdBookCode and 21 without; 8 and 10 both give 23
        // without it but 27 and 26 with it; 3 reaches default and stays 3.
        switch (reasonType) {
            case 0:
            case 4: {
                if (useAdBookCode) {
                    return 2;
                }
                return 1;
            }
            case 5: {
                if (useAdBookCode) {
                    return 25;
                }
                return 21;
            }
            case 8: {
                if (useAdBookCode) {
                    return 27;
                }
                return 23;
            }
            case 9: {
                if (useAdBookCode) {
                    return 4;
                }
                return 3;
            }
            case 10: {
                if (useAdBookCode) {
                    return 26;
                }
                return 23;
            }
            case 11:
                if (useAdBookCode) {
                    return 28;
                }
                return 24;
            default:
                return reasonType;
        }
    }
}
