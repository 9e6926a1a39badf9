package com.qq.reader.module.readpage.business.paragraphcomment.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The agree operations here act on the wrapped Note rather than on fields of this class, so they
 * do nothing until setNoteInfo has supplied a pair with a non-null note.
 */
public class CommentDetail implements ParagraphCommentModel, Serializable {

    /**
     * Plain mutable bean for one note with no checks of its own. Its int flags, such as isAgree
     * and isPrivate, count as true only when equal to 1, as the outer class reads them.
     */
    public static class Note {
        /**
         * CommentDetail.addAgreeCount and reduceAgreeCount move this by one per call, with no
         * bound checks.
         */
        private int agreeCount;
        /**
         * Display text kept apart from agreeCount. The agree operations change only the count, so
         * they do not refresh this text.
         */
        private String agreeStr;
        private long bid;
        private String bookName;
        private int bookType;
        private long createTime;
        private String createTimeStr;
        /**
         * endOffset, paragraphOffset and startOffset are stored raw. CommentDetail reports -1 for
         * each when no note is present, so -1 there means missing, not a position.
         */
        private int endOffset;
        private String noteId;
        /**
         * CommentDetail.isNoteAgreed reads this as agreed only when it equals 1.
         * CommentDetail.setAgreed writes its argument here unchanged.
         */
        private int isAgree;
        private String lineContent;
        private String lineId;
        private String commentContent;
        private int paragraphOffset;
        /**
         * CommentDetail.isNotePrivate reads this as private only when it equals 1.
         */
        private int isPrivate;
        private int replyCount;
        /**
         * Display text kept alongside the numeric replyCount; neither is derived from the other
         * here.
         */
        private String replyCountStr;
        private int startOffset;
        private long startUuid;
        private long uid;
        private long uuid;
        private String chapterName;
        private long cid;
        /**
         * Two outer getters expose this field with opposite fallbacks: getNoteIsVisitor gives
         * false and isNoteVisitor gives true when the note is missing.
         */
        private boolean visitor;

        /**
         * @return 该笔记所在章节的cid
         */
        public long getCid() {
            return cid;
        }

        public void setCid(long cid) {
            this.cid = cid;
        }

        public boolean isVisitor() {
            return visitor;
        }

        public void setVisitor(boolean visitor) {
            this.visitor = visitor;
        }

        public int getAgreeCount() {
            return agreeCount;
        }

        public void setAgreeCount(int agreeCount) {
            this.agreeCount = agreeCount;
        }

        public String getAgreeStr() {
            return agreeStr;
        }

        public void setAgreeStr(String agreeStr) {
            this.agreeStr = agreeStr;
        }

        public long getBid() {
            return bid;
        }

        public void setBid(long bid) {
            this.bid = bid;
        }

        public String getBookName() {
            return bookName;
        }

        public void setBookName(String bookName) {
            this.bookName = bookName;
        }

        public int getBookType() {
            return bookType;
        }

        public void setBookType(int bookType) {
            this.bookType = bookType;
        }

