/*
 * Fetches the list of decorations of one type by adding dressType to DECO_LIST_URL, so type 3
 * gives dressType=3.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

public class DecoListTask extends ReaderProtocolJSONTask {
    public DecoListTask(int decoType, ReaderTaskCallback task) {
        super(task);
        this.mUrl = AppConfig3.DECO_LIST_URL + "dressType=" + decoType;
    }
}
