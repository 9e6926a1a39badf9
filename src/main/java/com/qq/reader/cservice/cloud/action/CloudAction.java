/*
 * Base record of a queued cloud operation: id, timestamp, priority, owner, version and label. It
 * also holds mutable status (stage, state, progress, retry count) and an attached CloudRecord.
 * Subclasses set method and kind in their constructors and override equals to choose which fields
 * identify them. The base equals compares method, action id, timestamp and priority, and hashCode
 * sums those same four. getBookmark reads the fields as a reading position.
 */
package com.qq.reader.cservice.cloud.action;

import com.qq.reader.cservice.cloud.CloudActionEnum;
import com.qq.reader.cservice.cloud.CloudBookmark;
import com.qq.reader.cservice.cloud.CloudRecord;

public class CloudAction {

    /**
     * Each action starts at the Prepared stage until setAction moves it on.
     */
    protected CloudActionEnum action = CloudActionEnum.Prepared;
    protected long actionId = 0;
    protected long timestamp = 0;
    protected int priority = 0;
    protected long ownerId = 0;
    protected int version = 1;
    protected String label = "";
    /**
     * Public, so it can change without going through setRetryCount.
     */
    public int retryCount = 0;
    protected CloudRecord record;
    /**
     * Empty in the base class; subclasses set names such as "batdel" or "delete", which equals and
     * hashCode both use.
     */
    protected String method = "";
    protected int kind = 0;
    private int state = 0;
    private int progress = 0;
    /**
     * Leaves the version at 1 and the label empty.
     */
    public CloudAction(long actionId, long timestamp, int priority, long ownerId) {
        this(actionId, timestamp, priority, ownerId, 1);
    }
    
    public CloudAction(long actionId, long timestamp, int priority, long ownerId, int version) {
        this.actionId = actionId;
        this.timestamp = timestamp;
        this.priority = priority;
        this.ownerId = ownerId;
        this.version = version;
    }
    
    
    /**
     * The only constructor that sets the label; the others keep "".
     */
    public CloudAction(long actionId, long timestamp, int priority, long ownerId, String label, int version) {
        this.actionId = actionId;
        this.timestamp = timestamp;
        this.priority = priority;
        this.ownerId = ownerId;
        this.label = label;
        this.version = version;
    }
    public int getKind() {
        return kind;
    }

    public int getRetryCount() {
        return retryCount;
    }
    
    public void setRetryCount(int count) {
        this.retryCount = count;
    }
    
    public void setRecord(CloudRecord r) {
        this.record = r;
    }
    
    public CloudRecord getRecord() {
        return this.record;
    }
    
    public long getOwnerId() {
        return this.ownerId;
    }
    
    public CloudActionEnum getAction() {
        return action;
    }
    
    public void setAction(CloudActionEnum a) {
        this.action = a;
    }
    

    public long getActionId() {
        return this.actionId;
    }
    
    public long getTimestamp() {
        return this.timestamp;
    }
    
    public int getPriority() {
        return this.priority;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
    
    public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public String getLabel() {
        return this.label;
    }

    public int getVersion() {
       return this.version; 
    }
    
    /**
     * Looser than equals: it checks the action id alone and is false for null or for any object
     * that is not a CloudAction.
     */
    public boolean sameActionId (Object other) {
        return  (other instanceof CloudAction)
                && (this.actionId == ((CloudAction)other).getActionId());
    }
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null || !(other instanceof CloudAction)) {
            return false;
        } 

        return this.method.equals(((CloudAction)other).getMethod()) && (this.actionId == ((CloudAction)other).getActionId()) 
                && (this.timestamp == ((CloudAction)other).getTimestamp()) && (this.priority == ((CloudAction)other).getPriority());
    }
    
    /**
     * The sum is taken as a long because timestamp is long, then cut to int; for example, action
     * id 5, method "" (hash 0), timestamp 1 and priority 0 give 6.
     */
    public int hashCode() {
        return (int) ((int)this.actionId + this.method.hashCode() +  this.timestamp + this.priority);
    }   
    
    public String getMethod() {
        return this.method;
    }

    /**
     * The book's place as this action carries it: the action id is the book id, the timestamp
     * the chapter, the priority the offset in it, the owner id the cloud time and the version
     * the book type.
     */
    public CloudBookmark getBookmark() {
        // The constructor takes the action id, owner id and version; setPosition then receives the
        // timestamp and setChapterIndex the priority.
        CloudBookmark bookmark = new CloudBookmark(actionId, ownerId, version);
        bookmark.setPosition(timestamp);
        bookmark.setChapterIndex(priority);
        return bookmark;
    }
    
    /**
     * Calls getActionId() so that overrides show through, e.g. a DeleteAction for resource 42
     * prints "method : delete   @   42".
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("method : ");
        sb.append(this.method);
        sb.append("   @   ");
        sb.append(getActionId());
        return sb.toString();
    }
}