        public long getCreateTime() {
            return createTime;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public String getCreateTimeStr() {
            return createTimeStr;
        }

        public void setCreateTimeStr(String createTimeStr) {
            this.createTimeStr = createTimeStr;
        }

        public int getEndOffset() {
            return endOffset;
        }

        public void setEndOffset(int endOffset) {
            this.endOffset = endOffset;
        }

        public String getNoteId() {
            return noteId;
        }

        public void setNoteId(String noteId) {
            this.noteId = noteId;
        }

        public int getIsAgree() {
            return isAgree;
        }

        public void setIsAgree(int isAgree) {
            this.isAgree = isAgree;
        }

        public String getLineContent() {
            return lineContent;
        }

        public void setLineContent(String lineContent) {
            this.lineContent = lineContent;
        }

        public String getLineId() {
            return lineId;
        }

        public void setLineId(String lineId) {
            this.lineId = lineId;
        }

        public String getCommentContent() {
            return commentContent;
        }

        public void setCommentContent(String commentContent) {
            this.commentContent = commentContent;
        }

        public int getParagraphOffset() {
            return paragraphOffset;
        }

        public void setParagraphOffset(int paragraphOffset) {
            this.paragraphOffset = paragraphOffset;
        }

        public int getIsPrivate() {
            return isPrivate;
        }

        public void setIsPrivate(int isPrivate) {
            this.isPrivate = isPrivate;
        }

        public int getReplyCount() {
            return replyCount;
        }

        public void setReplyCount(int replyCount) {
            this.replyCount = replyCount;
        }

        public String getReplyCountStr() {
            return replyCountStr;
        }

        public void setReplyCountStr(String replyCountStr) {
            this.replyCountStr = replyCountStr;
        }

        public int getStartOffset() {
            return startOffset;
        }

        public void setStartOffset(int startOffset) {
            this.startOffset = startOffset;
        }

        public long getStartUuid() {
            return startUuid;
        }

        public void setStartUuid(long startUuid) {
            this.startUuid = startUuid;
        }

        public long getUid() {
            return uid;
        }

        public void setUid(long uid) {
            this.uid = uid;
        }

        public long getUuid() {
            return uuid;
        }

        public void setUuid(long uuid) {
            this.uuid = uuid;
        }

        public String getChapterName() {
            return chapterName;
        }

        public void setChapterName(String chapterName) {
            this.chapterName = chapterName;
        }
    }

    /**
     * One reply entry. Unlike the outer class it keeps its own agree state, so liking a reply
     * changes only this object. Users are held in three separate UserInfo fields, each with its
     * own set of null-tolerant accessors.
     */
    public static class ReplyItem implements ParagraphCommentModel, Serializable {

        /**
         * Values for status. They are only stored and returned here, and a new item starts at 0,
         * which equals STATUS_NORMAL.
         */
        public final static int STATUS_NORMAL = 0;
        public final static int STATUS_CHECK_EARLY_REPLY = 1;
        public final static int STATUS_CHECK_INBETWEEN_REPLY = 2;

        private int status;
        /**
         * Written by setIsVisitor and read by isVisitor; false until set.
         */
        private boolean isVisitor;

        private String paraCmtId;
        /**
         * Held as an int but returned as a long by getAgreeCount to match the interface.
         * addAgreeCount and reduceAgreeCount change it by one, with no bound checks.
         */
        private int agreeCount;
        private String agreeStr;
        private long createTime;
        private String createTimeStr;
        /**
         * Both setAgreed and setIsAgree write this field. isAgreed treats only 1 as agreed, so 0
         * or 2 read as not agreed.
         */
        private int isAgree;
        private int noteLevel;
        private String originalContent;
        /**
         * Any of the three user fields may be null. The matching accessors below then return -1,
         * an empty string or false instead of throwing.
         */
        private CommentDetail.UserInfo originalUser;
        private int replyCount;
        private String replyCountStr;
        private String replyOriginalContent;
        private CommentDetail.UserInfo replyOriginalUser;
        private CommentDetail.UserInfo replyRepliedOriginalUser;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public boolean isVisitor() {
            return isVisitor;
        }

        public void setIsVisitor(boolean isVisitor) {
            this.isVisitor = isVisitor;
        }

        public String getParaCmtId() {
            return paraCmtId;
        }

        public void setParaCmtId(String paraCmtId) {
            this.paraCmtId = paraCmtId;
        }

        /**
         * Widens the int counter to long. The value changes only through setAgreeCount,
         * addAgreeCount and reduceAgreeCount.
         */
        @Override
        public long getAgreeCount() {
            return agreeCount;
        }

        public void setAgreeCount(int agreeCount) {
            this.agreeCount = agreeCount;
        }

