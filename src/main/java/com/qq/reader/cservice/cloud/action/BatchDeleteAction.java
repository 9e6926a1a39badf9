/*
 * Describes deleting several marks in one request, under the method name "batdel". Two batches are
 * compared by the ids of their marks rather than by action id.
 */
package com.qq.reader.cservice.cloud.action;

import java.util.ArrayList;
import java.util.List;

public class BatchDeleteAction extends CloudAction { 

    private List<CloudMarkItem> marks;
    
    /**
     * The base fields are fixed at action id -1, timestamp 1 and priority 0, and kind is 1 as in
     * DeleteAction.
     */
    public BatchDeleteAction(List<CloudMarkItem> marks) {
        super(-1,1,0, 0);
        this.method = "batdel";
        this.marks = marks;
        this.kind = 1;
    }

    public List<CloudMarkItem> getMarks() {
        return marks;
    }
    
    /**
     * Builds a new list of ids in mark order; a null mark list gives an empty list.
     */
    public  List<Long> getMarkIds() {
        List<Long> idList = new ArrayList<Long>();
        if (marks != null) {
            for (int i = 0; i < marks.size(); i++) {
                idList.add(marks.get(i).getMarkId());
            }
        }
        return idList;
    }
    
    /**
     * Ignores the action id: two batches match when method, timestamp, priority and mark ids
     * agree.
     */
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null || !(other instanceof BatchDeleteAction)) {
            return false;
        }

        return this.method.equals(((CloudAction)other).getMethod())  && sameMarks((BatchDeleteAction)other)
                && (this.timestamp == ((CloudAction)other).getTimestamp()) && (this.priority == ((CloudAction)other).getPriority());
    }
    
    /**
     * Needs equal sizes and each id of this batch present in the other, so [1,1,2] and [1,2,2]
     * count as the same marks.
     */
    private boolean sameMarks(BatchDeleteAction other) {
        List<Long> ids1 = this.getMarkIds();
        List<Long> ids2 = other.getMarkIds();
        if (ids1.size() == ids2.size()) {
            for (Long s : ids1) {
                if (!ids2.contains(s)) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }
  

}
