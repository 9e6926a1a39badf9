package com.ixlefen.ywlogin.ui.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Completes an account name typed into the login field with the common mail domains: "abc" gives
 * "abc@domain" for each domain, "abc@q" only the domains starting with "q".
 */
public class EmailAutoCompleteAdapter extends ArrayAdapter<String> {

    private final String[] mDomains;

    public EmailAutoCompleteAdapter(Context context, int resource, String[] domains) {
        super(context, resource);
        mDomains = domains;
    }

    public void setUsername(String username) {
        clear();
        if (username == null || username.length() == 0) {
            return;
        }
        int at = username.indexOf('@');
        String name = at >= 0 ? username.substring(0, at) : username;
        String typed = at >= 0 ? username.substring(at + 1) : "";
        for (String domain : mDomains) {
            String d = domain.startsWith("@") ? domain.substring(1) : domain;
            if (d.startsWith(typed)) {
                add(name + "@" + d);
            }
        }
        notifyDataSetChanged();
    }
}
