/*
 * Public fields for one vote option. Voted starts false and the other fields start null.
 */
package com.qq.reader.module.readpage.business.vote.model;

public class VoteItem {
    public String title;
    public String summary;
    public String iconUrl;
    public String voteId;
    public String link;
    public boolean voted = false;
}
