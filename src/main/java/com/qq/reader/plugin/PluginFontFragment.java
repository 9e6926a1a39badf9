/*
 * Shows the font plugins in a grid and lets the user fetch, cancel, retry or put on each one.
 * onCreateView sets up the adapter and starts loadList. The list reply is parsed and filtered by
 * plugin type inside the callback, and the result is then posted to the fragment's handler, where
 * showFonts creates one PluginHandler per font. infos and handlers are parallel lists kept in the
 * same order, and getView and onButton both rely on that. Handlers report back through the
 * PluginCallback methods, mostly to redraw the grid, and are released in onDestroy.
 */
package com.qq.reader.plugin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.ReaderBaseFragment;
import com.qq.reader.appconfig.AppConfig.ThemeConfig;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.common.readertask.protocol.PluginNetListTask;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.CustomToast;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The fonts tab of the decoration page: the plugins of the server's list (PluginNetListTask) whose
 * type is the tab's "PLUGIN_TYPE" (in its "key_data" bundle), each fetched by its PluginHandler
 * and put on as the reader's font.
 */
public class PluginFontFragment extends ReaderBaseFragment implements PluginCallback {

    /**
     * Index i of handlers and index i of infos belong to the same font. showFonts clears and
     * refills both lists together.
     */
    private final List<PluginHandler> handlers = new ArrayList<PluginHandler>();
    private final List<PluginInfo> infos = new ArrayList<PluginInfo>();
    private FontAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the root's layout params are not taken from
        // container.
        View root = inflater.inflate(R.layout.plug_in_font_style, null);
        GridView grid = (GridView) root.findViewById(R.id.font_grid_view);
        adapter = new FontAdapter();
        grid.setAdapter(adapter);
        // The adapter must exist before the list loads, because showFonts calls
        // notifyDataSetChanged on it.
        loadList();
        return root;
    }

    /**
     * Returns null when the hash arguments are missing, "key_data" is absent or is not a Bundle,
     * or "PLUGIN_TYPE" is unset. A null result turns off the type filter in loadList.
     */
    private String pluginType() {
        Object data = getHashArguments() == null ? null : getHashArguments().get("key_data");
        return data instanceof Bundle ? ((Bundle) data).getString("PLUGIN_TYPE") : null;
    }

    private void loadList() {
        // The type is read once, before the request, and the callback uses that value.
        final String type = pluginType();
        TaskScheduler.getInstance().addTask(new PluginNetListTask(new ReaderTaskCallback() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask t, String str, long contentLength) {
                // Parsing happens inside the callback itself; only the finished list is posted to
                // the handler.
                final List<PluginInfo> fonts = new ArrayList<PluginInfo>();
                try {
                    JSONArray list = new JSONObject(str).optJSONArray("pluginlist");
                    for (int i = 0; list != null && i < list.length(); i++) {
                        JSONObject p = list.optJSONObject(i);
                        // With a null type every entry is kept. Otherwise, for example, type "2"
                        // keeps only entries whose "type" is "2". A non-object entry leaves p
                        // null, and the NullPointerException that follows is caught below.
                        if (type != null && !type.equals(p.optString("type"))) {
                            continue;
                        }
                        // The text fields use optString, so missing keys become "". The state uses
                        // optInt, so a missing state becomes 0.
                        PluginInfo info = new PluginInfo(p.optString("id"), p.optString("cid"), p.optString("name"),
                                p.optString("version"), p.optString("desc"), p.optString("size"), p.optString("icon"),
                                p.optString("img"), p.optString("free"), p.optString("price"), p.optString("enable"),
                                p.optString("plugin_latest_version"), p.optString("plugin_all_version"), p.optInt("state"));
                        info.setPurchased(p.optInt("purchased"));
                        fonts.add(info);
                    }
                } catch (Exception e) {
                    // A reply that fails to parse is handled like a connection error: a toast
                    // appears and the grid keeps its old content.
                    onConnectionError(t, e);
                    return;
                }
                // The lists and the adapter are only changed inside the posted runnable.
                post(new Runnable() {
                    @Override
                    public void run() {
                        showFonts(fonts);
                    }
                });
            }

            @Override
            public void onConnectionError(ReaderProtocolTask t, Exception e) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        CustomToast.makeToast(ReaderApplication.getApplicationImp(), R.string.net_not_available,
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }));
    }

    private void post(Runnable r) {
        // When the fragment has no handler, the runnable is dropped, so neither the fonts nor the
        // toast appear.
        if (getHandler() != null) {
            getHandler().post(r);
        }
    }

    private void showFonts(List<PluginInfo> fonts) {
        // Each call replaces the whole content. Every font gets a new handler from PluginManager,
        // with this fragment as its callback.
        infos.clear();
        handlers.clear();
        for (PluginInfo info : fonts) {
            PluginHandler handler = PluginManager.getInstance().createHandler(ReaderApplication.getApplicationImp(), info);
            handler.setCallback(this);
            infos.add(info);
            handlers.add(handler);
        }
        adapter.notifyDataSetChanged();
    }

    /** as the benefit tab's font card: 1 fetch, 2 and 3 cancel, 4 put on, 8 fetch again */
    private void onButton(PluginHandler handler, PluginInfo info) {
        switch (handler.getState()) {
            case 1:
                handler.use();
                break;
            case 2:
            case 3:
                handler.cancelDownload();
                break;
            case 4:
                // Picking the font that is already current does nothing and shows no toast.
                // Otherwise the id and name are saved in ThemeConfig and the grid redraws so the
                // "in use" label moves to this row. The id check ignores case.
                if (!info.getId().equalsIgnoreCase(ThemeConfig.getCurrentFontId(ReaderApplication.getApplicationImp()))) {
                    ThemeConfig.setCurrentFontId(ReaderApplication.getApplicationImp(), info.getId());
                    ThemeConfig.setCurrentFontName(ReaderApplication.getApplicationImp(), info.getName());
                    CustomToast.makeToast(ReaderApplication.getApplicationImp(), R.string.font_changed_ok,
                            Toast.LENGTH_SHORT).show();
                    adapter.notifyDataSetChanged();
                }
                break;
            case 8:
                handler.retry();
                break;
            // Taps in any other state, such as 0, are ignored.
            default:
                break;
        }
    }

    @Override
    public void refurbish(String pluginId, boolean isClear) {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onErrorMsg(String recode, String msg) {
        // The message is shown as it is; recode is not used.
        CustomToast.makeToast(ReaderApplication.getApplicationImp(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void jumpUrl(PluginInfo pInfo, String url) {
    }

    @Override
    public void openVip() {
        JumpUtil.openVipMonthlyPage(getActivity(), "by051");
    }

    @Override
    public void doLogin(PluginInfo pinfo) {
        // A login request from any handler starts the fragment's login flow.
        startLogin();
    }

    @Override
    public void doLogic(PluginInfo pinfo, Bundle bundle) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Handlers are released only here, after the base onDestroy has run.
        for (PluginHandler handler : handlers) {
            handler.release();
        }
    }

    private class FontAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return infos.size();
        }

        @Override
        public Object getItem(int position) {
            return infos.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the item id, so ids are not stable across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused, and every view and the click listener are set again below,
            // so no value is left over from an earlier font.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.benefit_readfont_item, parent, false);
            }
            final PluginInfo info = infos.get(position);
            final PluginHandler handler = handlers.get(position);
            ((TextView) convertView.findViewById(R.id.font_name)).setText(info.getName());
            ((TextView) convertView.findViewById(R.id.font_size)).setText(info.getSize());
            TextView tag = (TextView) convertView.findViewById(R.id.font_style_item_free_tag);
            // The tag is hidden for vip type 0. It uses the year style for 4 and the month style
            // for any other nonzero value.
            tag.setVisibility(info.getVipType() == 0 ? View.GONE : View.VISIBLE);
            tag.setBackgroundResource(info.getVipType() == 4 ? R.drawable.tag_year_vip : R.drawable.tag_month_vip);
            TextView button = (TextView) convertView.findViewById(R.id.install_button);
            ProgressBar progress = (ProgressBar) convertView.findViewById(R.id.progress);
            int state = handler.getState();
            // The progress bar shows only while the state is 2 or 3, though its max and progress
            // are set in every state, both cast to int.
            boolean loading = state == 2 || state == 3;
            progress.setVisibility(loading ? View.VISIBLE : View.GONE);
            progress.setMax((int) handler.getMaxProgress());
            progress.setProgress((int) handler.getProgress());
            // A row counts as in use only when its font is fetched (state 4) and its id exactly
            // equals the current font id.
            boolean using = state == 4 && info.getId().equals(ThemeConfig.getCurrentFontId(ReaderApplication.getApplicationImp()));
            // State 8 shows the retry text, the in-use row shows the using label, and every other
            // state, including 1 to 3, shows the ready-to-use label.
            if (state == 8) {
                button.setText("重试");
            } else if (using) {
                button.setText(R.string.rank_gift_confirm_using);
            } else {
                button.setText(R.string.rank_gift_confirm_ready_to_use);
            }
            View buttonLayout = convertView.findViewById(R.id.layout_button);
            buttonLayout.setBackgroundResource(using ? R.drawable.skin_detail_btn_inuse_bg : R.drawable.selector_round_orange_button);
            button.setTextColor(0xFFFFFFFF);
            // A new listener is set on every bind, so a tap always acts on this row's handler and
            // info.
            buttonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onButton(handler, info);
                    // The click statistic is recorded after the action runs.
                    StatProxy.onClick(v);
                }
            });
            return convertView;
        }
    }
}
