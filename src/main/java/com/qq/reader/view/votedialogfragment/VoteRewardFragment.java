package com.qq.reader.view.votedialogfragment;

import android.support.v7.widget.GridLayoutManager;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.liveshow.utils.DensityUtil;
import com.qq.reader.view.recyclerview.BaseViewHolder;
import com.qq.reader.view.recyclerview.DragSortAdapter;
import com.qq.reader.view.recyclerview.ItemBinder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The reward tab of the vote dialog (vote type 0): the gifts of the vote info's "0" part, each
 * with its price ("money") and the month tickets it brings ("mticket"); a tap rewards the book
 * with the gift. A reply after a reward from the month tab's points comes here too.
 */
public class VoteRewardFragment extends VoteAbstractFragment {

    List<VoteItemBean> voteItemBeanList = new ArrayList<>();
    DragSortAdapter<VoteItemBean> baseRecyclerAdapter;

    @Override
    protected void initButtons() {
        mTicketTitle.setText("本月打赏");
        mTicketRankTitle.setText("打赏榜排名");
        tv_show_ticket_avail.setVisibility(View.GONE);
        tv_count_ticket_avail.setVisibility(View.GONE);
    }

    @Override
    protected void initRecyclerAdapter() {
        baseRecyclerAdapter = new DragSortAdapter<>(ReaderApplication.getApplicationImp(),
                R.layout.item_recyclerview_vote, new ItemBinder<VoteItemBean>() {
            @Override
            public void onBindView(BaseViewHolder holder, VoteItemBean data, final int position) {
                ((TextView) holder.findView(R.id.tv_count_recycleritem_tickets)).setText(data.money);
                ((TextView) holder.findView(R.id.tv_title_recycleritem_tickets)).setText(data.name);
                holder.findView(R.id.ll_layout_recycleritem_points).setVisibility(View.GONE);
                holder.findView(R.id.ll_layout_recycleritem_tickets).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (LoginManager.isLoggedIn()) {
                            tryVoteBook(position);
                        } else {
                            loginWithVoteTask();
                        }
                    }
                });
            }

            @Override
            public void onViewCreated(View itemView, int parentWidth) {
            }
        });
    }

    @Override
    protected void initRecyclerView() {
        recyclerview_vote_detail.addItemDecoration(new VoteItemDecoration(DensityUtil.dip2px(ReaderApplication.getApplicationImp(), 14), 0));
        recyclerview_vote_detail.setAdapter(baseRecyclerAdapter);
        recyclerview_vote_detail.setLayoutManager(new GridLayoutManager(ReaderApplication.getApplicationImp(), 3));
        // the gifts under the header (the ticket tabs set their list's top margin to the header's height)
        ((RelativeLayout.LayoutParams) recyclerview_vote_detail.getLayoutParams()).addRule(RelativeLayout.BELOW, R.id.ll_content_votedetail);
        ll_points_votedetail.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        ll_tickets_rest.setVisibility(View.GONE);
        getCacheVoteInfo();
    }

    /**
     * The reward part of the vote info: "list" the gifts, "rewardMonth" this month's rewards and
     * "rBookRank" the book's place on the reward list (num, pos, frontnum).
     */
    @Override
    protected void updateVoteInfo(String data) throws Exception {
        JSONObject json = new JSONObject(data);
        JSONArray list = json.optJSONArray("list");
        isSupport = list != null && list.length() > 0;
        rl_empty_votedetail.setVisibility(isSupport ? View.GONE : View.VISIBLE);
        recyclerview_vote_detail.setVisibility(isSupport ? View.VISIBLE : View.GONE);
        tv_nosupport_votedetail.setText("本书暂不支持打赏");
        voteItemBeanList.clear();
        for (int i = 0; list != null && i < list.length(); i++) {
            VoteItemBean item = new VoteItemBean();
            item.parse(list.getJSONObject(i));
            item.enabled = true;
            voteItemBeanList.add(item);
        }
        baseRecyclerAdapter.setItems(voteItemBeanList);
        mTicketCount.setText(String.valueOf(json.optInt("rewardMonth")));
        JSONObject rank = json.optJSONObject("rBookRank");
        if (rank != null) {
            int pos = rank.optInt("pos");
            mTicketRank.setText(String.valueOf(pos));
            mTicketRankDesc.setText(getRankDescription(pos, Math.max(0, rank.optInt("frontnum") - rank.optInt("num") + 1)));
        }
        isAvailDataModified = true;
    }

    /** Rewards the book with the gift at position: its price is the amount sent. */
    @Override
    protected void tryVoteBook(int position) {
        VoteItemBean item = voteItemBeanList.get(position);
        activityId = item.activityId;
        voteTicketNumber = Integer.parseInt(item.money);
        startVoteTask(0);
    }

    /** A reward's reply: 0 done, -10000 too few coins; another code is an error. */
    @Override
    protected void onReceiveData(String data, final int which) {
        try {
            JSONObject json = new JSONObject(data);
            int code = json.optInt("code");
            if (code == 0 && mHandler != null) {
                showToast(ReaderApplication.getApplicationImp().getString(R.string.vote_toast_success));
                mHandler.obtainMessage(300036, which, voteTicketNumber).sendToTarget();
            } else if (code == -10000) {
                onNotEnoughTicket();
            } else {
                showToast(ReaderApplication.getApplicationImp().getString(R.string.vote_toast_error));
            }
        } catch (Exception e) {
            showToast(ReaderApplication.getApplicationImp().getString(R.string.common_net_error));
        }
    }

    /** Too few coins for the gift: the reader logs in if needed and tops up. */
    @Override
    protected void onNotEnoughTicket() {
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    loginWithPayTask();
                }
            });
        }
    }

    @Override
    protected CharSequence getRankDescription(int rank, int diff) {
        if (rank <= 0) {
            return "你的打赏，帮助本书上榜";
        } else if (rank == 1) {
            return "本书已是打赏榜第1名";
        }
        return new SpannableStringBuilder("再打赏").append(String.valueOf(diff)).append("，帮助本书提升1名");
    }

    @Override
    protected String getVoteType() {
        return "0";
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
}
