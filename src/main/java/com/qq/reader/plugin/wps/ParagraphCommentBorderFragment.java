/*
 * Shows paragraph-comment border decorations in a grid and lets the reader apply one. On creation
 * it queues a DecoListTask. The response is posted to the main-thread handler, updateData parses
 * it into mDataList and selectedId, and the grid is refreshed. Each cell's button depends on
 * selectedId, the login state and the reader's VIP level compared with the item's level. Applying
 * a border calls setBorder, which queues SetParagraphCommentBorderTask and moves selectedId only
 * after a success code. Network callbacks change shared fields only through handler posts, so
 * mDataList and selectedId change on the same thread that runs the adapter.
 */
package com.qq.reader.plugin.wps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.activity.ReaderBaseFragment;
import com.qq.reader.common.login.LoginCallback2;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolCallback;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.protocol.DecoListTask;
import com.qq.reader.common.readertask.protocol.SetParagraphCommentBorderTask;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.module.paragraphcomment.BorderItem;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.common.readertask.TaskScheduler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 段评边框
 */
public class ParagraphCommentBorderFragment extends ReaderBaseFragment {

    /**
     * updateData replaces the contents of this list once a response parses. The adapter reads it
     * directly.
     */
    List<BorderItem> mDataList = new ArrayList<BorderItem>();
    private View mRootView;
    private GridView mGridView;
    private BorderAdapter mAdapter;
    /**
     * Id of the border the server reports as in use. The adapter compares it with each item's id
     * to pick the in-use state. It stays null until a response marks an item.
     */
    private String selectedId;
    /**
     * Created in onCreateView on the main thread, so the runnables posted to it run where the
     * adapter and views may be touched.
     */
    private Handler handler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Must exist before initData queues the task, because the task's callback posts through
        // this handler.
        handler = new Handler();
        // Inflated without a parent, so the layout is not attached to container here; the fragment
        // framework attaches the returned view.
        mRootView = inflater.inflate(R.layout.plug_in_font_style, null);

        // initView runs first so that mAdapter exists when the response arrives.
        initView();
        initData();

