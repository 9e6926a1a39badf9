package com.ixlefen.ywlogin.login;

/**
 * Given with a request for an image check code: submits the code the user read, or fetches a new
 * image.
 */
public interface ImgValidateInterface {

    void doValidate(String sessionKey, String code, YWCallBack callBack);

    void reGetImgValidateCode(YWCallBack callBack);
}
