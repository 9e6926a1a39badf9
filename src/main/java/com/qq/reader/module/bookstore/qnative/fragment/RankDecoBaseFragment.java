/*
 * Base class for fragments that list dress-up items of one category and open or exchange them.
 * pullDecoList sends a DecoListTask through TaskScheduler, and its callback stores the user's VIP
 * status, merges the ordinary and VIP lists into one list and has the subclass wrap it in a
 * CardSectionList. The results reach the fragment's handler as messages: 10000602 carries the
 * list, 10000610 optionally auto-opens an item, and 10000609 marks a failure. handleMessage
 * handles the last two here and passes everything else to the superclass. requestDressOnDeco
 * reports an exchange as 10000605, 10000608 or 10004, and doLoginBeforeDeco hands a post-login
 * item back to the host activity.
 */
package com.qq.reader.module.bookstore.qnative.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.activity.ReaderBaseFragment;
import com.qq.reader.common.login.LoginCallback2;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.common.readertask.protocol.DecoListTask;
import com.qq.reader.common.readertask.protocol.DressOnDecoTask;
import com.qq.reader.plugin.dress.CardSectionList;
import com.qq.reader.plugin.dress.DressItem;
import com.qq.reader.statistics.StatProxy;
import com.tencent.theme.SkinnableActivityProcesser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * T is the item type that provideItemData creates and parseJson fills; the unchecked cast of
 * 10000610 payloads relies on callers passing a T.
 */
public abstract class RankDecoBaseFragment<T extends DressItem> extends ReaderBaseFragment {

    private SkinnableActivityProcesser processer;

    private View mFailedLayout;

