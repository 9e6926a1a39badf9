package com.qq.reader.module.sns.bookcomment.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.config.AppConfig;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.qurl.JumpActivityParameter;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderShortTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.common.readertask.protocol.DiscoveryCommentZoneTask;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.framework.mark.Mark;
import com.qq.reader.module.bookstore.qweb.fragment.BaseFragment;
import com.qq.reader.module.dicovery.DiscoveryCommentAdapter;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.EmptyView;
import com.qq.reader.view.pullupdownlist.XListViewFooter;
import com.tencent.util.WeakReferenceHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 书架页tab */
public class CommentSquareMyShelfFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private ListView mListView;
    private View mHeaderView;
    private FrameLayout mListFooter;
    private DiscoveryCommentAdapter mListAdapter;
    private View mNoBookView;

    public static final String PROGRESS = "progress";
    public static final String SIGN_STATUS = "signStatus";
    public static final String BOOK_ID = "bid";
    public static final String COMMENT_COUNT = "commentcount";
    public static final String ZONE_LIST = "zonelist";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutResourceId(), null);
        initView(view);
        mHandler = new WeakReferenceHandler(this);
        super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }

    private void initView(View view) {
        mListView = (ListView) view.findViewById(R.id.discovery_comment_layout_list);
        addHeaderView();
        addFooterView();
        mListAdapter = new DiscoveryCommentAdapter(getActivity(), getHandler());
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setDivider(null);
    }

    private int getLayoutResourceId() {
        return R.layout.comment_square_my_shelf_layout;
    }

    @Override
    public void onPreLoad() {
    }

    @Override
    public void onLoading() {
    }

    @Override
    public void onLoadFinished() {
    }

    /**
     * With books, the footer is replaced by a list footer in state 3. With none, the header is
     * hidden and the empty view is shown in its place.
     */
    private void showFooter() {
        if (mListAdapter.getCount() > 0) {
            if (mListFooter.getChildCount() > 0)
                mListFooter.removeAllViews();
            if (getActivity() != null) {
                XListViewFooter footerView = new XListViewFooter(getActivity());
                footerView.setState(3);
                mListFooter.addView(footerView);
            }
        } else {
            if (mHeaderView != null)
                mHeaderView.setVisibility(View.GONE);
            // Guards against adding mNoBookView a second time. A view can have only one parent.
            if (mListFooter.getChildCount() < 1) {
                mListFooter.addView(mNoBookView);
            }
        }
    }

    private void addHeaderView() {
        mHeaderView = initHeaderView();
        if (mHeaderView != null) {
            mListView.addHeaderView(mHeaderView);
        }
    }

    private View initHeaderView() {
        if (getActivity() != null) {
            LayoutInflater mInflater = getActivity().getLayoutInflater();
            View headerView = mInflater.inflate(R.layout.comment_square_my_shelf_header, null);
            return headerView;
        }
        return null;
    }

    @Override
    public void onDestroy() {
        // Drops queued results so that server replies arriving after destroy are not handled.
        getHandler().removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void sendCommentZoneRequest() {
        String param = getPostParam();
        // Connection errors are ignored. A reply is parsed and posted to the handler as 9000001,
        // so the adapter is updated on the handler's thread.
        DiscoveryCommentZoneTask task = new DiscoveryCommentZoneTask(new ReaderTaskCallback() {
            @Override
            public void onConnectionError(ReaderProtocolTask readerTask, Exception e) {
            }

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask readerTask, String content, long timestamp) {
                try {
                    if (getHandler() != null) {
                        JSONObject jsonObject = new JSONObject(content);
                        Message message = getHandler().obtainMessage();
                        message.what = 9000001;
                        message.obj = jsonObject;
                        message.sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, param);
        TaskScheduler.getInstance().addTask(task);
    }

    /**
     * 分批处理书籍，目前分成两种
     */
    private String getPostParam() {
        // Returned as "" only if building the JSON throws. An empty shelf still yields
        // {"bookInfos":[]}.
        String param = "";
        try {
            JSONArray bookInfos = new JSONArray();
            ArrayList<Mark> marks = mListAdapter.getMarks();
            if (marks != null && marks.size() > 0) {
                List<String> bidsList = new ArrayList<>();
                List<String> audioBidsList = new ArrayList<>();
                StringBuilder bids = new StringBuilder();
                StringBuilder audioBids = new StringBuilder();
                int aCount = 0;
                int bCount = 0;
                for (int i = 0; i < marks.size(); i++) {
                    Mark mark = marks.get(i);
                    // Type 9 marks are batched as audio books. Type 8 marks are skipped. All other
                    // types go into the text batch.
                    if (9 == mark.getType()) {
                        audioBids.append(String.valueOf(mark.getBookId()));
                        audioBids.append(",");
                        aCount++;
                        // Every 30 ids close a batch: its trailing comma is removed and it becomes
                        // one comma-separated string. For example, 65 text books give batches of
                        // 30, 30 and 5 ids.
                        if (aCount % 30 == 0 && !TextUtils.isEmpty(audioBids)) {
                            audioBids.deleteCharAt(audioBids.length() - 1);
                            audioBidsList.add(audioBids.toString());
                            audioBids = new StringBuilder();
                        }
                    } else if (8 != mark.getType()) {
                        bids.append(String.valueOf(mark.getBookId()));
                        bids.append(",");
                        bCount++;
                        if (bCount % 30 == 0 && !TextUtils.isEmpty(bids)) {
                            bids.deleteCharAt(bids.length() - 1);
                            bidsList.add(bids.toString());
                            bids = new StringBuilder();
                        }
                    }
                }
                // Flushes the last partial batch. When the count is an exact multiple of 30, the
                // builder is already empty and nothing is added.
                if (!TextUtils.isEmpty(bids)) {
                    bids.deleteCharAt(bids.length() - 1);
                    bidsList.add(bids.toString());
                }
                if (!TextUtils.isEmpty(audioBids)) {
                    audioBids.deleteCharAt(audioBids.length() - 1);
                    audioBidsList.add(audioBids.toString());
                }
                // Text batches are tagged type 0 and come first. Audio batches follow, tagged type
                // 9.
                bookInfos = buildBidJsonArray(bookInfos, bidsList, 0);
                bookInfos = buildBidJsonArray(bookInfos, audioBidsList, 9);
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("bookInfos", bookInfos);
            param = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return param;
    }

    /**
     * Adds one {"bids": batch, "type": type} object per batch. A null array or list returns the
     * array unchanged.
     */
    private JSONArray buildBidJsonArray(JSONArray array, List<String> bidList, int type) throws JSONException {
        if (array != null && bidList != null) {
            for (String item : bidList) {
                JSONObject object = new JSONObject();
                object.put("bids", item);
                object.put("type", type);
                array.put(object);
            }
        }
        return array;
    }

    @Override
    protected boolean handleMessageImp(Message msg) {
        switch (msg.what) {
            // The reply covers every shelf book and is applied with applyCommentUpdates.
            case 9000001: { // 书架全部书籍的评论区数据返回
                JSONObject jsonObject = (JSONObject) msg.obj;
                JSONArray jsonArray = jsonObject.optJSONArray(ZONE_LIST);
                if (jsonArray != null) {
                    mListAdapter.applyCommentUpdates(jsonArray);
                    mListAdapter.notifyDataSetChanged();
                }
                break;
            }
            // The comment-zone request is sent only after the shelf has loaded, because
            // getPostParam builds its ids from the marks held by the adapter.
            case 9000003: { // 书架书籍加载完成
                mListAdapter.notifyDataSetChanged();
                showFooter();
                sendCommentZoneRequest();
                break;
            }
            // The reply for a single book goes through applySignUpdate rather than
            // applyCommentUpdates.
            case 9000006: { // 单本书的评论区数据返回
                JSONObject jsonObject = (JSONObject) msg.obj;
                JSONArray jsonArray = jsonObject.optJSONArray(ZONE_LIST);
                if (jsonArray != null) {
                    mListAdapter.applySignUpdate(jsonArray);
                    mListAdapter.notifyDataSetChanged();
                }
                break;
            }
        }
        // Each case above still passes the message on to the base class.
        return super.handleMessageImp(msg);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, final long id) {
        // The list position counts header views, so they are subtracted to get the adapter index.
        // A tap on the header or footer opens nothing but is still passed to StatProxy.
        int itemIndex = position - mListView.getHeaderViewsCount();
        if (itemIndex >= 0 && itemIndex < mListAdapter.getCount()) {
            final DiscoveryCommentAdapter.CommentItem item = (DiscoveryCommentAdapter.CommentItem) mListAdapter.getItem(itemIndex);
            Mark mark = item.mark;
            final long bookId = mark.getBookId();
            // The total is captured before both counts are zeroed below. The saved record
            // therefore holds the old total while the list shows zero.
            final int commentCount = item.lastCommentCount + item.newCommentCount;
            ReaderShortTask task = new ReaderShortTask() {

                @Override
                public void run() {
                    mListAdapter.saveRecord(bookId, commentCount, 0, item.progress, item.signStatus);
                }
            };
            TaskScheduler.getInstance().addTask(task);
            item.newCommentCount = 0;
            item.lastCommentCount = 0;
            mListAdapter.notifyDataSetChanged();

            // Type 9 opens as type 9, and every other type opens as 0. Request code 20200 is
            // matched in onActivityResult to refresh this one book.
            int bookType = 0;
            if (mark.getType() == 9) {
                bookType = 9;
            }

            if (bookType == 0) {
                JumpUtil.openBook(getActivity(), mark.getBookId(), mark.getBookName(), 0, false, 4, new JumpActivityParameter().setRequestCode(20200));
            } else {
                JumpUtil.openBook(getActivity(), mark.getBookId(), mark.getBookName(), bookType, false, 4, new JumpActivityParameter().setRequestCode(20200));
            }
            RDM.stat("event_Z192", null, ReaderApplication.getApplicationImp());
        }
        StatProxy.onItemClick(this, parent, view, position, id);
    }

    private void addFooterView() {
        // The footer container is added once. showFooter then swaps its contents.
        if (mListView.getFooterViewsCount() == 0) {
            if (getActivity() != null) {
                mListFooter = new FrameLayout(getActivity());
                EmptyView empty = new EmptyView(getActivity());
                empty.setEmptyType(3)
                        .setButtonText(getApplicationContext().getString(R.string.comment_square_my_shelf_empty_button))
                        .setContentText(getApplicationContext().getString(R.string.comment_square_my_shelf_empty_content))
                        .setIconResource(R.drawable.empty05)
                        .setShowButton(true)
                        .setButtonClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The button sends the toWebAction broadcast and closes the
                                // hosting activity.
                                if (getActivity() != null) {
                                    Intent intent = new Intent();
                                    intent.setAction(AppConfig.toWebAction);
                                    getActivity().getApplicationContext().sendBroadcast(intent);
                                    getActivity().finish();
                                }
                                StatProxy.onClick(v);
                            }
                        });
                mNoBookView = empty;
                mListView.addFooterView(mListFooter);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A missing "bid" extra throws a NullPointerException, and a non-numeric one throws a
        // NumberFormatException. Both are caught and only printed, so no refresh is sent.
        if (requestCode == 20200 && data != null) {
            try {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    String bid = extras.get(BOOK_ID).toString();
                    long bookId = Long.valueOf(bid);
                    sendCommentZoneSingleRequest(bookId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void sendCommentZoneSingleRequest(long bookId) {
        String param = getSinglePostParam(bookId);
        // Empty only when building the JSON failed. A book not found on the shelf still sends
        // {"bookInfos":[]}.
        if (!TextUtils.isEmpty(param)) {
            // Same flow as the full request, except the reply is posted as 9000006.
            DiscoveryCommentZoneTask task = new DiscoveryCommentZoneTask(new ReaderTaskCallback() {
                @Override
                public void onConnectionError(ReaderProtocolTask readerTask, Exception e) {
                }

                @Override
                public void onConnectionRecieveData(ReaderProtocolTask readerTask, String content, long timestamp) {
                    try {
                        if (getHandler() != null) {
                            JSONObject jsonObject = new JSONObject(content);
                            Message message = getHandler().obtainMessage();
                            message.what = 9000006;
                            message.obj = jsonObject;
                            message.sendToTarget();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, param);
            TaskScheduler.getInstance().addTask(task);
        }
    }

    /**
     * Builds the request for one shelf book, tagged type 0. A type 8 mark or an unknown id leaves
     * bookInfos empty.
     */
    private String getSinglePostParam(long bookId) {
        String param = "";
        try {
            JSONArray bookInfos = new JSONArray();
            ArrayList<Mark> marks = mListAdapter.getMarks();
            if (marks != null && marks.size() > 0) {
                List<String> bidsList = new ArrayList<>();
                StringBuilder bids = new StringBuilder();
                for (int i = 0; i < marks.size(); i++) {
                    Mark mark = marks.get(i);
                    if (mark.getBookId() == bookId) {
                        if (8 != mark.getType()) {
                            bids.append(String.valueOf(mark.getBookId()));
                            bids.append(",");
                        }
                        // Stops at the first mark with this id, so a duplicate mark adds no second
                        // id.
                        break;
                    }
                }
                if (!TextUtils.isEmpty(bids)) {
                    bids.deleteCharAt(bids.length() - 1);
                    bidsList.add(bids.toString());
                }
                bookInfos = buildBidJsonArray(bookInfos, bidsList, 0);
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("bookInfos", bookInfos);
            param = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return param;
    }

}
