/*
 * Shows the user's weekly reading minutes and a three-column grid of gifts that reading time can
 * be exchanged for. parseData builds a BenefitInfo that attachView turns into a title and adapter
 * data, and the RecyclerView's tag holds the model last bound so attaching again with the same
 * model skips rebinding. Tapping a gift marks it loading and sends an exchange request; the task
 * callback posts every view change through runOnUiThread and, on success, makes the returned
 * BenefitInfo the card's model.
 */
package com.qq.reader.module.benefit.card;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.benefit.model.BenefitInfo;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.card.cardtitle.UnifyCardTitle;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.view.CustomToast;
import com.qq.reader.widget.exchange.ExchangeAdapter;
import com.qq.reader.widget.exchange.ExchangeViewHolder;

import org.json.JSONException;
import org.json.JSONObject;

public class BenefitReadTimeCard extends BaseCard {

    /**
     * Current week data, read by both the title and the grid; replaced by the response model after
     * a successful exchange.
     */
    private BenefitInfo mBenefitReadTimeModel;

    public BenefitReadTimeCard(BaseNativePage baseNativePage, String str) {
        super(baseNativePage, str);
    }

    @Override
    protected boolean isInflateViewWithParent() {
        return true;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.benefit_readtime_layout;
    }

    @Override
    protected boolean parseData(JSONObject jsonObject) throws Exception {
        mBenefitReadTimeModel = new BenefitInfo();
        // The card's data counts as valid exactly when BenefitInfo.parse returns true.
        return mBenefitReadTimeModel.parse(jsonObject);
    }

    @Override
    public void attachView() {
        setupUnifyCardTitle();
        final RecyclerView recyclerView = ViewHolderUtils.findCachedView(getCardRootView(), R.id.benefit_readtime_recycler);
        ((SimpleItemAnimator)recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // Identity check against the tag: the model bound earlier skips setting data again, while
        // a new model from parseData or an exchange rebinds.
        if (recyclerView.getTag() != mBenefitReadTimeModel) {
            ExchangeAdapter adapter = (ExchangeAdapter) recyclerView.getAdapter();
            // The adapter, its click listener and the three-column grid manager are created only
            // when the RecyclerView has no adapter yet; later binds reuse them.
            if (null == adapter) {
                adapter = new ExchangeAdapter(getEvnetListener().getFromActivity());
                final ExchangeAdapter finalAdapter = adapter;
                adapter.setOnExchangeClickListener(new ExchangeAdapter.OnExchangeClickListener() {
                    @Override
                    public void onExchangeClick(ExchangeViewHolder holder) {
                        // The position is read at click time and passed on so the response
                        // handling can clear the loading flag of the same item.
                        finalAdapter.setItemLoading(holder.getAdapterPosition(), true);
                        exchangeReadTimeGift(recyclerView, finalAdapter, holder.getAdapterPosition());
                    }
                });
                recyclerView.setAdapter(adapter);
                recyclerView.setLayoutManager(new GridLayoutManager(getEvnetListener().getFromActivity(), 3));
            }
            adapter.setData(mBenefitReadTimeModel.getExchangeDetails());
            recyclerView.setTag(mBenefitReadTimeModel);
            adapter.notifyDataChanged();
        }
    }

    private void setupUnifyCardTitle() {
        UnifyCardTitle titleView = ViewHolderUtils.findCachedView(getCardRootView(), R.id.layout_card_title);
        titleView.setTitle("本周阅读" + mBenefitReadTimeModel.getWeekReadTime() + "分钟");
        titleView.setStyle(4);
        titleView.setRightPartVisibility(View.GONE);
        // Subtitle priority: all gifts exchanged, then gifts waiting, then minutes still needed;
        // for example not finished, cannot exchange and needReadTime 30 gives 再读30分钟，即可兑换礼物.
        if (mBenefitReadTimeModel.getHasFinishExchange()) {
            titleView.setSubTitleBelowTitle("本周好礼已全部兑换");
        } else {
            if (mBenefitReadTimeModel.getCanExchangeBilling()) {
                titleView.setSubTitleBelowTitle("你有" + mBenefitReadTimeModel.getFreeCount() + "个礼物待兑换");
            } else {
                titleView.setSubTitleBelowTitle("再读" + mBenefitReadTimeModel.getNeedReadTime() + "分钟，即可兑换礼物");
            }
        }
    }

    private void exchangeReadTimeGift(final RecyclerView recyclerView, final ExchangeAdapter adapter, final int position) {
        ReaderProtocolJSONTask task = new ReaderProtocolJSONTask(new ReaderTaskCallback() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask task, String responseJson, long statusCode) {
                final JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(responseJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.setItemLoading(position, false);
                            CustomToast.makeToast(getEvnetListener().getFromActivity(),
                                    R.string.not_available, Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }
                final int code = jsonObject.optInt("code");
                // Code 0 means the updated week data is in weekExchangeInfo; a missing object
                // reaches parse as null.
                if (code == 0) {
                    final BenefitInfo info = new BenefitInfo();
                    final JSONObject dataJson = jsonObject.optJSONObject("weekExchangeInfo");

                    final boolean flag = info.parse(dataJson);
                    if (flag) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The new model replaces the old one and becomes the tag, so a
                                // later attachView with it does not rebind; every loading flag is
                                // cleared because the whole list is replaced.
                                mBenefitReadTimeModel = info;
                                setupUnifyCardTitle();
                                adapter.setData(info.getExchangeDetails());
                                adapter.clearAllLoading();
                                recyclerView.setTag(info);
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A parse failure keeps the old model and data and only stops all
                                // loading indicators.
                                adapter.clearAllLoading();
                            }
                        });
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.setItemLoading(position, false);
                            // The server's message is shown when present, otherwise the
                            // not-available string.
                            String msg = jsonObject.optString("msg");
                            if (TextUtils.isEmpty(msg)) {
                                msg = ReaderApplication.getApplicationImp().getResources().getString(R.string.not_available);
                            }
                            CustomToast.makeToast(getEvnetListener().getFromActivity(),
                                    msg, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }

            @Override
            public void onConnectionError(ReaderProtocolTask task, Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setItemLoading(position, false);
                        CustomToast.makeToast(getEvnetListener().getFromActivity(),
                                R.string.not_available, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        task.setUrl(AppConfig3.EXCHANGE_URL);
        TaskScheduler.getInstance().addTask(task);
    }

    /**
     * Posts to the hosting activity's UI thread, so the card's event listener and its activity
     * must still be reachable when a response arrives.
     */
    private void runOnUiThread(Runnable runnable) {
        getEvnetListener().getFromActivity().runOnUiThread(runnable);
    }
}
