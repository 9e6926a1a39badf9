/*
 * Holds integer page codes, several derived from pageCodeA, and maps card type numbers to short
 * string codes. pageCodeE is set again in a static block, based on AppConfig2.enabled. The fields
 * are not final, so other code can reassign them.
 */
package com.qq.reader.module.findpage.storage;

import com.qq.reader.appconfig.AppConfig2;

public class FindPageCodes {


    public static int pageCodeA = 70335733;
    /**
     * With pageCodeA at 70335733, B is 70335731, C is 70335736 and D is 70335732.
     */
    public static int pageCodeB = pageCodeA - 2;
    public static int pageCodeC = pageCodeA + 3;
    public static int pageCodeD = pageCodeA - 1;
    public static int pageCodeE = 70335734;
    public static int pageCodeF = 70301839;
    public static int pageCodeG = 70301840;
    public static int pageCodeH = 70335735;

    static{
        // The static block runs after the field initializers, so its value is the one pageCodeE
        // ends up with: 64238948 when enabled, otherwise 70335734.
        if(AppConfig2.enabled) {
             pageCodeE = 64238948;
        } else  {
            pageCodeE = 70335734;
        }
    }


    /**
     * Types 13, 14 and 18 map to "1", "0" and "2". Any other type gives an empty string.
     */
    public static String toCode(int type) {
        String code = "";
        switch (type){
            case 13:
                code = "1";
                break;
            case 14:
                code = "0";
                break;
            case 18:
                code = "2";
                break;
        }
        return code;
    }
}
