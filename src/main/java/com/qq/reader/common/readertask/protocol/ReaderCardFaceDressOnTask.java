/*
 * Builds a JSON task that puts on the card face whose id is given.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

public class ReaderCardFaceDressOnTask extends ReaderProtocolJSONTask{
    public ReaderCardFaceDressOnTask(int dressId,ReaderTaskCallback callback) {
        super(callback);
        // dressId is appended with no ? or &, so DRESS_ON_URL must already end with one; id 7
        // gives ...dressId=7.
        mUrl = AppConfig3.CardFaceUrls.DRESS_ON_URL+"dressId="+String.valueOf(dressId);
    }
}
