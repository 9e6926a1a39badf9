/*
 * Puts on a decoration through DRESS_ON_DECO_URL, either by type alone or by type, decoration id
 * and usage flag.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

public class DressOnDecoTask extends ReaderProtocolJSONTask {
    public DressOnDecoTask(ReaderTaskCallback task, int decoType) {
        super(task);
        this.mUrl = AppConfig3.DRESS_ON_DECO_URL + "dressType=" + decoType;
    }

    /**
     * The longer form adds dressId and isUsing, so type 1, id 20 and using 1 give
     * dressType=1&dressId=20&isUsing=1.
     */
    public DressOnDecoTask(ReaderTaskCallback task, int decoType, int decoId, int isUsing) {
        super(task);
        this.mUrl = AppConfig3.DRESS_ON_DECO_URL + "dressType=" + decoType + "&dressId=" + decoId + "&isUsing=" + isUsing;
    }
}