        @Override
        public void setAgreed(int agreed) {
            isAgree = agreed;
        }

        @Override
        public void addAgreeCount() {
            // Changes the count but not agreeStr, so text taken from agreeStr keeps its old value.
            agreeCount++;
        }

        @Override
        public void reduceAgreeCount() {
            agreeCount--;
        }

        public String getAgreeStr() {
            return agreeStr;
        }

        public void setAgreeStr(String agreeStr) {
            this.agreeStr = agreeStr;
        }

        public long getCreateTime() {
            return createTime;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public String getCreateTimeStr() {
            return createTimeStr;
        }

        public void setCreateTimeStr(String createTimeStr) {
            this.createTimeStr = createTimeStr;
        }

        /**
         * Example: after setAgreed(1) this returns true; after setAgreed(0) it returns false.
         */
        public boolean isAgreed() {
            return isAgree == 1;
        }

        public void setIsAgree(int isAgree) {
            this.isAgree = isAgree;
        }

        public int getNoteLevel() {
            return noteLevel;
        }

        public void setNoteLevel(int noteLevel) {
            this.noteLevel = noteLevel;
        }

        public String getOriginalContent() {
            return originalContent;
        }

        public void setOriginalContent(String originalContent) {
            this.originalContent = originalContent;
        }

        public CommentDetail.UserInfo getOriginalUser() {
            return originalUser;
        }

        public void setOriginalUser(CommentDetail.UserInfo originalUser) {
            this.originalUser = originalUser;
        }

        public int getReplyCount() {
            return replyCount;
        }

        public void setReplyCount(int replyCount) {
            this.replyCount = replyCount;
        }

        public String getReplyCountStr() {
            return replyCountStr;
        }

        public void setReplyCountStr(String replyCountStr) {
            this.replyCountStr = replyCountStr;
        }

        public String getReplyOriginalContent() {
            return replyOriginalContent;
        }

        public void setReplyOriginalContent(String replyOriginalContent) {
            this.replyOriginalContent = replyOriginalContent;
        }

        public CommentDetail.UserInfo getReplyOriginalUser() {
            return replyOriginalUser;
        }

        public void setReplyOriginalUser(CommentDetail.UserInfo replyOriginalUser) {
            this.replyOriginalUser = replyOriginalUser;
        }

        public CommentDetail.UserInfo getReplyRepliedOriginalUser() {
            return replyRepliedOriginalUser;
        }

        public void setReplyRepliedOriginalUser(CommentDetail.UserInfo replyRepliedOriginalUser) {
            this.replyRepliedOriginalUser = replyRepliedOriginalUser;
        }

        /**
         * Accessors for originalUser. When the user is null, numbers fall back to -1, strings to
         * an empty string and flags to false. Callers therefore need no null check but must treat
         * -1 as absent.
         */
        public int getOriginalUserActivelevel() {
            return originalUser != null ? originalUser.getActiveLevel() : -1;
        }

        public String getOriginalUserActivename() {
            return originalUser != null ? originalUser.getActiveName() : "";
        }

        /**
         * UserInfo holds the admin flag as an int, and only 1 counts as admin.
         */
        public boolean isOriginalUserAdmin() {
            return originalUser != null ? originalUser.getIsAdmin() == 1 : false;
        }

        public String getOriginalUserAuthorId() {
            return originalUser != null ? originalUser.getAuthorId() : "";
        }

        public int getOriginalUserFanslevel() {
            return originalUser != null ? originalUser.getFansLevel() : -1;
        }

        public String getOriginalUserFansname() {
            return originalUser != null ? originalUser.getFansName() : "";
        }

        public String getOriginalUserIcon() {
            return originalUser != null ? originalUser.getIcon() : "";
        }

        public boolean isOriginalUserAuthor() {
            // Reads the private isAuthor field directly, which works because ReplyItem and
            // UserInfo are nested in the same outer class; the result matches getIsAuthor.
            return originalUser != null ? originalUser.isAuthor == 1 : false;
        }

        public String getOriginalUserNickname() {
            return originalUser != null ? originalUser.getNickname() : "";
        }

        /**
         * Returns -1 when originalUser is null, so a missing user cannot be told apart from a
         * stored uid of -1.
         */
        public long getOriginalUserUid() {
            return originalUser != null ? originalUser.getUid() : -1;
        }

        /**
         * Only this user field has a banned accessor; the other two fields below have none.
         */
        public boolean isOriginalUserBanned() {
            return originalUser != null ? originalUser.isBanned() : false;
        }

        /**
         * Same fallbacks as the originalUser accessors, applied to replyOriginalUser.
         */
        public int getReplyOriginalUserActivelevel() {
            return replyOriginalUser != null ? replyOriginalUser.getActiveLevel() : -1;
        }

        public String getReplyOriginalUserActivename() {
            return replyOriginalUser != null ? replyOriginalUser.getActiveName() : "";
        }

        public boolean isReplyOriginalUserAdmin() {
            return replyOriginalUser != null ? replyOriginalUser.getIsAdmin() == 1 : false;
        }

        public String getReplyOriginalUserAuthorId() {
            return replyOriginalUser != null ? replyOriginalUser.getAuthorId() : "";
        }

        public int getReplyOriginalUserFanslevel() {
            return replyOriginalUser != null ? replyOriginalUser.getFansLevel() : -1;
        }

        public String getReplyOriginalUserFansname() {
            return replyOriginalUser != null ? replyOriginalUser.getFansName() : "";
        }

        public String getReplyOriginalUserIcon() {
            return replyOriginalUser != null ? replyOriginalUser.getIcon() : "";
        }

        public boolean isReplyOriginalUserAuthor() {
            return replyOriginalUser != null ? replyOriginalUser.isAuthor == 1 : false;
        }

        public String getReplyOriginalUserNickname() {
            return replyOriginalUser != null ? replyOriginalUser.getNickname() : "";
        }

        public long getReplyOriginalUserUid() {
            return replyOriginalUser != null ? replyOriginalUser.getUid() : -1;
        }

        /**
         * Same fallbacks again, applied to replyRepliedOriginalUser.
         */
        public int getReplyRepliedOriginalUserActivelevel() {
            return replyRepliedOriginalUser != null ? replyRepliedOriginalUser.getActiveLevel() : -1;
        }

        public String getReplyRepliedOriginalUserActivename() {
            return replyRepliedOriginalUser != null ? replyRepliedOriginalUser.getActiveName() : "";
        }

        public boolean isReplyRepliedOriginalUserAdmin() {
            return replyRepliedOriginalUser != null ? replyRepliedOriginalUser.getIsAdmin() == 1 : false;
        }

        public String getReplyRepliedOriginalUserAuthorId() {
            return replyRepliedOriginalUser != null ? replyRepliedOriginalUser.getAuthorId() : "";
        }

        public int getReplyRepliedOriginalUserFanslevel() {
            return replyRepliedOriginalUser != null ? replyRepliedOriginalUser.getFansLevel() : -1;
        }

        public String getReplyRepliedOriginalUserFansname() {
            return replyRepliedOriginalUser != null ? replyRepliedOriginalUser.getFansName() : "";
        }

        public String getReplyRepliedOriginalUserIcon() {
            return replyRepliedOriginalUser != null ? replyRepliedOriginalUser.getIcon() : "";
        }

        public boolean isReplyRepliedOriginalUserAuthor() {
            return replyRepliedOriginalUser != null ? replyRepliedOriginalUser.isAuthor == 1 : false;
        }

        public String getReplyRepliedOriginalUserNickname() {
            return replyRepliedOriginalUser != null ? replyRepliedOriginalUser.getNickname() : "";
        }

        public long getReplyRepliedOriginalUserUid() {
            return replyRepliedOriginalUser != null ? replyRepliedOriginalUser.getUid() : -1;
        }
    }

