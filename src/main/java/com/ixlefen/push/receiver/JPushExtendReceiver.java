/*
 * Routes the results of asynchronous tag and alias operations from the JPush SDK to callbacks held
 * in the shared CallbackHolder singleton. The SDK reports each result with the sequence number
 * given when the request was issued. Sequence 0 goes to the delete-tags or unbind-alias callback,
 * sequence 1 goes to the set-tags or bind-alias callback, and any other sequence is only logged.
 * An error code of 0 calls onSuccess; any other code is passed to onFail with an empty message.
 * Code that starts these operations must therefore use sequence 0 or 1 for the callbacks to fire.
 */
package com.ixlefen.push.receiver;

import android.content.Context;

import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.ixlefen.push.callback.CallbackHolder;
import com.ixlefen.push.util.Logger2;

public class JPushExtendReceiver extends JPushMessageReceiver {

    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onTagOperatorResult(context, jPushMessage);
        if(jPushMessage!=null){
            Logger2.logDebug("onTagOperatorResult: " + jPushMessage.toString());
            //tag
            switch (jPushMessage.getSequence()){
                case 0:{
                    // When no callback is registered, nobody is waiting for this result, so it is
                    // dropped after logging.
                    if (CallbackHolder.getInstance().getDeleteTagsCallback() != null) {
                        if (jPushMessage.getErrorCode() == 0) {
                            CallbackHolder.getInstance().getDeleteTagsCallback().onSuccess();
                        } else {
                            // The SDK error code is passed through unchanged, and the message
                            // argument is always empty.
                            CallbackHolder.getInstance().getDeleteTagsCallback().onFail(jPushMessage.getErrorCode(), "");
                        }
                    }
                    break;
                }
                case 1:{
                    if (CallbackHolder.getInstance().getSetTagsCallback() != null) {
                        if (jPushMessage.getErrorCode() == 0) {
                            CallbackHolder.getInstance().getSetTagsCallback().onSuccess();
                        } else {
                            CallbackHolder.getInstance().getSetTagsCallback().onFail(jPushMessage.getErrorCode(), "");
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    @Override
    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onCheckTagOperatorResult(context, jPushMessage);
        // Check-tag results are only logged; no holder callback receives them.
        Logger2.logDebug("onCheckTagOperatorResult: " + jPushMessage.toString());
    }

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onAliasOperatorResult(context, jPushMessage);
        if(jPushMessage!=null){
            Logger2.logDebug("onAliasOperatorResult: " + jPushMessage.toString());
            //alias
            switch (jPushMessage.getSequence()){
                case 0:{
                    if (CallbackHolder.getInstance().getUnbindAliasCallback() != null) {
                        if (jPushMessage.getErrorCode() == 0) {
                            CallbackHolder.getInstance().getUnbindAliasCallback().onSuccess();
                        } else {
                            CallbackHolder.getInstance().getUnbindAliasCallback().onFail(jPushMessage.getErrorCode(), "");
                        }
                    }
                    break;
                }
                case 1:{
                    if (CallbackHolder.getInstance().getBindAliasCallback() != null) {
                        if (jPushMessage.getErrorCode() == 0) {
                            CallbackHolder.getInstance().getBindAliasCallback().onSuccess();
                        } else {
                            CallbackHolder.getInstance().getBindAliasCallback().onFail(jPushMessage.getErrorCode(), "");
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    @Override
    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onMobileNumberOperatorResult(context, jPushMessage);
        // Mobile-number results are only logged.
        Logger2.logDebug("onMobileNumberOperatorResult: " + jPushMessage.toString());
    }

}
