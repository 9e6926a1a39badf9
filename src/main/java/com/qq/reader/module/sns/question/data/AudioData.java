package com.qq.reader.module.sns.question.data;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An audio question and its answer: what was asked (by whom) and the answer's recording (its
 * address, length, how often it was heard, whether the reader bought it).
 */
public class AudioData {
    private AskerData question = new AskerData();
    private AnswerData answer = new AnswerData();
    private String path;

    public static class AskerData {
        private String id;
        private String content;
        private String path;

        public String getId() {
            return id;
        }

        public String getContent() {
            return content;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public String getPath() {
            return path;
        }

        void parse(JSONObject json) {
            id = json.optString("qid", json.optString("id"));
            content = json.optString("content");
        }
    }

    public static class AnswerData {
        private String path;
        private String[] paths;
        private int type;
        private long duration;
        private String content;
        private int purchased;
        private int listenCount;

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public String[] getPaths() {
            return paths;
        }

        public void setPaths(String[] paths) {
            this.paths = paths;
        }

        /** 3: an author's spoken thanks */
        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        /** seconds */
        public long getDuration() {
            return duration;
        }

        public void setDuration(long duration) {
            this.duration = duration;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public int getPurchased() {
            return purchased;
        }

        public void setPurchased(int purchased) {
            this.purchased = purchased;
        }

        public int getListenCount() {
            return listenCount;
        }

        public void setListenCount(int listenCount) {
            this.listenCount = listenCount;
        }

        void parse(JSONObject json) {
            path = json.optString("audioUrl");
            JSONArray urls = json.optJSONArray("audioUrls");
            if (urls != null) {
                paths = new String[urls.length()];
                for (int i = 0; i < urls.length(); i++) {
                    paths[i] = urls.optString(i);
                }
            } else if (path.length() > 0) {
                paths = new String[]{path};
            }
            type = json.optInt("type");
            duration = json.optLong("duration");
            content = json.optString("content");
            purchased = json.optInt("purchased");
            listenCount = json.optInt("listenCount");
        }
    }

    /**
     * Reads a question node: "question" and "answer".
     */
    public void parse(JSONObject json) {
        JSONObject q = json.optJSONObject("question");
        if (q != null) {
            question.parse(q);
        }
        JSONObject a = json.optJSONObject("answer");
        if (a != null) {
            answer.parse(a);
            path = answer.getPath();
        }
    }

    public AskerData getQuestion() {
        return question;
    }

    public AnswerData getAnswer() {
        return answer;
    }

    public void setAsker(AskerData asker) {
        this.question = asker;
    }

    public void setAnswer(AnswerData answer) {
        this.answer = answer;
    }

    /** the recording played */
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