    protected int mUserVipType; // 该值通过拉取装扮数据列表接口返回

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getActivity() != null){
            // The skin processor is created only when the fragment is attached to an activity, and
            // onDestroy releases it only when it exists.
            processer = new SkinnableActivityProcesser(getActivity(),
                    createThemeChangeCallBack());
        }
    }

    /**
     * Returns no theme callback here, so the processor gets null unless a subclass overrides this.
     */
    @Override
    protected SkinnableActivityProcesser.Callback createThemeChangeCallBack(){
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(processer != null)
            processer.destory();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // Sent by pullDecoList for an empty body, a non-zero code, an empty list, any
            // exception or a connection error.
            case 10000609:
                // 加载失败
                showFailedLayout(true);
                return true;
            // Sent by pullDecoList right after 10000602 on the same handler, so the list message
            // is handled before the item is opened.
            case 10000610:
                // 打开装扮
                @SuppressWarnings("unchecked")
                T item10610 = (T) msg.obj;
                // No TextView is available from a message, so subclasses must accept null for tv.
                doDressOnDeco(item10610, null);
                return true;
        }
        return super.handleMessage(msg);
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
     * @return 返回装扮品类对应的枚举值
     */
    protected abstract int provideDecoType();

    /**
     * @return 返回解析后封装数据的CardSectionList<T>代理类
     */
    protected abstract CardSectionList<T> createGridDelegate(List<T> vipDecoData, List<T> generalDecoData);

    /**
     * @return 返回一个T的实例
     */
    protected abstract T provideItemData();

    /**
     * 请求数据
     */
    public void pullDecoList() {
        // Passing null means a successful load opens nothing.
        pullDecoList(null);
    }

    /**
     * 请求数据，并自动打开指定的装扮
     */
    public void pullDecoList(final T dressItem10610) {
        ReaderProtocolTask decoListTask = new DecoListTask(provideDecoType(), new ReaderTaskCallback() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask readerTask, String json, long rId) {
                try {
                    // If the fragment has no handler at this point, the response is dropped and no
                    // message of any kind is sent.
                    Handler handler = getHandler();
                    // With no handler, nothing is posted, not even a failure.
                    if (!TextUtils.isEmpty(json) && handler != null) {
                        JSONObject jsonObject = new JSONObject(json);
                        // {code=0, dressList=[], dressVipList=[], monthStatus=0}
                        int code = jsonObject.optInt("code", -1);
                        if (code == 0) {
                            // 解析 当前用户的月度VIP状态
                            mUserVipType = jsonObject.optInt("monthStatus");

                            // 解析 Vip黑卡装扮
                            List<T> mVipDecoDataList = parse2DecoDatas(jsonObject.optJSONArray("dressVipList"));

                            // 解析 普通装扮
                            List<T> mDecoDataList = parse2DecoDatas(jsonObject.optJSONArray("dressList"));

                            // Ordinary items come first, then VIP items; a list that
                            // parse2DecoDatas returned as null is skipped. For example, 3 ordinary
                            // items and an absent VIP array give a 3-item list.
                            List<T> temp = new ArrayList<>();
                            if(mDecoDataList != null){
                                temp.addAll(mDecoDataList);
                            }
                            if(mVipDecoDataList!=null){
                                temp.addAll(mVipDecoDataList);
                            }

                            // All items go in as the first argument and the second list is null,
                            // so the subclass receives one combined list.
                            CardSectionList<T> gridDelegate = createGridDelegate(temp, null);

                            // If the delegate reports that it is empty, the failure layout is
                            // shown instead of an empty grid.
                            if (!gridDelegate.isEmpty()) {
                                Message msg = handler.obtainMessage(10000602);
                                msg.obj = gridDelegate;
                                handler.sendMessage(msg);
                                if (dressItem10610 != null) {
                                    Message msg10610 = handler.obtainMessage(10000610);
                                    msg10610.obj = dressItem10610;
                                    handler.sendMessage(msg10610);
                                }
                            }else{
                                handler.sendEmptyMessage(10000609);
                            }
                        } else {
                            handler.sendEmptyMessage(10000609);
                        }
                    } else if (handler != null) {
                        handler.sendEmptyMessage(10000609);
                    }
                } catch (Exception e) {
                    Logger.e("Error", e.getMessage());
                    if(getHandler() != null){
                        getHandler().sendEmptyMessage(10000609);
                    }
                }
            }

            @Override
            public void onConnectionError(ReaderProtocolTask readerTask, Exception exception) {
                // A network error leads to the same failure message as a bad response.
                Logger.e("Error", exception.getMessage());
                if(getHandler() != null){
                    getHandler().sendEmptyMessage(10000609);
                }
            }
        });
        TaskScheduler.getInstance().addTask(decoListTask);
    }

    /**
     * 检查装扮是否需要开通或升级VIP
     * @param decoItem 点击的装扮
     * @param userVipType 用户当前的VIP状态
     */
    protected boolean checkVIP(DressItem decoItem, int userVipType) {
        // 装扮为VIP时，用户不是vip；或者装扮为年度VIP，用户是月度VIP。
        return decoItem != null
                && (decoItem.monthType == 1 || decoItem.monthType == 2)
                && ((userVipType != 1 && userVipType != 2) || (userVipType == 1 && decoItem.monthType == 2));
    }

    /**
     * 解析装扮列表
     */
    private List<T> parse2DecoDatas(JSONArray dressArray) {
        // Returns null for both a null array and an empty one, which is why the caller checks for
        // null before adding.
        if(dressArray != null && dressArray.length() != 0){
            List<T> result = new ArrayList<T>();
            for (int j = 0; j < dressArray.length(); j++) {
                JSONObject deco = dressArray.optJSONObject(j);
                // Each element is filled into the object that provideItemData returns and then
                // stored, so that method must return a new instance on every call.
                T decoDataItem = provideItemData();
                decoDataItem.parseJson(deco);
                result.add(decoDataItem);
            }
            return result;
        }
        return null;
    }

    /**
     * 展现VIP申请弹窗
     */
    protected abstract void showMonthlyDialog(DressItem decoItem);


    /**
     * 请求装扮兑换。
     */
    protected void requestDressOnDeco(final DressItem item, final int type) {
        // item must be non-null, because its dressType and dressId are read while the task is
        // being built; type is passed through to the task unchanged.
        DressOnDecoTask decoOnDecoListTask = new DressOnDecoTask(new ReaderTaskCallback() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask readerTask, String json, long rId) {

                Handler handler = getHandler();
                if(handler != null){
                    // A null or malformed body throws here and is reported as 10000608, the same
                    // as a server-side refusal.
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        int respcode = jsonObject.optInt("code", -1);
                        if (respcode == 0 || respcode==-4) {//code=0直接兑换成功,code=-4已拥有
                            // The exchanged item rides in msg.obj so the handler knows which item
                            // succeeded.
                            Message msg = handler.obtainMessage(10000605);
                            msg.obj = item;
                            handler.sendMessage(msg);
                        } else {
                            handler.sendEmptyMessage(10000608);
                        }
                    } catch (Exception e) {
                        Logger.e("Error", e.getMessage());
                        handler.sendEmptyMessage(10000608);
                    }
                }
            }

            @Override
            public void onConnectionError(ReaderProtocolTask readerTask, Exception exception) {
                Logger.e("Error", exception.getMessage());
                if(getHandler() != null){
                    // A connection failure posts 10004, which is a different code from the
                    // 10000608 used for a rejected or unreadable response.
                    getHandler().sendEmptyMessage(10004);
                }
            }
        }, item.dressType, item.dressId, type);
        TaskScheduler.getInstance().addTask(decoOnDecoListTask);
    }

    /**
     * 点击装扮，先弹出登录框。
     */
    protected void doLoginBeforeDeco(final T item) {
        final Activity activity = getActivity();
        // Only a ReaderBaseActivity host can start a login; under any other host this method does
        // nothing. The next task is registered before startLogin so that the result is delivered
        // to it.
        if (activity instanceof ReaderBaseActivity) {
            ((ReaderBaseActivity) activity).setLoginNextTask(new LoginCallback2() {

                @Override
                public void onLoginResult(int requestCode) {
                    switch (requestCode) {
                        // Only result code 1 is acted on, and the item is handed back only if the
                        // activity implements DecoLoginCallback; every other code is ignored.
                        case 1:
                            if(activity instanceof DecoLoginCallback){
                                ((DecoLoginCallback) activity).onDecoLoginResult(RankDecoBaseFragment.this, item);
                            }
                            break;
                    }
                }

            });
            ((ReaderBaseActivity) activity).startLogin();
        }
    }

    /**
     * 点击装扮，登录成功后打开。
     */
    public static interface DecoLoginCallback {
        /**
         * Receives the fragment that started the login together with the item that was clicked, so
         * the host can continue with that item.
         */
        void onDecoLoginResult(RankDecoBaseFragment fragment, DressItem item);
    }

    /**
     * 显示全部装扮后的tip。
     * @return the tip text
     */
    public String getMoreTipText(){
        // Returns an empty tip by default; subclasses can override this.
        return "";
    }

    /**
     * Called from handleMessage with a null TextView for the auto-open case.
     */
    protected abstract void doDressOnDeco(T item, TextView tv);


    /**
     * The layout is inflated only when it is first shown, so hiding it before any failure does
     * nothing.
     */
    public void showFailedLayout(boolean isShow) {
        if(isShow) {
            initFailedLayout();
        }

        if(mFailedLayout != null) {
            mFailedLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    private void initFailedLayout() {
        // A ViewStub can inflate only once, so the inflated view is cached and this lookup happens
        // at most once per fragment view.
        if(getView() != null && mFailedLayout == null){
            ViewStub viewStop=(ViewStub) getView().findViewById(R.id.loading_failed_layout);
            if (viewStop != null) {
                mFailedLayout = viewStop.inflate();
                mFailedLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping anywhere on the failure layout reloads the list without
                        // auto-opening an item.
                        pullDecoList();
                        StatProxy.onClick(v);
                    }
                });
            }
        }
    }
}
