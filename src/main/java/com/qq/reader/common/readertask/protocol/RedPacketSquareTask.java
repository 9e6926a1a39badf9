/*
 * Calls the red packet square address with an operation code and a red packet id.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

public class RedPacketSquareTask extends ReaderProtocolJSONTask {

    public RedPacketSquareTask(ReaderTaskCallback callback,int op,long rid) {
        super(callback);
        // Both values go in as plain numbers; op 2 and rid 15 give ...?op=2&rid=15.
        mUrl = AppConfig3.RedPacketUrls.RED_PACKET_SQUARE_URL+"?op="+op+"&rid="+rid;
    }

}
