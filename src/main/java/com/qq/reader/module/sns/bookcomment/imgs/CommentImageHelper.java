/*
 * Static helpers that store comment data in a JSONObject used as a bundle and read it back: an
 * image list kept as a Gson JSON string, a comment index array, and edit-mode fields.
 * convertLocalImages reads the image list stored under "comment_imgs_local" through getImageList,
 * removes that key, and puts an "imgurls" array of height/width/url objects in its place. Uploaded
 * images are deleted by scheduling a DeleteTxCommentImageTask, either from a given URL list or
 * from a PostTopicTask's upload URL list. Most methods catch and print their failures, so callers
 * get an empty list or their input unchanged instead of an exception.
 */
package com.qq.reader.module.sns.bookcomment.imgs;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.protocol.PostTopicTask;
import com.qq.reader.module.imgpicker.bean.ImageItem;
import com.qq.reader.module.sns.bookcomment.imgs.upload.DeleteTxCommentImageTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentImageHelper {
    public static boolean canPostComment(){
        // True only when a login state exists and its grow level is at least 3; any other level or
        // a missing login state returns false.
        return LoginManager.getLoginState()!=null&&LoginManager.getLoginState().getGrowLevel()>=3;
    }

    /**
     *     可在bundle中安置的imagelist
     */
    public static void putImageList(String key,JSONObject bundle,ArrayList<ImageItem> listItem){
        try{
            // A null or empty list leaves the bundle untouched, so the key stays absent or keeps
            // whatever value it already had.
            if(null!=listItem&&listItem.size()>0){
                // The TypeToken gives Gson the generic ArrayList<ImageItem> type, and the result
                // is stored as a JSON string rather than a nested array, which is why getImageList
                // parses the string back.
                String s= new Gson().toJson(listItem, new TypeToken<ArrayList<ImageItem>>(){}.getType());
                bundle.put(key,s);
            }

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     *从JSON中获得ImageList
     */
    public static List<ImageItem> getImageList(String key,JSONObject bundle){
        try{
            if(null!=bundle){
                String imageListJsonStr=bundle.optString(key);
                // A parse failure, or a null result that makes Arrays.asList throw, is caught
                // below and ends in the empty list.
                ImageItem[] lists=new Gson().fromJson(imageListJsonStr,ImageItem[].class);
                // Arrays.asList returns a fixed-size list, so callers cannot add or remove items
                // from it.
                return Arrays.asList(lists);
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        // Returned for a null bundle or any failure; unlike the list above, this one can be
        // changed.
        return new ArrayList<ImageItem>();
    }
    public static void putCommentIndexes(JSONObject bundle,JSONArray indexes){
        // A null bundle, or a null or empty array, does nothing, so an empty array never replaces
        // indexes already stored.
        if(bundle!=null&&!isEmptyArray(indexes)){
            try {
                // This key must match the one removeCommentIndexes removes.
                bundle.put("topic_comment_indexs",indexes);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    public static void removeCommentIndexes(JSONObject bundle){
        if(bundle!=null){
            bundle.remove("topic_comment_indexs");
        }
    }

    private static boolean isEmptyArray(JSONArray array){
        return null==array||array.length()==0;
    }

    /**
     * Edit Mode related below.
     */
    public static void putEditMode(JSONObject bundle,String id, long createTime, long lastReplyTime){
        // A null or empty id skips all four puts.
        if(bundle!=null&&!TextUtils.isEmpty(id)){
            try {
                bundle.put("edit_mode",true);
                bundle.put("comment_id",id);
                bundle.put("comment_create_time",createTime);
                bundle.put("comment_last_reply_time",lastReplyTime);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 移除指定的Key,返回剩余数据的字符串
     */
    public static String removeKeyFromJson(String key,JSONObject bundle){
        // Changes the passed bundle in place before returning its serialization; a null bundle
        // throws here because nothing catches it.
        bundle.remove(key);
        return bundle.toString();
    }

    /**
     *  删除已上传的评论图片
     */
    public static void deleteTxCommentImages(List<String> urlList){
        // Deletion runs later through the scheduler; this call returns at once without any result.
        TaskScheduler.getInstance().addTask(new DeleteTxCommentImageTask(urlList));
    }

    /**
     *   将本地图片列表转换为服务器使用的imgurls格式
     */
    public static String convertLocalImages(String data){
        try{
            JSONObject original=new JSONObject(data);
            // A missing key yields an empty list, so "imgurls" becomes an empty array.
            List<ImageItem> imageItemList=getImageList("comment_imgs_local",original);
            // The local list is removed before serializing, so the output carries only the
            // "imgurls" form.
            removeKeyFromJson("comment_imgs_local",original);
            JSONArray result=new JSONArray();
            for(int i=0;i<imageItemList.size();i++){
                JSONObject item=new JSONObject();
                ImageItem imageItem=imageItemList.get(i);
                item.putOpt("height",imageItem.height);
                item.putOpt("width",imageItem.width);
                // Each item's path is written out as the "url" field.
                item.putOpt("url",imageItem.path);
                result.put(item);
            }
            original.putOpt("imgurls",result);
            // Reached only when every step succeeds; after any exception the input string is
            // returned as passed.
            data=original.toString();
        }catch(Exception e){
            e.printStackTrace();
        }
        return data;
    }

    /**
     *  清除任务已上传的图片
     */
    public static void cleanupUploadedImages(PostTopicTask task){
        try{
            List<String> list=task.getUploadUrlList();
            // A null or empty list schedules no deletion; the catch also covers a null task.
            if(null!=list&&!list.isEmpty()){
                deleteTxCommentImages(list);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
