/*
 * Fetches a channel redirect URL once on request and stores it in app config.
 * fetchChannelDirectUrl queues a JSON task on TaskScheduler that asks the server for ad position
 * ADV_ID. The callback checks for code 0, finds the data entry with the same positionId and takes
 * destUrl from that entry's first ad. A non-empty destUrl is passed to
 * AppConfig.ChannelConfig.setDirectQurl. Every other outcome, including network errors, leaves the
 * config unchanged.
 */
package com.qq.reader.cservice.channel;

import android.text.TextUtils;

import com.qq.reader.appconfig.ServerUrl;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolCallback;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.TaskScheduler;
import com.tencent.matrix.trace.core.MethodBeat;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChannelDirectQurlHandler {


    private ChannelDirectQurlHandler(){

    }

    /**
     * The URL asks only for ADV_ID, and the callback matches entries on that same constant, so the
     * query and the match change together.
     */
    private class GetChannelDirtectQurlTask extends ReaderProtocolJSONTask {

        public static final String ADV_ID = "204144";

        GetChannelDirtectQurlTask(ReaderProtocolCallback doneCallback) {
            super(doneCallback);
            MethodBeat.i(34973);
            mUrl = ServerUrl.BASE_URL + "common/firstOpenApp/ad?positionIds="+ADV_ID;
            MethodBeat.o(34973);
        }
    }

    private static ChannelDirectQurlHandler instance;

    public static ChannelDirectQurlHandler getInstance(){
        MethodBeat.i(34975);
        // Lazily creates the single instance on the first call; every later call returns that same
        // object.
        if(instance == null){
            instance = new ChannelDirectQurlHandler();
        }
        ChannelDirectQurlHandler channelDirectQurlHandler = instance;
        MethodBeat.o(34975);
        return channelDirectQurlHandler;
    }

    public void fetchChannelDirectUrl() {
        MethodBeat.i(34976);
        GetChannelDirtectQurlTask task = new GetChannelDirtectQurlTask(new ReaderProtocolCallback() {
            @Override
            public void onConnectionRecieveData(ReaderProtocolTask task, String result,
                    long useTime) {
                MethodBeat.i(34974);
                try {
                    // A missing "data" or "ads" array makes a later call on it throw, and the
                    // catch below absorbs that, so the response is dropped after a stack trace.
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code");
                    // Any code other than 0 returns at once and leaves the stored URL untouched.
                    if(code != 0){
                        MethodBeat.o(34974);
                        return;
                    }
                    JSONArray dataArray = jsonObject.optJSONArray("data");
                    int length = dataArray.length();
                    if(length<=0){
                        MethodBeat.o(34974);
                        return;
                    }
                    // Linear search for the matching positionId. With three entries and no match,
                    // index ends at 3, and the else branch returns.
                    int index=0;
                    for(;index<length;++index){
                        if(GetChannelDirtectQurlTask.ADV_ID.equals(dataArray.optJSONObject(index).optString("positionId"))){
                            break;
                        }
                    }
                    if(index<length){
                        JSONArray advJsonArray = dataArray.optJSONObject(index).optJSONArray("ads");
                        if(advJsonArray.length() <=0){
                            MethodBeat.o(34974);
                            return;
                        }
                        // Only the first ad is used; any further ads in the array are ignored.
                        String destUrl = advJsonArray.optJSONObject(0).optString("destUrl");
                        // optString returns an empty string when destUrl is absent, so a missing
                        // or empty value keeps the previous URL.
                        if(!TextUtils.isEmpty(destUrl)){
                            com.qq.reader.appconfig.AppConfig.ChannelConfig.setDirectQurl(destUrl);
                        }else{
                            MethodBeat.o(34974);
                            return;
                        }
                    }else {
                        MethodBeat.o(34974);
                        return;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                MethodBeat.o(34974);
            }

            // Left empty, so a failed request changes nothing and is not reported.
            @Override
            public void onConnectionError(ReaderProtocolTask task, Exception ex) {

            }
        });
        // The task is given priority 1 before it is queued on the shared scheduler; the callback
        // above runs once the request completes.
        task.setPriority(1);
        TaskScheduler.getInstance().addTask(task);
        MethodBeat.o(34976);
    }

}
