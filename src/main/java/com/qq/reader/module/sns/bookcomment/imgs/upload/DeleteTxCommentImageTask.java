package com.qq.reader.module.sns.bookcomment.imgs.upload;

import android.net.Uri;

import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.common.utils.NetUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *   删除已上传的评论图片
 */
public class DeleteTxCommentImageTask extends ReaderProtocolJSONTask {
    public DeleteTxCommentImageTask(List<String> imgList) {
        setFailedType(1, 1);
        StringBuilder result=new StringBuilder();
        for(int i=0;i<imgList.size();i++){
            String url=imgList.get(i);
            if(NetUtils.isUrl(url)){

                try{
                    Uri uri=Uri.parse(url);
                    String scheme=uri.getScheme();
                    String host=uri.getHost();
                    url=url.replace(scheme+"://","");
                    url=url.replace(host+"/","");
                    result.append(url).append(",");
                }catch(Exception e){
                    e.printStackTrace();
                }

            }else{
                result.append(url).append(",");
            }

        }
        // Removes the comma that follows the last entry, so "a.jpg,b.jpg," is sent as
        // "a.jpg,b.jpg".
        if(result.lastIndexOf(",")==result.length()-1){
            result.deleteCharAt(result.lastIndexOf(","));
        }
        mUrl = AppConfig.ServerUrl.DELETE_TX_COMMENT_IMAGE;
        JSONObject requestJson=new JSONObject();
        try {
            requestJson.put("fileName",result.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // mRequest holds the JSON body that is sent with the POST.
        mRequest=requestJson.toString();
        Logger.i("DELETE","murl = "+mUrl);
        // 回调
        mListener = new ReaderTaskCallback() {

            @Override
            public void onConnectionRecieveData(ReaderProtocolTask task, String dataStr, long lastModified) {
                // Both callbacks only log, so no success or failure result reaches the code that
                // scheduled the task.
                Logger.i("DELETE","RESULT = "+dataStr);
            }

            @Override
            public void onConnectionError(ReaderProtocolTask task, Exception error) {
                Logger.i("DELETE","RESULT = "+error.toString());
            }
        };
    }
    @Override
    public String getRequestMethod() {
        return "POST";
    }

}
