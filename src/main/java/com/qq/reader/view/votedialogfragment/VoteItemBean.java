/*
 * Holds one vote option read from JSON. parse copies the text and number fields by the fixed keys
 * kept in the private key fields. The code that uses the item sets enabled, rank, the ticket
 * counts, the selection and the double-month flag directly; the recommend fragment, for example,
 * fills money, name and enabled itself.
 */
package com.qq.reader.view.votedialogfragment;

import com.qq.reader.common.monitor.debug.Logger;

import org.json.JSONObject;

public class VoteItemBean {
    private String moneyKey = "money";
    private String mticketKey = "mticket";
    private String nameKey = "name";
    private String imageUrlKey = "imgurl";
    private String applyTypeKey = "applyType";
    private String commentKey = "comment";
    private String activityContentKey = "activityContent";
    private String descriptionKey = "description";

    private String activityIdKey = "activityId";
    public String money;
    public String mticket;
    public String name;
    public String imageUrl;
    public String activityContent;
    public String description;
    /**
     * Package-private, unlike the other parsed fields, so only classes in this package can read
     * the parsed activity id.
     */
    int activityId;
    public int applyType;
    public String comment;
    private boolean selected =false;
    /** The item carries the double month ticket tag. */
    private boolean doubleMonth;
    /**
     * 可点击
     */
    public boolean enabled;

    public int rank;

    public int ticketLimit;
    public int ticketCount;

    /**
     * A missing key gives an empty string from optString or 0 from optInt, so a partial object
     * still parses. Fields this method does not read keep their earlier values. A null argument
     * fails on the first read, and the catch only logs it, so no field changes.
     */
    public void parse(JSONObject o) {
        try {

            imageUrl = o.optString(imageUrlKey);
            activityContent = o.optString(activityContentKey);
            description = o.optString(descriptionKey);

            name = o.optString(nameKey);
            money = o.optString(moneyKey);
            mticket = o.optString(mticketKey);
            activityId = o.optInt(activityIdKey);
            applyType = o.optInt(applyTypeKey);
            comment = o.optString(commentKey);

        } catch (Exception e) {
            Logger.e("VoteRewardDialog", e.getMessage());
        }
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isDoubleMonth() {
        return doubleMonth;
    }

    public void setDoubleMonth(boolean doubleMonth) {
        this.doubleMonth = doubleMonth;
    }
}
