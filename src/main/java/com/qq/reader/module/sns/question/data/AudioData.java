/*
 * Builds a question-and-answer record in one of two ways: from a server JSON object through parse,
 * which fills the nested AskerData, AnswerData and AuthorData from their keys, or field by field
 * through the setters. writeToParcel and CREATOR carry the same fields in one fixed order, with a
 * presence byte before each nested object, so the two must always change together. After parse,
 * the id mirrors the question's id.
 */
package com.qq.reader.module.sns.question.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One question put to an author with its audio answer: the question ("question"), the answer
 * ("answer", absent while unanswered) and the author who answers ("author"). It travels between
 * screens as a Parcelable (the "AUDIO_DATA" extra of a result).
 */
public class AudioData implements Parcelable {

    /**
     * parse copies this from the question's id; setId sets it independently of the question.
     */
    private String id;
    private AskerData question;
    private AnswerData answer;
    private AuthorData author;
    /** the local or remote address of the recording, when the data is made in the app */
    private String path;

    public AudioData() {
    }

    public void parse(JSONObject json) {
        // A null object leaves every field as it was.
        if (json == null) {
            return;
        }
        // A missing question key keeps the previous question and id, unlike the answer below.
        JSONObject q = json.optJSONObject("question");
        if (q != null) {
            question = new AskerData();
            question.parse(q);
            id = question.getId();
        }
        JSONObject a = json.optJSONObject("answer");
        // The answer is cleared first, so parsing a reply without an answer marks a reused object
        // as unanswered.
        answer = null;
        if (a != null) {
            answer = new AnswerData();
            answer.parse(a);
        }
        // A missing author key also keeps the previous author.
        JSONObject au = json.optJSONObject("author");
        if (au != null) {
            author = new AuthorData();
            author.parseData(au);
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public AskerData getQuestion() {
        return question;
    }

    public void setAskerData(AskerData question) {
        this.question = question;
    }

    public AnswerData getAnswer() {
        return answer;
    }

    public void setAnswerData(AnswerData answer) {
        this.answer = answer;
    }

    public AuthorData getAuthor() {
        return author;
    }

    /**
     * The question and who asked it.
     */
    public static class AskerData {
        private String id;
        private String content;
        private String askerIcon;
        private String path;
        private int price;

        void parse(JSONObject json) {
            // Missing keys give empty strings from optString and 0 from optInt; path is never read
            // from JSON and is set only through setPath.
            id = json.optString("id");
            content = json.optString("content");
            askerIcon = json.optString("askerIcon");
            // A price of 0 or less makes AudioPlayHelper show the answer's label instead of a
            // price.
            price = json.optInt("price");
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getContent() {
            return content;
        }

        /** the address of a spoken question */
        public void setPath(String path) {
            this.path = path;
        }

        public String getAskerIcon() {
            return askerIcon;
        }

        /** what listening to the answer costs, in book coins */
        public int getPrice() {
            return price;
        }
    }

    /**
     * The answer: its audio (one or more addresses), how long it is and how often it was heard,
     * and who answered. Type 2 is an author's answer given in a club, other types the usual one.
     */
    public static class AnswerData {
        private String answerId;
        private String content;
        private int answerType;
        /**
         * Starts as an empty array, not null, so reading its length works before parse or setPath
         * runs.
         */
        private String[] audioUrls = new String[0];
        private String label;
        private long duration;
        private long listenCount;
        private int purchased;
        private long userId;
        private String userName;
        private String avatarUrl;
        private String title;
        private long bookId;

        void parse(JSONObject json) {
            answerId = json.optString("id");
            content = json.optString("content");
            answerType = json.optInt("type");
            JSONArray urls = json.optJSONArray("audioUrls");
            // The array is sized from the JSON array: three URLs give a three-element array, and a
            // missing audioUrls key gives length 0.
            audioUrls = new String[urls == null ? 0 : urls.length()];
            for (int i = 0; i < audioUrls.length; i++) {
                audioUrls[i] = urls.optString(i);
            }
            label = json.optString("label");
            duration = json.optLong("duration");
            listenCount = json.optLong("listenCount");
            // AudioPlayHelper treats only the value 1 as bought; any other value shows the price
            // when the price is above 0.
            purchased = json.optInt("purchased");
            userId = json.optLong("userId");
            userName = json.optString("userName");
            avatarUrl = json.optString("avatarUrl");
            title = json.optString("title");
            bookId = json.optLong("bookId");
        }

        public String getAnswerId() {
            return answerId;
        }

        public void setAnswerId(String answerId) {
            this.answerId = answerId;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public int getAnswerType() {
            return answerType;
        }

        public void setAnswerType(int answerType) {
            this.answerType = answerType;
        }

        public String[] getAudioUrls() {
            return audioUrls;
        }

        public void setAudioUrls(String[] audioUrls) {
            this.audioUrls = audioUrls;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        /** in seconds */
        /** the recording's one address */
        public void setPath(String path) {
            // Replaces any parsed URLs with a one-element array that holds path.
            audioUrls = new String[]{path};
        }

        public void setDuration(long duration) {
            this.duration = duration;
        }

        public long getDuration() {
            return duration;
        }

        public long getListenCount() {
            return listenCount;
        }

        public void setListenCount(long listenCount) {
            this.listenCount = listenCount;
        }

        /** 1 once the listener has bought the answer */
        public int getPurchased() {
            return purchased;
        }

        public void setPurchased(int purchased) {
            this.purchased = purchased;
        }

        public long getUserId() {
            return userId;
        }

        public String getUserName() {
            return userName;
        }

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public String getTitle() {
            return title;
        }

        public long getBookId() {
            return bookId;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the read order in createFromParcel; a field added to one side
        // must be added at the same position on the other.
        dest.writeString(id);
        // Writes a presence byte, 1 when the question exists, which tells the reader whether the
        // question's five fields follow.
        dest.writeByte((byte) (question != null ? 1 : 0));
        if (question != null) {
            dest.writeString(question.id);
            dest.writeString(question.content);
            dest.writeString(question.askerIcon);
            dest.writeInt(question.price);
            // The question's path is written last, after price, and is read back in the same
            // position.
            dest.writeString(question.path);
        }
        dest.writeByte((byte) (answer != null ? 1 : 0));
        if (answer != null) {
            dest.writeString(answer.answerId);
            dest.writeString(answer.content);
            dest.writeInt(answer.answerType);
            dest.writeStringArray(answer.audioUrls);
            dest.writeString(answer.label);
            dest.writeLong(answer.duration);
            dest.writeLong(answer.listenCount);
            dest.writeInt(answer.purchased);
            dest.writeLong(answer.userId);
            dest.writeString(answer.userName);
            dest.writeString(answer.avatarUrl);
            dest.writeString(answer.title);
            dest.writeLong(answer.bookId);
        }
        dest.writeByte((byte) (author != null ? 1 : 0));
        if (author != null) {
            // These author fields are accessed directly, so AuthorData must keep authorId, name,
            // iconUrl and intro visible within this package.
            dest.writeLong(author.authorId);
            dest.writeString(author.name);
            dest.writeString(author.iconUrl);
            dest.writeString(author.intro);
        }
        // The outer path comes after all the nested objects and is read last.
        dest.writeString(path);
    }

    public static final Creator<AudioData> CREATOR = new Creator<AudioData>() {
        @Override
        public AudioData createFromParcel(Parcel in) {
            // The object is filled field by field and parse is not used, so id comes from the
            // parcel rather than from the question.
            AudioData data = new AudioData();
            data.id = in.readString();
            // Each presence byte is compared with 1, the value writeToParcel writes for a present
            // object; a 0 leaves that field null.
            if (in.readByte() == 1) {
                data.question = new AskerData();
                data.question.id = in.readString();
                data.question.content = in.readString();
                data.question.askerIcon = in.readString();
                data.question.price = in.readInt();
                data.question.path = in.readString();
            }
            if (in.readByte() == 1) {
                AnswerData a = new AnswerData();
                a.answerId = in.readString();
                a.content = in.readString();
                a.answerType = in.readInt();
                a.audioUrls = in.createStringArray();
                a.label = in.readString();
                a.duration = in.readLong();
                a.listenCount = in.readLong();
                a.purchased = in.readInt();
                a.userId = in.readLong();
                a.userName = in.readString();
                a.avatarUrl = in.readString();
                a.title = in.readString();
                a.bookId = in.readLong();
                data.answer = a;
            }
            if (in.readByte() == 1) {
                data.author = new AuthorData();
                data.author.authorId = in.readLong();
                data.author.name = in.readString();
                data.author.iconUrl = in.readString();
                data.author.intro = in.readString();
            }
            data.path = in.readString();
            return data;
        }

        @Override
        public AudioData[] newArray(int size) {
            return new AudioData[size];
        }
    };
}