    /**
     * Profile of one user, used both for the note's writer and for each ReplyItem user field. The
     * int flags isAdmin and isAuthor are stored raw and compared to 1 by callers, while banned is
     * turned into a boolean when it is set.
     */
    public static class UserInfo {
        private int activeLevel;
        private String activeName;
        private boolean banned;
        private int isAdmin;
        private String authorId;
        private int fansLevel;
        private String fansName;
        private String icon;
        /**
         * The outer class and ReplyItem read this field directly, not only through getIsAuthor.
         */
        private int isAuthor;
        private String nickname;
        private long uid;

        public boolean isBanned() {
            return banned;
        }

        /**
         * Converts the int flag: 1 stores true, and any other value, such as 0 or 2, stores false.
         * The getter then returns only the boolean.
         */
        public void setBanned(int banned) {
            this.banned = banned == 1;
        }

        public int getActiveLevel() {
            return activeLevel;
        }

        public void setActiveLevel(int activeLevel) {
            this.activeLevel = activeLevel;
        }

        public String getActiveName() {
            return activeName;
        }

        public void setActiveName(String activeName) {
            this.activeName = activeName;
        }

        public int getIsAdmin() {
            return isAdmin;
        }

        public void setIsAdmin(int isAdmin) {
            this.isAdmin = isAdmin;
        }

