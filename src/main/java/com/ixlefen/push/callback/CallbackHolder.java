/*
 * A process-wide singleton that stores the latest callback of each kind for the SDK's async
 * results. YWPushSDK writes each slot just before it issues the matching request. The proxy
 * activity reads the push callback when a notification is opened and skips reporting when the slot
 * is null. Every setter overwrites its slot, so only the most recent callback of a kind is kept.
 */
package com.ixlefen.push.callback;

public class CallbackHolder {

    private static volatile CallbackHolder instance;

    /**
     * Double-checked locking: the volatile field lets callers skip the lock once the instance
     * exists, and the second null check inside the lock stops two threads from each creating an
     * instance.
     */
    public static CallbackHolder getInstance() {
        if (instance == null) {
            synchronized (CallbackHolder.class) {
                if (instance == null) {
                    instance = new CallbackHolder();
                }
            }
        }
        return instance;
    }

    /**
     * Private, so getInstance is the only way to obtain the holder.
     */
    private CallbackHolder() {
    }

    public RegisterCallback getRegisterCallback() {
        return registerCallback;
    }

    public void setRegisterCallback(RegisterCallback registerCallback) {
        this.registerCallback = registerCallback;
    }

    public SetTagsCallback getSetTagsCallback() {
        return setTagsCallback;
    }

    public void setSetTagsCallback(SetTagsCallback setTagsCallback) {
        this.setTagsCallback = setTagsCallback;
    }

    public DeleteTagsCallback getDeleteTagsCallback() {
        return deleteTagsCallback;
    }

    public void setDeleteTagsCallback(DeleteTagsCallback deleteTagsCallback) {
        this.deleteTagsCallback = deleteTagsCallback;
    }

    public BindAliasCallback getBindAliasCallback() {
        return bindAliasCallback;
    }

    public void setBindAliasCallback(BindAliasCallback bindAliasCallback) {
        this.bindAliasCallback = bindAliasCallback;
    }

    public UnbindAliasCallback getUnbindAliasCallback() {
        return unbindAliasCallback;
    }

    public void setUnbindAliasCallback(UnbindAliasCallback unbindAliasCallback) {
        this.unbindAliasCallback = unbindAliasCallback;
    }

    public PushCallback getPushCallback() {
        return pushCallback;
    }

    public void setPushCallback(PushCallback pushCallback) {
        this.pushCallback = pushCallback;
    }

    /**
     * Each slot holds at most one callback and may be null until its setter runs.
     */
    private RegisterCallback registerCallback;
    private SetTagsCallback setTagsCallback;
    private DeleteTagsCallback deleteTagsCallback;
    private BindAliasCallback bindAliasCallback;
    private UnbindAliasCallback unbindAliasCallback;
    private PushCallback pushCallback;
}
