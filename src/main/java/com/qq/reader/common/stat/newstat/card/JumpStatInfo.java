/*
 * A StatEvent that carries a page name and page did and copies both into a StatInfo. It is built
 * from strings or from a Bundle under "KEY_JUMP_PAGENAME" and "KEY_JUMP_PAGEDID". applyTo always
 * overwrites both fields, even with null.
 */
package com.qq.reader.common.stat.newstat.card;

import android.os.Bundle;

import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.stat.newstat.StatInfo;

public class JumpStatInfo implements StatEvent {



    private String pageDid;

    private String pageName;

    private String logTag = "PageStatInfo";

    public JumpStatInfo(String pageName, String pageDid) {
        this.pageName = pageName;
        this.pageDid = pageDid;
    }

    /**
     * The did is turned into text with String.valueOf, so a stored long 123 gives "123" and an
     * absent key gives null. A null bundle leaves both fields null. Any other failure is logged,
     * and the fields set before it are kept.
     */
    public JumpStatInfo(Bundle bundle) {
        if (bundle != null) {
            try {
                pageName = bundle.getString("KEY_JUMP_PAGENAME");
                // the page did may be stored as a String, long, int or double
                try {
                    Object did = bundle.get("KEY_JUMP_PAGEDID");
                    pageDid = did == null ? null : String.valueOf(did);
                } catch (ClassCastException e) {
                    try {
                        pageDid = String.valueOf(bundle.getLong("KEY_JUMP_PAGEDID"));
                    } catch (ClassCastException e1) {
                        try {
                            pageDid = String.valueOf(bundle.getInt("KEY_JUMP_PAGEDID"));
                        } catch (ClassCastException e2) {
                            pageDid = String.valueOf(bundle.getDouble("KEY_JUMP_PAGEDID"));
                        }
                    }
                }
            } catch (Exception e) {
                Logger.e(logTag, e.getMessage());
            }
        }
    }

    /**
     * pageDid stays null, so applyTo clears any did set earlier in the chain.
     */
    public JumpStatInfo(String pageName) {
        this.pageName = pageName;
    }

    public String getPageDid() {
        return pageDid;
    }

    public void setPageDid(String pageDid) {
        this.pageDid = pageDid;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    /**
     * In StatReporter's chain, ancestors apply after their children, so an outer JumpStatInfo
     * decides the final page name and did.
     */
    @Override
    public void applyTo(StatInfo info) {
        if (info != null) {
            info.setPageName(pageName);
            info.setPageDid(pageDid);
        }
    }
}
