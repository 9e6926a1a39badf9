/*
 * Drives a three-step phone login and keeps its results for an observer. preLogin asks the login
 * manager for a pre-login model and stores it. login builds on that: it sends the stored access
 * code to telecomLogin, then passes the operator type and the returned accessToken to
 * YWLogin.phoneAutoLogin, and stores the resulting user. Each model is stored through a private
 * setter that notifies valueChanged, and an error at any step ends in callback.failed.
 */
package com.ixlefen.ywlogin.telecom;

import com.ixlefen.ywlogin.YWLogin;
import com.ixlefen.ywlogin.callbacks.DefaultYWCallback;
import com.ixlefen.ywlogin.login.YWLoginManager;
import com.ixlefen.ywlogin.model.YWLoginUserModel;
import com.ixlefen.ywlogin.model.YWTelecomLoginModel;
import com.ixlefen.ywlogin.model.YWTelecomPreLoginModel;

public class YWTelecomLoginViewModel {
    /**
     * Optional observer; when it is null, the setters store values without notifying anyone.
     */
    public YWTelecomLoginViewModelValueChanged valueChanged;
    //预登录模型
    public YWTelecomPreLoginModel preLoginModel;
    //电信登录的用户模型
    public YWLoginUserModel userModel;

    /**
     * Assigns before notifying so the listener reads the new model from the public field.
     */
    private void setPreLoginModel(YWTelecomPreLoginModel model) {
        this.preLoginModel = model;
        if (this.valueChanged != null) {
            this.valueChanged.preLoginModelChanged();
        }
    }
    private void setUserModel(YWLoginUserModel model) {
        this.userModel = model;
        if (this.valueChanged != null) {
            this.valueChanged.userModelChanged();
        }
    }

    public void login(final YWTelecomLoginViewModelCallback callback) {
        // login always goes through preLogin, so every login call requests a fresh pre-login
        // instead of reusing an earlier preLoginModel.
        this.preLogin(new YWTelecomLoginViewModelCallback() {
            @Override
            public void success() {
                // When preLoginModel or its accessCode is null, the chain stops here and callback
                // hears failed.
                if (YWTelecomLoginViewModel.this.preLoginModel != null && YWTelecomLoginViewModel.this.preLoginModel.accessCode != null) {
                    YWLoginManager.getInstance().telecomLogin(YWTelecomLoginViewModel.this.preLoginModel.accessCode, new DefaultYWCallback() {
                        @Override
                        public void onError(int code, String message) {
                            if (callback != null) {
                                callback.failed(code, message);
                            }
                        }

                        @Override
                        public void onTelecomLogin(YWTelecomLoginModel model) {
                            // The access code and the operator type both come from the pre-login
                            // model stored by preLogin; for operatorType "CM" the type passed here
                            // is 1.
                            YWLogin.phoneAutoLogin(YWTelecomLoginViewModel.this.preLoginModel.telecomType(), model.accessToken, new DefaultYWCallback() {
                                @Override
                                public void onError(int code, String message) {
                                    if (callback != null) {
                                        callback.failed(code, message);
                                    }
                                }

                                @Override
                                public void onPhoneAutoLogin(YWLoginUserModel model) {
                                    // The user model is stored and observers are told before
                                    // success fires, so the callback can read userModel directly.
                                    YWTelecomLoginViewModel.this.setUserModel(model);
                                    if (callback != null) {
                                        callback.success();
                                    }
                                }
                            });
                        }
                    });
                } else if (callback != null) {
                    // Code -1 marks this local failure; the other failure paths pass on the code
                    // and message from the step that failed.
                    callback.failed(-1, "pre-login returned no access code");
                }
            }

            @Override
            public void failed(int code, String message) {
                if (callback != null) {
                    callback.failed(code, message);
                }
            }
        });
    }

    /**
     * On success the model is stored before callback.success runs, which is what lets login read
     * preLoginModel inside its success handler.
     */
    public void preLogin(final YWTelecomLoginViewModelCallback callback) {
        YWLoginManager.getInstance().telecomPreLogin(new DefaultYWCallback() {
            @Override
            public void onError(int code, String message) {
                if (callback != null) {
                    callback.failed(code, message);
                }
            }

            @Override
            public void onPreLogin(YWTelecomPreLoginModel model) {
                YWTelecomLoginViewModel.this.setPreLoginModel(model);
                if (callback != null) {
                    callback.success();
                }
            }
        });
    }

    /**
     * Neither method carries the new value; implementers read preLoginModel or userModel instead.
     */
    public interface YWTelecomLoginViewModelValueChanged {
        void preLoginModelChanged();
        void userModelChanged();
    }

    /**
     * Each handler path above calls at most one of these two methods.
     */
    public interface YWTelecomLoginViewModelCallback {
        void success();
        void failed(int code, String message);
    }
}
