/*
 * Books an appointment for a new book by sending reservationId as a query parameter, joined in
 * without encoding, and passes the reply to the listener.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;

/***
 * 新书预约接口
 * 
 */
public class NewBookAppointmentTask extends ReaderProtocolJSONTask {

    public NewBookAppointmentTask(String reservationId,
            ReaderTaskCallback listener) {
        super(listener);
        mUrl = AppConfig3.NEW_BOOK_APPOINTMENT_URL + "?reservationId=" + reservationId;
    }

}
