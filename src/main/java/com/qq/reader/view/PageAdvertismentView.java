/*
 * A text view that shows an ad's title and, when tapped, opens the ad's action link. The tap
 * handler appends the shared common query parameters to the link. It then hands links that
 * URLCenter recognizes to URLCenter with the host activity, and opens any other link in the in-app
 * browser activity. setActivity should be called before a tap on a URLCenter link, since that
 * activity is what gets passed along.
 */
package com.qq.reader.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import com.qq.reader.activity.WebBrowserForContents;
import com.qq.reader.appconfig.UrlConfig;
import com.qq.reader.cservice.adv.AdvItem;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.statistics.hook.view.HookTextView;

public class PageAdvertismentView extends HookTextView implements View.OnClickListener {
    public PageAdvertismentView(Context context) {
        super(context);
        this.context = context;
        setOnClickListener(this);
    }

    public PageAdvertismentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setOnClickListener(this);
    }

    private Context context;
    private AdvItem advertisement;//需要显示的广告内容
    private Activity activity;

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setAdvertisement(AdvItem advertisement) {
        // A null item is ignored, so the previous ad and its text stay in place.
        if (advertisement != null) {
            this.advertisement = advertisement;
            setText(this.advertisement.getTitle());//显示广告文字
        }
    }

    @Override
    public void onClick(View v) {
        if (advertisement == null) {
            StatProxy.onClick(v);
            return;
        }
        Intent intent = new Intent();
        advertisement.getType();
        String url = advertisement.getActionUrl();
        // A missing link becomes empty, so an ad with no link still opens the browser with just
        // '?' plus the common parameters.
        url = (url != null) ? url : "";
        // append the common query parameters to the link
        if (url.indexOf("=") != -1) {
            // Any '=' counts as an existing query, so the parameters are joined with '&'; e.g.
            // 'a?x=1' becomes 'a?x=1&' plus the parameters, while 'a' becomes 'a?' plus them.
            url += "&" + UrlConfig.getCommonParams(context);
        } else if (!url.endsWith("?")) {
            url += "?" + UrlConfig.getCommonParams(context);
        } else {
            url += UrlConfig.getCommonParams(context);
        }
        if (URLCenter.isMatchQURL(url)) {
            try {
                // Failures here are printed and swallowed, so the click is still counted below.
                URLCenter.excuteURL(activity, url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            intent.setClass(context, WebBrowserForContents.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("com.qq.reader.WebContent", url);
            context.startActivity(intent);
        }
        StatProxy.onClick(v);
    }

}
