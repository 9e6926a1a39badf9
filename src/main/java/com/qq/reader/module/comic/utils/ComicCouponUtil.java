/*
 * Coupon and gift helpers for the comic screens: styled text, image loading, and three network
 * flows built on ReaderTaskCallback tasks queued on TaskScheduler. fetchEntryInfo parses the entry
 * response and reports to a Handler through message codes 16 and 17. reportCouponTask sends a
 * report when the user is logged in and refreshes user info for task type 1. collectCoupon moves a
 * button through the BtnStatus states and posts the outcome to the Handler, where
 * updateCollectButton sets the final state and a weakly held callback is told the result.
 */
package com.qq.reader.module.comic.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.module.bookstore.qnative.listener.EventListener;
import com.qq.reader.module.comic.task.CouponCollectTask;
import com.qq.reader.module.comic.task.CouponEntryTask;
import com.qq.reader.module.comic.task.CouponReportTask;
import com.torratro.entity.CouponEntryInfo;
import com.torratro.util.TorraTroUtil;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 动漫Util
 */

public class ComicCouponUtil {

    /**
     * Each state maps in updateCollectButton to a fixed label, an enabled flag and whether a click
     * listener is kept.
     */
    public enum BtnStatus {
        COLLECT,//领取
        COLLECTIING,//领取中
        HAS_COLLECT,//已领取
        NONE_COLLECT,//已抢光
        TOMORROW_COLLECT,//明天再来
    }

    /**
     * Query values for CouponCollectTask; an empty pid or bid is left out of the request.
     */
    public static class CouponCollectParams {
        public String pid;
        public String bid;
        public int giftType;

        public CouponCollectParams(String pid, String bid, int giftType) {
            this.pid = pid;
            this.bid = bid;
            this.giftType = giftType;
        }
    }

    /**
     * Called only from Runnables posted to the Handler in collectCoupon. A failure carries the
     * server message, a default text, or the network error string.
     */
    public interface CollectCallback {
        void onCollectSuccess();

        void onCollectFailed(String errorMsg);
    }