        public String getAuthorId() {
            return authorId;
        }

        public void setAuthorId(String authorId) {
            this.authorId = authorId;
        }

        public int getFansLevel() {
            return fansLevel;
        }

        public void setFansLevel(int fansLevel) {
            this.fansLevel = fansLevel;
        }

        public String getFansName() {
            return fansName;
        }

        public void setFansName(String fansName) {
            this.fansName = fansName;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public int getIsAuthor() {
            return isAuthor;
        }

        public void setIsAuthor(int isAuthor) {
            this.isAuthor = isAuthor;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public long getUid() {
            return uid;
        }

        public void setUid(long uid) {
            this.uid = uid;
        }
    }

    /**
     * Pairs a note with its writer's profile. Either part may be null, and the outer getNote and
     * getUser pass that null on.
     */
    public static class NoteAndUser {
        private Note note;
        private UserInfo user;

        public Note getNote() {
            return note;
        }

        public void setNote(Note note) {
            this.note = note;
        }

        public UserInfo getUser() {
            return user;
        }

        public void setUser(UserInfo user) {
            this.user = user;
        }
    }

    private boolean isManager;
    /**
     * Stored as given. Nothing here ties it to the size of replyDetailList or to the note's
     * replyCount.
     */
    private int totalReply;
    private NoteAndUser noteInfo;
    /**
     * Kept as a raw int; no method here turns it into a boolean.
     */
    private int isShowChapter;
    /**
     * setIsHaveNext and setIsHavePre fill these two booleans from int flags, true only for 1.
     */
    private boolean isHaveNext;
    private boolean isHavePre;
    /**
     * Marked transient, so Java serialization skips it. A deserialized instance does not rerun
     * this initializer and holds null here, while a newly constructed one starts with an empty
     * list. setReplyDetailList may also store null.
     */
    private transient List<ReplyItem> replyDetailList = new ArrayList<>();

    public boolean isManager() {
        return isManager;
    }

    public void setIsManager(boolean isManager) {
        this.isManager = isManager;
    }

    public int getTotalReply() {
        return totalReply;
    }

    public void setTotalReply(int totalReply) {
        this.totalReply = totalReply;
    }

    public int getIsShowChapter() {
        return isShowChapter;
    }

    public void setIsShowChapter(int isShowChapter) {
        this.isShowChapter = isShowChapter;
    }

    public boolean getIsHaveNext() {
        return isHaveNext;
    }

    /**
     * Example: 1 sets true, and 0 or any other number sets false.
     */
    public void setIsHaveNext(int isHaveNext) {
        this.isHaveNext = isHaveNext == 1;
    }

    public boolean getIsHavePre() {
        return isHavePre;
    }

    public void setIsHavePre(int isHavePre) {
        this.isHavePre = isHavePre == 1;
    }

    @Override
    public long getAgreeCount() {
        // Delegates to getNoteAgreeCount, so a missing note yields -1, widened to long.
        return getNoteAgreeCount();
    }

    @Override
    public void setAgreed(int agreed) {
        // Does nothing when no note is attached. Otherwise it writes the flag into the note
        // without touching the note's count.
        Note note = getNote();
        if (note != null) {
            note.setIsAgree(agreed);
        }
    }

    @Override
    public void addAgreeCount() {
        // Reads the note's count and writes it back plus one, so a count of 4 becomes 5. Does
        // nothing without a note.
        Note note = getNote();
        if (note != null) {
            note.setAgreeCount(note.getAgreeCount() + 1);
        }
    }

    @Override
    public void reduceAgreeCount() {
        // Mirror of addAgreeCount: a count of 5 becomes 4, and nothing happens without a note.
        Note note = getNote();
        if (note != null) {
            note.setAgreeCount(note.getAgreeCount() - 1);
        }
    }

    public NoteAndUser getNoteInfo() {
        return noteInfo;
    }

    public void setNoteInfo(NoteAndUser noteInfo) {
        this.noteInfo = noteInfo;
    }

    public Note getNote() {
        // Null-safe step used by every note accessor: a null noteInfo and a pair without a note
        // both give null.
        return noteInfo == null ? null : noteInfo.getNote();
    }

    public UserInfo getUser() {
        return noteInfo == null ? null : noteInfo.getUser();
    }

    /**
     * Returns the stored list itself, so changes the caller makes show up in this object.
     */
    public List<ReplyItem> getReplyDetailList() {
        return replyDetailList;
    }

    public void setReplyDetailList(List<ReplyItem> replyDetailList) {
        this.replyDetailList = replyDetailList;
    }

    /**
     * The -1 fallback lets callers tell a missing note from a note with zero agrees.
     */
    public int getNoteAgreeCount() {
        Note note = getNote();
        return note != null ? note.getAgreeCount() : -1;
    }

    public String getNoteAgreeStr() {
        Note note = getNote();
        return note != null ? note.getAgreeStr() : "";
    }

    public long getNoteBid() {
        Note note = getNote();
        return note != null ? note.getBid() : -1;
    }

    /**
     * Falls back to false when the note is missing, while isNoteVisitor below reads the same field
     * but falls back to true.
     */
    public boolean getNoteIsVisitor() {
        Note note = getNote();
        return note != null ? note.isVisitor() : false;
    }

    public String getNoteBookName() {
        Note note = getNote();
        return note != null ? note.getBookName() : "";
    }

    public int getNoteBookType() {
        Note note = getNote();
        return note != null ? note.getBookType() : -1;
    }

    public long getNoteCreateTime() {
        Note note = getNote();
        return note != null ? note.getCreateTime() : -1;
    }

    public String getNoteCreateTimeStr() {
        Note note = getNote();
        return note != null ? note.getCreateTimeStr() : "";
    }

    public int getNoteEndOffset() {
        Note note = getNote();
        return note != null ? note.getEndOffset() : -1;
    }

    public String getNoteId() {
        Note note = getNote();
        return note != null ? note.getNoteId() : "";
    }

    public boolean isNoteAgreed() {
        Note note = getNote();
        // Only 1 counts as agreed, and a missing note reads as not agreed.
        return note != null ? note.getIsAgree() == 1 : false;
    }

    public String getNoteLineContent() {
        Note note = getNote();
        return note != null ? note.getLineContent() : "";
    }

    public String getNoteLineId() {
        Note note = getNote();
        return note != null ? note.getLineId() : "";
    }

    public String getNoteCommentContent() {
        Note note = getNote();
        return note != null ? note.getCommentContent() : "";
    }

    public int getNoteParagraphOffset() {
        Note note = getNote();
        return note != null ? note.getParagraphOffset() : -1;
    }

    public boolean isNotePrivate() {
        Note note = getNote();
        // Only 1 counts as private, and a missing note reads as not private.
        return note != null ? note.getIsPrivate() == 1 : false;
    }

    public int getNoteReplyCount() {
        Note note = getNote();
        return note != null ? note.getReplyCount() : -1;
    }

    public String getNoteReplyCountStr() {
        Note note = getNote();
        return note != null ? note.getReplyCountStr() : "";
    }

    public int getNoteStartOffSet() {
        Note note = getNote();
        return note != null ? note.getStartOffset() : -1;
    }

    public long getNoteStartUuid() {
        Note note = getNote();
        return note != null ? note.getStartUuid() : -1;
    }

    public long getNoteUid() {
        Note note = getNote();
        return note != null ? note.getUid() : -1;
    }

    public long getNoteUuid() {
        Note note = getNote();
        return note != null ? note.getUuid() : -1;
    }

    /**
     * Falls back to true when there is no note, the opposite of getNoteIsVisitor.
     */
    public boolean isNoteVisitor() {
        Note note = getNote();
        return note != null ? note.isVisitor() : true;
    }

    public String getNoteChapterName() {
        Note note = getNote();
        return note != null ? note.getChapterName() : "";
    }

    /**
     * @return 该笔记所在章节的cid
     */
    public long getNoteCid() {
        Note note = getNote();
        // Falls back to -1L when there is no note, the same marker as the other numeric note
        // accessors.
        return note != null ? note.getCid() : -1L;
    }

    /**
     * Profile accessors follow the note pattern: -1 for numbers, an empty string for text and
     * false for flags when getUser gives null.
     */
    public int getUserActivelevel() {
        UserInfo userInfo = getUser();
        return userInfo != null ? userInfo.getActiveLevel() : -1;
    }

    public String getUserActivename() {
        UserInfo userInfo = getUser();
        return userInfo != null ? userInfo.getActiveName() : "";
    }

    /**
     * Only an isAdmin value of 1 counts as admin.
     */
    public boolean isUserAdmin() {
        UserInfo userInfo = getUser();
        return userInfo != null ? userInfo.getIsAdmin() == 1 : false;
    }

    public String getUserAuthorId() {
        UserInfo userInfo = getUser();
        return userInfo != null ? userInfo.getAuthorId() : "";
    }

    public int getUserFanslevel() {
        UserInfo userInfo = getUser();
        return userInfo != null ? userInfo.getFansLevel() : -1;
    }

    public String getUserFansname() {
        UserInfo userInfo = getUser();
        return userInfo != null ? userInfo.getFansName() : "";
    }

    public String getUserIcon() {
        UserInfo userInfo = getUser();
        return userInfo != null ? userInfo.getIcon() : "";
    }

    public boolean isUserAuthor() {
        UserInfo userInfo = getUser();
        // Reads the isAuthor field directly, and only 1 counts as author.
        return userInfo != null ? userInfo.isAuthor == 1: false;
    }

    public String getUserNickname() {
        UserInfo userInfo = getUser();
        return userInfo != null ? userInfo.getNickname() : "";
    }

    public long getUserUid() {
        UserInfo userInfo = getUser();
        return userInfo != null ? userInfo.getUid() : -1;
    }

    public boolean isUserBanned() {
        UserInfo userInfo = getUser();
        // Returns the boolean that UserInfo.setBanned already converted, or false when there is no
        // user.
        return userInfo != null ? userInfo.isBanned() : false;
    }
}
