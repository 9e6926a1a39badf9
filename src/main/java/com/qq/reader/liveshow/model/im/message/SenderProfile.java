package com.qq.reader.liveshow.model.im.message;

/**
 * Who sent a live-show message: the user's id, name, avatar, author id (0 for a reader) and levels.
 * The setters return the profile, so one can be built in a chain.
 */
public class SenderProfile {
    private String id;
    private String nickName;
    private String avatar;
    private long authorId;
    private int permissionsLevel;
    private int vipLevel;

    public String getId() {
        return id;
    }

    public SenderProfile setId(String id) {
        this.id = id;
        return this;
    }

    public String getNickName() {
        return nickName;
    }

    public SenderProfile setNickName(String nickName) {
        this.nickName = nickName;
        return this;
    }

    public String getAvatar() {
        return avatar;
    }

    public SenderProfile setAvatar(String avatar) {
        this.avatar = avatar;
        return this;
    }

    public long getAuthorId() {
        return authorId;
    }

    public SenderProfile setAuthorId(long authorId) {
        this.authorId = authorId;
        return this;
    }

    public int getPermissionsLevel() {
        return permissionsLevel;
    }

    public SenderProfile setPermissionsLevel(int permissionsLevel) {
        this.permissionsLevel = permissionsLevel;
        return this;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public SenderProfile setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
        return this;
    }
}
