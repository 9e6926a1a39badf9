package com.qq.reader.common.readertask.ordinal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A protocol task whose answer is JSON text for a ReaderTaskCallback; a body it sends is JSON.
 */
public class ReaderProtocolJSONTask extends ReaderProtocolTask {

    public ReaderProtocolJSONTask() {
    }

    public ReaderProtocolJSONTask(ReaderTaskCallback callback) {
        mListener = callback;
    }

    /**
     * The body that carries a text the user wrote: { "content": text }.
     */
    protected String wrapJsonData(String content) {
        JSONObject json = new JSONObject();
        try {
            json.put("content", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    @Override
    public String getContentType() {
        return "application/json";
    }
}