        return mRootView;
    }

    private void initView() {
        mGridView = (GridView) mRootView.findViewById(R.id.font_grid_view);
        mAdapter = new BorderAdapter(getActivity());
        mGridView.setAdapter(mAdapter);
    }

    private void initData() {

        // The body is handed to the handler, so updateData runs on the main thread whichever
        // thread delivers the callback. On a connection error nothing is done, and the grid keeps
        // what it shows.
        DecoListTask decoListTask = new DecoListTask(204, new ReaderProtocolCallback() {
            @Override
            public void onConnectionError(ReaderProtocolTask readerProtocolTask, Exception e) {
            }

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask readerProtocolTask, final String str, long l) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateData(str);
                    }
                });
            }
        });

        TaskScheduler.getInstance().addTask(decoListTask);

    }

    /**
     * Replaces mDataList with the parsed "dressVipList" entries and refreshes the grid. For
     * example, entries with ids A and B, where only B has isUsing 1, leave two items and set
     * selectedId to B.
     */
    private void updateData(String str) {

        try {
            JSONObject jsonObject = new JSONObject(str);
            // optString yields an empty string when the key is missing. new JSONArray("") then
            // throws, so the list is not cleared and the old items stay.
            String jsonArrayStr = jsonObject.optString("dressVipList");

            JSONArray jsonArray = new JSONArray(jsonArrayStr);
            // Cleared only after the array has parsed, so a malformed array keeps the previous
            // items. A failure later in the loop leaves the items added before it.
            mDataList.clear();
            for (int i = 0; i < jsonArray.length(); i++) {
                BorderItem item = new BorderItem();
                JSONObject jsonObject1 = jsonArray.optJSONObject(i);
                item.parse(jsonObject1);
                mDataList.add(item);
                // If several entries have isUsing 1, the last one wins. If none do, selectedId
                // keeps its earlier value.
                if (jsonArray.optJSONObject(i).optInt("isUsing") == 1) {
                    selectedId = item.getId();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();

        }

        // Runs even after a parse failure, so the grid redraws from whatever mDataList holds.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Asks the server to apply the border and, on success, marks it as in use. Nothing changes
     * locally until the reply arrives, and a connection error leaves the selection as it was.
     */
    public void setBorder(final BorderItem item) {
        final String borderId = item.getId();
        SetParagraphCommentBorderTask borderTask = new SetParagraphCommentBorderTask(borderId, new ReaderProtocolCallback() {
            @Override
            public void onConnectionError(ReaderProtocolTask readerProtocolTask, Exception e) {
            }

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask readerProtocolTask, String s, long l) {

                try {
                    JSONObject result = new JSONObject(s);
                    // optInt returns 0 when "code" is absent, so a reply without a code also
                    // counts as success.
                    int code = result.optInt("code");
                    if (code == 0) {
                        // Posted so that selectedId and the adapter change on the main thread.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                selectedId = item.getId();
                                mAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, borderId);
        TaskScheduler.getInstance().addTask(borderTask);
    }


    /**
     * Compares the reader's VIP level with the border's level, counting a reader who is not logged
     * in as level 0. For example, level 1 against a border of level 2 gives false, and against a
     * border of level 0 gives true. A null border always gives false.
     */
    private boolean verifyPermission(BorderItem border) {
        int currentLevel = 0;
        if (LoginManager.isLogin()) {
            currentLevel = LoginManager.getUser().getVipLevel(ReaderApplication.getApplicationImp());
        }
        if (border != null && currentLevel >= border.getLevel()) {
            return true;
        }
        return false;
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
    }

    /**
     * Redraws the buttons on resume, since the login state or VIP level may have changed while the
     * reader was on the login or VIP page.
     */
    @Override
    public void IOnResume() {
        super.IOnResume();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds one cell per entry of mDataList and reads selectedId and the login state each time a
     * cell is bound.
     */
    private class BorderAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public BorderAdapter(Context context) {
            super();
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return mDataList.size();
        }

        /**
         * Returns the position rather than the BorderItem; getView reads mDataList directly.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final BorderItem item = mDataList.get(position);

            // Recycles cells through the holder stored in the view's tag, so a bind works on views
            // that may still show another item's state.
            BorderViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.plugin_item_paragraph_comment_border, parent, false);
                holder = new BorderViewHolder();
                holder.containerView = convertView.findViewById(R.id.border_container_rl);
                holder.previewImage = (ImageView) convertView.findViewById(R.id.border_preview_iv);
                holder.nameText = (TextView) convertView.findViewById(R.id.name_tv);
                holder.buttonView = (ViewGroup) convertView.findViewById(R.id.button_btn);
                holder.buttonText = (TextView) convertView.findViewById(R.id.button_btn_text);
                holder.buttonIcon = (ImageView) convertView.findViewById(R.id.button_btn_img);
                convertView.setTag(holder);
            } else {
                holder = (BorderViewHolder) convertView.getTag();
            }
            //更新item的文本

            holder.nameText.setText(item.getName());
            if (!TextUtils.isEmpty(item.getIconUrl())) {
                ImageLoader.getInstance(getActivity()).displayImage(item.getIconUrl(), holder.previewImage);
            }

            holder.nameText.setTextColor(getResources().getColor(R.color.text_color_c101));
            holder.containerView.setBackground(getResources().getDrawable(R.drawable.border_paragraph_comment_border_decoration_setting));

            // The level icon is hidden first and shown only in the level 1 and level 2 branches
            // below.
            holder.buttonIcon.setVisibility(View.GONE);

            //判断正在使用
            if (!TextUtils.isEmpty(selectedId) && selectedId.equals(item.getId())) {
                // The in-use border gets a null listener, which also drops any listener a recycled
                // cell carried.
                holder.buttonText.setText("使用中");
                holder.buttonText.setTextColor(getResources().getColor(R.color.text_color_c104));
                holder.buttonView.setBackgroundResource(R.drawable.skin_detail_btn_inuse_bg);
                holder.buttonView.setOnClickListener(null);
            } else if (LoginManager.isLogin()) {
                // Logged in: the levels are compared the same way as in verifyPermission, but with
                // the activity as context.
                int currentLevel = LoginManager.getUser().getVipLevel(getActivity());
                //用户等级高，直接使用
                if (currentLevel >= item.getLevel()) {
                    holder.buttonText.setText("立即使用");
                    holder.buttonText.setTextColor(getResources().getColor(R.color.text_color_c104));
                    holder.buttonView.setBackgroundResource(R.drawable.charge_open_nor_btn_bg);
                    holder.buttonView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setBorder(item);
                            StatProxy.onClick(v);
                        }
                    });
                } else {
                    //等级不足
                    holder.buttonView.setBackgroundResource(R.drawable.charge_open_vip_btn_bg);
                    // Level too low: the click opens the VIP page instead of applying the border.
                    holder.buttonText.setTextColor(getResources().getColor(R.color.text_color_c203));
                    holder.buttonView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            JumpUtil.openVipMonthlyPage(getActivity(), "by060");
                            StatProxy.onClick(v);
                        }
                    });
                    // Only levels 1 and 2 set a label and show the icon. Any other level sets no
                    // text here and leaves the icon hidden.
                    switch (item.getLevel()) {
                        case 1:
                            holder.buttonText.setText("会员专享");
                            holder.buttonIcon.setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            holder.buttonText.setText("年费专享");
                            holder.buttonIcon.setVisibility(View.VISIBLE);
                            break;
                        default:
                            break;
                    }
                }
            } else {
                // Not logged in: the button looks like the usable state, and the click starts a
                // login whose result decides whether the border is applied.
                holder.buttonText.setText("立即使用");
                holder.buttonText.setTextColor(getResources().getColor(R.color.text_color_c104));
                holder.buttonView.setBackgroundResource(R.drawable.charge_open_nor_btn_bg);
                holder.buttonView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //未登录，跳转到登陆页
                        LoginCallback2 loginListener = new LoginCallback2() {
                            @Override
                            public void onLoginResult(int i) {
                                // After a login result of 1, the level is checked again, since the
                                // account may still be below the border's level.
                                if (i == 1) {
                                    //登录后，等级足够立刻使用
                                    if (verifyPermission(item)) {
                                        setBorder(item);
                                    }
                                }
                            }
                        };
                        // Login starts only when the host activity is a ReaderBaseActivity.
                        // Otherwise the click just records the statistic.
                        if (getActivity() instanceof ReaderBaseActivity) {
                            ((ReaderBaseActivity) getActivity()).setLoginNextTask(loginListener);
                            ((ReaderBaseActivity) getActivity()).startLogin();
                        }
                        StatProxy.onClick(v);
                    }
                });
            }
            return convertView;
        }

        private class BorderViewHolder {
            public View containerView;
            public ImageView previewImage;
            public TextView nameText;
            public ViewGroup buttonView;
            public TextView buttonText;
            public ImageView buttonIcon;
        }
    }


}