    /**
     * 构建带颜色、字号和粗体样式的字符串
     */
    public static CharSequence buildStyledText(String text, int textSize, int color, boolean isBold) {
        // All spans cover the whole string; an empty text is returned with no spans.
        SpannableString ss = new SpannableString(text);
        if (text != null && text.length() > 0) {
            ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(color);
            ss.setSpan(foregroundSpan, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The second argument true makes textSize a dip value rather than pixels.
            AbsoluteSizeSpan ass = new AbsoluteSizeSpan(textSize, true);
            ss.setSpan(ass, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (isBold) {
                ss.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return ss;
    }

    /**
     * 加载漫画图片
     */
    public static void loadCouponImage(Context context, String url, ImageView iv) {
        // A missing context or view skips loading silently; the image is center-cropped.
        if (context == null || iv == null) {
            return;
        }
        ImageLoader.getInstance(context).displayImage(url, iv, ImageOptionsProvider.getInstance().getCenterCropOptions());
    }

    /**
     * 获取入口状态信息
     */
    public static void fetchEntryInfo(String bid, final Handler handler) {
        // No request is made for an empty book id or a missing handler.
        if (TextUtils.isEmpty(bid) || handler == null) {
            return;
        }
        CouponEntryTask task = new CouponEntryTask(new ReaderTaskCallback() {
            // Network errors are ignored, so the handler receives no message in that case.
            @Override
            public void onConnectionError(ReaderProtocolTask protocolTask, Exception e) {

            }

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask protocolTask, String jsonData, long size) {
                // An empty body or malformed JSON also sends no message.
                if (!TextUtils.isEmpty(jsonData)) {
                    try {
                        JSONObject json = new JSONObject(jsonData);
                        int code = json.optInt("code");
                        // Code 0 with a data object sends what=16 carrying a CouponEntryInfo. Code
                        // -1 sends what=17 with no payload. Any other code is dropped.
                        if (code == 0) {
                            JSONObject data = json.optJSONObject("data");
                            if (data != null) {
                                String imageUrl = data.optString("imageUrl");
                                String upWord = data.optString("upWord");
                                String downWord = data.optString("downWord");
                                // Missing keys fall back to an empty string or false through the
                                // opt getters.
                                boolean hasGift = data.optBoolean("haveGift");
                                String taskBid = data.optString("taskBid");
                                String qurl = data.optString("qurl");
                                Message msg = Message.obtain();
                                msg.what = 16;
                                msg.obj = new CouponEntryInfo(imageUrl, upWord, downWord, hasGift, taskBid, qurl);
                                // The message is sent from the task callback and delivered on the
                                // handler's own looper.
                                handler.sendMessage(msg);
                            }

                        } else if (code == -1) {
                            Message msg = Message.obtain();
                            msg.what = 17;
                            handler.sendMessage(msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, bid);
        TaskScheduler.getInstance().addTask(task);
    }

    /***
     *上报优惠券任务
     */
    public static void reportCouponTask(int taskType) {
        // A logged-out user sends no report.
        if(LoginManager.isLoggedIn()){
        	CouponReportTask task=new CouponReportTask(new ReaderTaskCallback() {
    			
    			@Override
    			public void onConnectionRecieveData(ReaderProtocolTask protocolTask,
    					String jsonData, long size) {
    				if (!TextUtils.isEmpty(jsonData)) {
    					try {
    						JSONObject json = new JSONObject(jsonData);
    						int code = json.optInt("code");
    						// Login state is checked again when the response arrives. Only
    						// taskType 1 triggers the user info refresh.
    						if (code == 0 && LoginManager.isLoggedIn()) {
    							if(taskType == 1) {

    								TorraTroUtil.UserInfo.update(ReaderApplication.getApplicationImp(), false,
    										LoginManager.getLoginState().getLoginHelper());

    							}
    							
    						}
    						
    					} catch (JSONException e) {
    						e.printStackTrace();
    					}
    				}	
    			}

    			// Failures are ignored and nothing is retried.
    			@Override
    			public void onConnectionError(ReaderProtocolTask protocolTask, Exception e) {
				}
        	}, taskType);
        	  
        	TaskScheduler.getInstance().addTask(task);
        }
    }

    /**
     * 刷新领取按钮
     */
    public static void updateCollectButton(TextView btn, BtnStatus btnStatus) {
        // Callers off the main thread get a RuntimeException. For that reason, the Handler that
        // collectCoupon posts its later updates to must run on the main looper.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("please refreshBtn in MainThread");
        }
        if (btn == null) {
            return;
        }
        // Only COLLECT restores a click listener, and only one previously stored as the button's
        // tag; every other state clears the listener.
        if (btnStatus == BtnStatus.COLLECT) {
            btn.setEnabled(true);
            btn.setText("领取");
            Object obj = btn.getTag();
            if (obj != null && obj instanceof View.OnClickListener) {
                btn.setOnClickListener((View.OnClickListener) obj);
            }
        } else if (btnStatus == BtnStatus.COLLECTIING) {
            // While collecting, the button stays enabled but has no listener, so repeat taps do
            // nothing until the request ends.
            btn.setEnabled(true);
            btn.setText("领取中...");
            btn.setOnClickListener(null);
        } else if (btnStatus == BtnStatus.HAS_COLLECT) {
            btn.setEnabled(false);
            btn.setText("已领取");
            btn.setOnClickListener(null);
        } else if (btnStatus == BtnStatus.NONE_COLLECT) {
            btn.setEnabled(false);
            btn.setText("已抢光");
            btn.setOnClickListener(null);
        } else if (btnStatus == BtnStatus.TOMORROW_COLLECT) {
            btn.setEnabled(false);
            btn.setText("明天再来");
            btn.setOnClickListener(null);
        }
    }

    /**
     * 领取礼包
     */
    public static void collectCoupon(CouponCollectParams params, final WeakReference<TextView> viewWeakReference, final Handler handler, final WeakReference<CollectCallback> collectCallbackWeakReference) {
        // Nothing happens unless params, a live button and a handler are given.
        if (params == null || viewWeakReference.get() == null || handler == null) {
            return;
        }
        // This update runs on the caller's thread, so collectCoupon itself must be called on the
        // main thread.
        updateCollectButton(viewWeakReference.get(), BtnStatus.COLLECTIING);
        CouponCollectTask task = new CouponCollectTask(new ReaderTaskCallback() {
            @Override
            public void onConnectionError(ReaderProtocolTask protocolTask, Exception e) {
                // A network error resets the button to COLLECT so the user can try again, and
                // reports the generic network error text.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                    	 if (viewWeakReference.get() != null) {
                             updateCollectButton(viewWeakReference.get(), BtnStatus.COLLECT);
                         }
                         if(collectCallbackWeakReference.get()!=null){
                     		collectCallbackWeakReference.get().onCollectFailed(ReaderApplication.getApplicationImp().getString(R.string.net_error_toast));
                     	}
					}});
               
            }

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask protocolTask, String jsonData, long size) {
                boolean success = false;
                String collectErrorMessage = "";
                // resultCode stays -1 for an empty or unparseable body, which later falls to the
                // default case and re-enables collecting.
                int resultCode = -1;
                if (!TextUtils.isEmpty(jsonData)) {
                    try {
                        JSONObject jsonObject = new JSONObject(jsonData);
                        resultCode = jsonObject.optInt("code");
                        if (resultCode == 0) {
                            success = true;
                        } else {
                            collectErrorMessage = jsonObject.optString("message");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (success) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (viewWeakReference.get() != null) {
                                updateCollectButton(viewWeakReference.get(), BtnStatus.HAS_COLLECT);
                            }
                            if (collectCallbackWeakReference.get() != null) {
                                collectCallbackWeakReference.get().onCollectSuccess();
                            }
                        }
                    });
                } else {
                    // For example, code 3007 with message "x" sets NONE_COLLECT and passes "x" to
                    // onCollectFailed; an empty message is replaced by the default failure text.
                    final String tmpTxt = TextUtils.isEmpty(collectErrorMessage) ? "领取礼包失败" : collectErrorMessage;
                    final int code = resultCode;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            TextView textView = viewWeakReference.get();
                            if (textView != null) {
                                // Codes 3004, 3010, 3011 and 3012 mean already collected, 3007
                                // sold out, and 3009 come back tomorrow. Any other code, including
                                // -1, leaves the button collectable.
                                switch (code) {
                                    case 3004://已领取
                                    case 3010://已领取
                                    case 3011://已领取
                                    case 3012://已领取
                                        updateCollectButton(textView, BtnStatus.HAS_COLLECT);
                                        break;
                                    case 3007://已抢光
                                        updateCollectButton(textView, BtnStatus.NONE_COLLECT);
                                        break;
                                    case 3009://明天再来
                                        updateCollectButton(textView, BtnStatus.TOMORROW_COLLECT);
                                        break;
                                    default:
                                        updateCollectButton(textView, BtnStatus.COLLECT);
                                        break;
                                }

                            }
                            // The callback is still told of the failure even when the button has
                            // been released.
                            if (collectCallbackWeakReference.get() != null) {
                                collectCallbackWeakReference.get().onCollectFailed(tmpTxt);
                            }
                        }
                    });
                }
            }
        }, params.pid, params.bid, params.giftType);
        TaskScheduler.getInstance().addTask(task);
    }

    /***
     * 以功能类型4调用监听器的doFunction
     */
    public static void openNativeFunction(EventListener listener) {
        // A null listener does nothing; otherwise the bundle holds only function_type 4.
        if(listener!=null){
            Bundle bundle = new Bundle();
            bundle.putInt("function_type", 4);
            listener.doFunction(bundle);
        }
    }
}
