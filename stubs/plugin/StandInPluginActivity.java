/*
 * Stand-in for a plugin: the activity of a plugin APK that the host's DLProxyActivity runs. No plugin
 * APK is installed, so the proxy finds this class among the app's own (dl.extra.class=
 * plugin.StandInPluginActivity). It shows on the proxy that runs it which plugin activity it is, the
 * extras it was started with and each call its proxy handed it, in order.
 */
package plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.valnevo.Lib.DLPluginPackage;
import com.valnevo.Lib.IDLPluginActivity;
import com.valnevo.Lib.IDLProxyActivity;

import java.util.ArrayList;
import java.util.List;

public class StandInPluginActivity implements IDLPluginActivity {
    private final List<String> calls = new ArrayList<String>();
    private Activity proxy;
    private Intent intent;
    private TextView shown;

    /** The calls the proxies handed this plugin activity, in order. */
    public List<String> calls() {
        return calls;
    }

    public void attach(IDLProxyActivity proxyActivity, DLPluginPackage pluginPackage, Intent intent) {
        proxy = (Activity) proxyActivity;
        this.intent = intent != null ? intent : proxy.getIntent();
        shown = null;
        note("attach");
    }

    public void disAttach() {
        note("disAttach");
        proxy = null;
    }

    public void onCreate(Bundle savedInstanceState) {
        note("create");
    }

    public void onStart() {
        note("start");
    }

    public void onResume() {
        note("resume");
    }

    public void onPause() {
        note("pause");
    }

    public void onStop() {
        note("stop");
    }

    public void onDestroy() {
        note("destroy");
    }

    public void peformOnNewIntent(Intent intent) {
        this.intent = intent;
        note("newIntent");
    }

    private void note(String call) {
        calls.add(call);
        if (proxy == null) {
            return;
        }
        if (shown == null) {
            shown = new TextView(proxy);
            proxy.setContentView(shown);
        }
        StringBuilder text = new StringBuilder("plugin activity " + getClass().getSimpleName() + "\n");
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                text.append(key).append(" = ").append(extras.get(key)).append('\n');
            }
        }
        text.append(calls);
        shown.setText(text);
    }
}
