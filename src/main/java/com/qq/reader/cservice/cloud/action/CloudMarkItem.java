/*
 * Pairs a mark id with its cloud type code, and maps a local Mark's type to that code.
 */
package com.qq.reader.cservice.cloud.action;

import com.qq.reader.framework.mark.Mark;

public class CloudMarkItem {

    private long markId;
    private int markType ;
    
    public long getMarkId() {
        return markId;
    }
    
    public void setMarkId(long markId) {
        this.markId = markId;
    }
    
    public int getMarkType() {
        return markType;
    }
    
    public void setMarkType(int markType) {
        this.markType = markType;
    }
    
    
    /**
     * A null mark gives 0, type 8 gives 2, type 9 gives 3, and any other type gives 1.
     */
    public static int toCloudType(Mark m) {
        if (m == null)
            return 0;
        else if (m.getType() == 8) {
            return 2;
        } else if (m.getType() == 9) {
            return 3;
        } else
            return 1;
    }
    
}
