/*
 * An action whose identity is its action id alone; equals and hashCode both rest on that id.
 */
package com.qq.reader.cservice.cloud.action;

public class IdMatchAction extends CloudAction {

    public IdMatchAction(long actionId, long timestamp, int priority, long ownerId, int version) {
        super(actionId, timestamp, priority, ownerId, version);
    }
    
    /**
     * Equal when both actions have the same action id.
     */
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        return  (other instanceof IdMatchAction)
                && (this.actionId == ((CloudAction)other).getActionId());
    }

    /**
     * Folds the high 32 bits into the low ones, as Long.hashCode does, so ids that are equal under
     * equals hash alike.
     */
    public int hashCode() {
        return (int) (this.actionId ^ (this.actionId >>> 32));
    }

}
