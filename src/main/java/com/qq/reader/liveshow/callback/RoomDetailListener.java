/*
 * Callback that receives a RoomDetail once its details finish loading.
 */
package com.qq.reader.liveshow.callback;

import com.qq.reader.liveshow.model.RoomDetail;

public interface RoomDetailListener {
    /**
     * 直播间详情加载完成
     */
    void onRoomDetailLoaded(RoomDetail roomDetail);
}
