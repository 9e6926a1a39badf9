/*
 * Loads the comment list for one paragraph of a chapter and turns it into comment cards held in
 * the inherited cards list and cardsById map. buildUrl records the chapter, paragraph offset and
 * note uuid from the arguments. setJsonData then parses the response, narrowing a batch response
 * to this paragraph when filterKey covers the chapter and enabled is set, into a super note, a hot
 * list and a newest-first normal list, and merges in pending local notes. Header flags and card
 * counts pass between pages through copyFrom and addMore, and the oldest note time passes on
 * through the "publish_time" argument. appendNotes and addTopComment later insert local comments
 * after the hot section.
 */
package com.qq.reader.module.readpage.business.paragraphcomment.page;

import android.os.Bundle;
import android.text.TextUtils;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.login.account.LoginUser;
import com.qq.reader.common.login.define.LoginDefine;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.readertask.protocol.ParagraphCommentLoadNativePageDataTask;
import com.qq.reader.module.bookstore.qnative.NativeUrlBuilder;
import com.qq.reader.module.bookstore.qnative.NativePageData;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.bookstore.qnative.page.impl.NativePageBase;
import com.qq.reader.module.bookstore.qnative.storage.task.BaseNativeDataTask;
import com.qq.reader.module.readpage.business.note.NoteInfo;
import com.qq.reader.module.readpage.business.note.NoteManager;
import com.qq.reader.module.readpage.business.paragraphcomment.ParagraphCommentUtils;
import com.qq.reader.module.readpage.business.paragraphcomment.card.ParagraphCommentCard;
import com.qq.reader.module.readpage.business.paragraphcomment.model.CachedParagraphComment;
import com.qq.reader.module.readpage.business.paragraphcomment.model.ParagraphComment;
import com.qq.reader.readengine.model.ReaderNote;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParagraphCommentPage extends NativePageBase {
    /**
     * Chapter id, paragraph end offset and note uuid are captured by buildUrl and used by
     * setJsonData to pick this paragraph out of a batch response.
     */
    private int cid;
    private boolean dataLoaded;
    private int endOffset;
    private int hotCount;
    /**
     * Batch URL checked with isCidInRange; together with enabled it decides whether the response
     * is narrowed to this paragraph.
     */
    private String filterKey;
    private boolean enabled;
    /**
     * Running totals: copyFrom seeds fetchedCount with the source's hot-card count, and addMore
     * adds each later page's value; addTopComment inserts at this index.
     */
    private int fetchedCount;
    private boolean fromAuthorWords;
    private int normalCount;
    private int fetchedNormalCount;
    private long noteUuid;
    private boolean hasHotHeader;
    private boolean hasNormalHeader;
    private boolean loadedOnce;
    /**
     * Time window [minCreateTime, maxCreateTime) that a local note must fall in to get a new card
     * in fillCards.
     */
    private long minCreateTime;
    private long maxCreateTime;
    /**
     * paraCmtId keys of the cards built from the latest response; cleared on every setJsonData.
     */
    private List<String> paraCmtIds;
    /**
     * Local notes merged into the normal list on the next setJsonData.
     */
    private List<ReaderNote> pendingNotes;

    public ParagraphCommentPage(Bundle args) {
        super(args);
        this.minCreateTime = 0;
        this.maxCreateTime = Long.MAX_VALUE;
        this.paraCmtIds = new ArrayList();
        this.dataLoaded = false;
        this.pendingNotes = new ArrayList();
        this.hasHotHeader = false;
        this.hasNormalHeader = false;
        this.loadedOnce = false;
        // The upper time bound comes from "publish_time", the argument that setJsonData overwrites
        // with the oldest note time, so a page built from those arguments only takes notes older
        // than the previous page's last one.
        this.maxCreateTime = args.getLong("publish_time", Long.MAX_VALUE);
        this.hasHotHeader = args.getBoolean("hasHotHeader", false);
        this.hasNormalHeader = args.getBoolean("hasNormalHeader", false);
    }

    @Override
    public String buildUrl(Bundle args) {
        // Stores uuid, offset and cid as fields as a side effect, so getCid and setJsonData depend
        // on this having run first; the page size is fixed at 10.
        NativeUrlBuilder builder = new NativeUrlBuilder(args);
        long bookId = args.getLong("bookrealid");
        this.noteUuid = args.getLong("note_uuid");
        this.endOffset = args.getInt("end_offset");
        this.cid = args.getInt("cid");
        return builder.build(((AppConfig3.AppConfigUrls) null).PARAGRAPH_COMMENT_LIST_URL, "bid=" + bookId + "&uuid=" + this.noteUuid + "&cid=" + this.cid + "&paragraphOffset=" + this.endOffset + "&pagesize=" + 10);
    }

    @Override
    public void setJsonData(JSONObject jsonData) {
        super.setJsonData(jsonData);
        // Header flags from the constructor arguments apply only to the first load; on each later
        // load they are cleared so this response decides its own headers.
        this.dataLoaded = false;
        if (this.loadedOnce) {
            this.hasHotHeader = false;
            this.hasNormalHeader = false;
        }
        this.loadedOnce = true;
        // Per-response counters; addMore and copyFrom read them to build the running totals.
        this.hotCount = 0;
        this.normalCount = 0;
        this.fromAuthorWords = this.arguments.getBoolean("note_from_authorwords");
        this.paraCmtIds.clear();
        // The "cmr" value is stored back into the arguments as the user type, 0 when absent.
        int userType = jsonData.optInt("cmr", 0);
        this.arguments.putInt("paragraph_key_user_type", userType);
        JSONObject paraObj = jsonData;
        // A batch response covering this chapter is narrowed to this paragraph's entry.
        if (ParagraphCommentUtils.isCidInRange(this.filterKey, this.cid) && this.enabled) {
            JSONArray users = jsonData.optJSONArray("data");
            if (users != null) {
                try {
                    int length = users.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject dataObj = users.getJSONObject(i);
                        // With a note uuid the entry is matched by uuid, otherwise by chapter id;
                        // the loop stops at the first match even when that entry has no block for
                        // this offset, in which case the whole response stays in use. E.g.
                        // endOffset 42 looks up the key "42".
                        if (this.noteUuid > 0) {
                            if (dataObj.optLong("uuid") == this.noteUuid) {
                                JSONObject paraDataObj = dataObj.optJSONObject("parapraph");
                                if (paraDataObj != null && paraDataObj.has(String.valueOf(this.endOffset))) {
                                    paraObj = paraDataObj.optJSONObject(String.valueOf(this.endOffset));
                                }
                                break;
                            }
                        } else if (dataObj.optInt("cid") == this.cid) {
                            JSONObject chapterData = dataObj.optJSONObject("parapraph");
                            if (chapterData != null && chapterData.has(String.valueOf(this.endOffset))) {
                                paraObj = chapterData.optJSONObject(String.valueOf(this.endOffset));
                            }
                            break;
                        }
                    }
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
            }
        }
        // The super note always leads the hot section and takes the hot header unless an earlier
        // page already showed one; it counts toward hotCount, so appendNotes skips it.
        JSONObject superNote = paraObj.optJSONObject("superNote");
        if (superNote != null) {
            // Entries without a paraCmtId all fall back to the same key, so cardsById keeps only
            // the last of them.
            String key = superNote.optString("paraCmtId", "ParagraphCommentCard");
            this.paraCmtIds.add(key);
            ParagraphCommentCard superCard = new ParagraphCommentCard(this, "");
            superCard.fillData(superNote);
            superCard.setFromAuthorWords(this.fromAuthorWords);
            superCard.setEventListener(getListener());
            if (!this.hasHotHeader) {
                superCard.setToping(true);
                superCard.setHeaderTitle("热门");
                superCard.setHeaderpaddingTop(120);
            }
            this.cards.add(superCard);
            this.cardsById.put(key, superCard);
            this.hasHotHeader = true;
            this.hotCount++;
        }
        JSONArray hots = paraObj.optJSONArray("hotNoteList");
        if (hots != null && hots.length() > 0) {
            for (int i = 0; i < hots.length(); i++) {
                JSONObject hot = hots.optJSONObject(i);
                if (hot != null) {
                    String key = hot.optString("paraCmtId", "ParagraphCommentCard");
                    this.paraCmtIds.add(key);
                    ParagraphCommentCard card = new ParagraphCommentCard(this, "");
                    card.fillData(hot);
                    card.setFromAuthorWords(this.fromAuthorWords);
                    card.setEventListener(getListener());
                    // Only index 0 of the hot list can carry the header, and only when neither the
                    // super note nor an earlier page set it.
                    if (i == 0 && !this.hasHotHeader) {
                        card.setToping(true);
                        card.setHeaderTitle("热门");
                        card.setHeaderpaddingTop(120);
                        this.hasHotHeader = true;
                    }
                    this.cards.add(card);
                    this.cardsById.put(key, card);
                    this.hotCount++;
                }
            }
        }
        JSONArray notes = paraObj.optJSONArray("notelist");
        if (notes != null && notes.length() > 0) {
            List<BaseCard> tempCards = new ArrayList();
            for (int i = 0; i < notes.length(); i++) {
                JSONObject note = notes.optJSONObject(i);
                if (note != null) {
                    String key = note.optString("paraCmtId", "ParagraphCommentCard");
                    this.paraCmtIds.add(key);
                    // The last list entry's createTime becomes the lower time bound and is written
                    // to "publish_time" for the next page.
                    if (i == notes.length() - 1) {
                        this.minCreateTime = note.optLong("createTime", 0);
                        this.arguments.putLong("publish_time", this.minCreateTime);
                    }
                    ParagraphCommentCard card = new ParagraphCommentCard(this, "");
                    card.fillData(note);
                    card.setFromAuthorWords(this.fromAuthorWords);
                    card.setEventListener(getListener());
                    tempCards.add(card);
                    this.cardsById.put(key, card);
                    this.normalCount++;
                }
            }
            // Pending notes within the time window are merged here and the list is sorted before
            // the header is chosen, so the header lands on whichever card sorts first.
            if (tempCards.size() > 0 || this.pendingNotes.size() > 0) {
                fillCards(tempCards, this.pendingNotes, false);
                if (!this.hasNormalHeader) {
                    ParagraphCommentCard card2 = (ParagraphCommentCard) tempCards.get(0);
                    card2.setToping(true);
                    card2.setHeaderTitle("全部 (" + paraObj.optInt("total") + ")");
                    this.hasNormalHeader = true;
                    // Extra top padding is added only when no hot section sits above and at least
                    // two notes came back.
                    if (!this.hasHotHeader && notes.length() >= 2) {
                        card2.setHeaderpaddingTop(120);
                    }
                }
                this.cards.addAll(tempCards);
            }
        }
    }

    /**
     * The cards after the hot section are re-sorted, so pinned header cards stay first.
     */
    public void appendNotes(List<ReaderNote> notes) {
        if (notes != null && notes.size() > 0) {
            // Math.min keeps the start index in bounds when hotCount exceeds the card count; the
            // subList is a view, so cards added and sorted in fillCards change this.cards
            // directly.
            fillCards(this.cards.subList(Math.min(this.hotCount, this.cards.size()), this.cards.size()), notes, true);
        }
    }

    /**
     * Adds cards for new notes to cardList in place, then sorts it with pinned cards first in
     * their existing order and the rest newest first. Pending notes (isTop false) with no
     * paraCmtId never get a new card, while appended notes (isTop true) may. The window includes
     * minCreateTime and excludes maxCreateTime: with 1000..5000, a note at 1000 is added and one
     * at 5000 is not.
     */
    private void fillCards(List<BaseCard> cardList, List<ReaderNote> notes, boolean isTop) {
        if (notes != null && notes.size() > 0) {
            for (ReaderNote note : notes) {
                if (note != null) {
                    ParagraphCommentCard card;
                    // Notes already shown or outside this page's time window only refresh their existing card.
                    if ((!isTop && note.getParaCmtId() == null) || this.paraCmtIds.contains(note.getParaCmtId()) || note.getCreateTime() < this.minCreateTime || note.getCreateTime() >= this.maxCreateTime) {
                        card = (ParagraphCommentCard) this.cardsById.get(note.getParaCmtId());
                        if (card != null) {
                            card.setNote(note);
                        }
                    } else {
                        cardList.add(createCard(note));
                    }
                }
            }
        }
        try {
            if (cardList.size() > 0) {
                // Times 100, 300 and 200 sort to 300, 200, 100; pinned cards compare equal to each
                // other, and Collections.sort is stable, so their relative order holds. Any
                // exception from the cast or the sort is printed and the list is left as it
                // stands.
                Collections.sort(cardList, new Comparator<Object>() {
                    @Override
                    public int compare(Object arg0, Object arg1) {
                        boolean top0 = ((ParagraphCommentCard) arg0).isToping();
                        boolean top1 = ((ParagraphCommentCard) arg1).isToping();
                        if (top0 != top1) {
                            return top0 ? -1 : 1;
                        }
                        if (top0) {
                            return 0;
                        }
                        return Long.compare(((ParagraphCommentCard) arg1).getData().creatTime, ((ParagraphCommentCard) arg0).getData().creatTime);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getCid() {
        return this.cid;
    }

    private ParagraphCommentCard createCard(ReaderNote note) {
        ParagraphCommentCard card = new ParagraphCommentCard(this, "");
        ParagraphComment data = new ParagraphComment();
        // The server comment id is preferred, and the local note id as text is used when the note
        // has none.
        data.id = note.getParaCmtId() == null ? String.valueOf(note.getId()) : note.getParaCmtId();
        data.fansLevel = -1;
        data.mNote = note;
        data.pub = note.isPrivate() ? 0 : 1;
        data.replyContent = note.getNoteContent();
        data.isReply = note.isReply() ? 1 : 0;
        data.paragraphOffset = note.getParagraphOffset();
        data.lineContent = note.getLineContent();
        data.creatTime = note.getCreateTime();
        // Logged in, the user's avatar, nickname and parsed guid fill the card; a non-numeric guid
        // makes Long.parseLong throw out of this method.
        if (LoginManager.isLoggedIn()) {
            LoginUser user;
            if (TextUtils.isEmpty(data.userIcon)) {
                user = LoginManager.getLoginState();
                if (user != null) {
                    data.userIcon = user.getAvatarUrl();
                }
            }
            if (TextUtils.isEmpty(data.userName)) {
                user = LoginManager.getLoginState();
                if (user != null) {
                    data.userName = user.getNickName();
                }
            }
            if (data.uin == 0) {
                data.uin = Long.parseLong(LoginDefine.getYwGuid(ReaderApplication.getApplicationImp()));
            }
        } else {
            String guid = ((AppConfig.AppConfigGuidProvider) null).getGuid(ReaderApplication.getApplicationImp());
            // Logged out, the name is the fixed prefix plus the first four characters of the guid,
            // and only guids longer than four characters are used.
            if (!TextUtils.isEmpty(guid) && guid.length() > 4) {
                data.userName = "用户" + guid.substring(0, 4);
            }
        }
        // Agree count and replied-to nickname come from NoteManager's record for this comment id,
        // when one exists.
        NoteInfo info = NoteManager.getInstance().getNoteInfo(note.getParaCmtId());
        if (info != null) {
            if (data.agreeCount == 0) {
                data.agreeCount = info.getAgree();
            }
            if (TextUtils.isEmpty(data.replyNickName)) {
                data.replyNickName = info.getReplyedNick();
            }
        }
        card.fillData(new CachedParagraphComment(data));
        card.setEventListener(getListener());
        card.setFromAuthorWords(this.fromAuthorWords);
        return card;
    }

    @Override
    public boolean isCacheEnabled() {
        // Caching is off, and isTimeout and isExpired below return true whatever the stored JSON
        // holds.
        return false;
    }

    @Override
    public BaseNativePage createCopy() {
        // The copy gets its own copy of the pending notes and the same filter key; enabled is not
        // carried over, so the copy starts with false.
        BaseNativePage page = super.createCopy();
        if (page instanceof ParagraphCommentPage) {
            ((ParagraphCommentPage) page).setPendingNotes(this.pendingNotes);
            ((ParagraphCommentPage) page).setFilterKey(this.filterKey);
        }
        return page;
    }

    public void setPendingNotes(List<ReaderNote> notes) {
        // A null list leaves the current pending notes as they are; otherwise their contents are
        // replaced.
        if (notes != null) {
            this.pendingNotes.clear();
            this.pendingNotes.addAll(notes);
        }
    }

    public void setFilterKey(String key) {
        this.filterKey = key;
    }

    public String getFilterKey() {
        return this.filterKey;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public BaseNativeDataTask createDataTask() {
        return new ParagraphCommentLoadNativePageDataTask(ReaderApplication.getApplicationImp().getApplicationContext(), this);
    }

    @Override
    public boolean isTimeout() {
        return true;
    }

    @Override
    public boolean isExpired(JSONObject localJson) {
        return true;
    }

    @Override
    public void onReportSuccess(boolean needCheckResult, long duration) {
        super.onReportSuccess(needCheckResult, duration);
        // Success and final failure both report the same event name with the load duration,
        // flagged true or false.
        RDM.onUserAction("event_para_comment_get_in_reader_page", true, duration, 0, null, ReaderApplication.getApplicationImp());
    }

    @Override
    public void onReportFinallyError(boolean needCheckResult, Exception ex, long duration) {
        super.onReportFinallyError(needCheckResult, ex, duration);
        RDM.onUserAction("event_para_comment_get_in_reader_page", false, duration, 0, null, true, false, ReaderApplication.getApplicationImp());
    }

    /**
     * Asks every comment card to hide its agree pop-up animation and skips cards of any other
     * type.
     */
    public void hideAgreePopAnims() {
        if (this.cards != null && this.cards.size() > 0) {
            for (int i = 0; i < this.cards.size(); i++) {
                BaseCard card = (BaseCard) this.cards.get(i);
                if (card != null && (card instanceof ParagraphCommentCard)) {
                    ((ParagraphCommentCard) card).tryHideAgreePopAnim();
                }
            }
        }
    }

    public boolean isDataLoaded() {
        return this.dataLoaded;
    }

    @Override
    public boolean addMore(NativePageData newPage) {
        // Header flags come from the newer page, which already knows whether a header was shown;
        // fetched counts add up across pages before the base class merges the cards.
        if (newPage instanceof ParagraphCommentPage) {
            this.hasHotHeader = ((ParagraphCommentPage) newPage).isHotHeaderShown();
            this.hasNormalHeader = ((ParagraphCommentPage) newPage).isNormalHeaderShown();
            this.fetchedCount += ((ParagraphCommentPage) newPage).getFetchedCount();
            this.fetchedNormalCount += ((ParagraphCommentPage) newPage).getFetchedNormalCount();
        }
        return super.addMore(newPage);
    }

    public boolean isHotHeaderShown() {
        return this.hasHotHeader;
    }

    public boolean isNormalHeaderShown() {
        return this.hasNormalHeader;
    }

    @Override
    public void copyFrom(BaseNativePage p) {
        super.copyFrom(p);
        if (p instanceof ParagraphCommentPage) {
            this.hasHotHeader = ((ParagraphCommentPage) p).isHotHeaderShown();
            this.hasNormalHeader = ((ParagraphCommentPage) p).isNormalHeaderShown();
            // The insert index for addTopComment starts as the source's hot-card count, i.e. the
            // position right after the super note and hot list.
            this.fetchedCount = ((ParagraphCommentPage) p).getHotCount();
            this.fetchedNormalCount = ((ParagraphCommentPage) p).getNormalCount();
        }
    }

    public int getHotCount() {
        return this.hotCount;
    }

    public int getFetchedCount() {
        return this.fetchedCount;
    }

    public int getNormalCount() {
        return this.normalCount;
    }

    public int getFetchedNormalCount() {
        return this.fetchedNormalCount;
    }

    /**
     * Pins a newly posted comment as the first normal card with an "all" header whose total is
     * read from the stored JSON unchanged. It is inserted at fetchedCount, which must not exceed
     * the card count. E.g. with 3 hot cards it goes to index 3, and the card pushed to index 4
     * loses its pinned state so only one normal header shows.
     */
    public void addTopComment(ParagraphComment paragraphComment) {
        ParagraphCommentCard card = new ParagraphCommentCard(this, "");
        card.fillData(new CachedParagraphComment(paragraphComment));
        card.setEventListener(getListener());
        card.setToping(true);
        card.setHeaderTitle("全部 (" + this.json.optInt("total") + ")");
        this.hasNormalHeader = true;
        // Without a hot section above, the new header needs the same top padding that setJsonData
        // gives the first header.
        if (!this.hasHotHeader) {
            card.setHeaderpaddingTop(120);
        }
        getCards().add(this.fetchedCount, card);
        if (getCards().size() > this.fetchedCount + 1 && getCards().get(this.fetchedCount + 1) != null && ((ParagraphCommentCard) getCards().get(this.fetchedCount + 1)).isToping()) {
            ((ParagraphCommentCard) getCards().get(this.fetchedCount + 1)).setToping(false);
        }
    }
}
