/*
 * Describes deleting one resource under the method name "delete". It reports the resource id as
 * its action id, and fileTypeName turns a book-type number into a type name.
 */
package com.qq.reader.cservice.cloud.action;

public class DeleteAction extends CloudAction { 

    long resourceId;
    String resourceName;
    
    /**
     * The base actionId field stays -1, so the inherited hashCode works from -1, while getActionId
     * returns resId.
     */
    public DeleteAction(long resId, String resourceName, int version) {
        super(-1,1,0, 0, version);
        this.method = "delete";
        this.resourceId = resId;
        this.resourceName = resourceName;
        this.kind = 1;
    }
    
    /**
     * Codes 1, 2 and 3 map to "txt", "listen" and "comic"; any other code also gives "txt".
     */
    public static String fileTypeName(int bookType) {
        switch(bookType) {
            case 1:
                return "txt";
            case 2:
                return "listen";
            case 3:
                return "comic";
        }
        return "txt";
    }
    
    public String getResourceName() {
        return resourceName;
    }
    
    public long getActionId() {
        return this.resourceId;
    }
    
    /**
     * Compares only method, timestamp and priority; the constructor fixes these at "delete", 1 and
     * 0, so any two DeleteActions compare equal whatever their resource.
     */
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null || !(other instanceof DeleteAction)) {
            return false;
        }

        return this.method.equals(((CloudAction)other).getMethod())  
                && (this.timestamp == ((CloudAction)other).getTimestamp()) && (this.priority == ((CloudAction)other).getPriority());
    }
    

}
