/*
 * A placeholder action with base fields -1, 1, 0, 0 and an empty method; any two NoOpActions are
 * equal.
 */
package com.qq.reader.cservice.cloud.action;

public class NoOpAction extends CloudAction {

    public NoOpAction() {
        super(-1,1,0, 0);
    }
    
    /**
     * All instances also share the inherited hashCode: -1 + 0 + 1 + 0 = 0.
     */
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        return (other instanceof NoOpAction);
    }

}
