/*
 * Migrates stored EPUB bookmarks and notes from an older position encoding. Two flag files
 * sequence the work: markUpgradeFlag creates the first under appDataDir when the previous app
 * version code is 1 to 102. upgradeUserMarks then creates a second flag under rootDir and rewrites
 * every encoding-101 mark and its notes with cleared positions. The per-book methods upgradeNotes,
 * upgradeMarks and upgradeMarkStartPoint take an open EpubEngine. They act only while that second
 * flag exists, and they recompute positions from the book's chapter marks and chapter lengths.
 */
package com.qq.reader.module.readpage;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.db.handle.MarkDbHandler;
import com.qq.reader.common.db.handle.NoteDao;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.framework.mark.Mark;
import com.qq.reader.framework.mark.UserMark;
import com.qq.reader.module.readpage.business.note.NoteManager;
import com.qq.reader.readengine.kernel.epublib.EpubEngine;
import com.qq.reader.readengine.model.BookInfo;
import com.qq.reader.readengine.model.ReaderNote;
import format.epub.common.text.model.EpubTextModel;
import format.epub.common.utils.EpubUtils;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public class EpubUpgrader {

    /**
     * Removes the book-level mark row, after which upgradeMarkEncodings rewrites that mark's user
     * marks and notes.
     */
    private static void removeMark(String markId) {
        MarkDbHandler.getInstance().deleteMark(markId, false);
    }


    /**
     * 旧版本(版本号不大于102)升级时，创建标记文件，标识需要对EPUB的数据进行升级
     */
    public static void markUpgradeFlag(){
        // A version code of 0 or below counts as no previous install, so a fresh install never
        // gets the flag; for example 102 sets it and 103 does not.
        int oldAppCode = AppConfig.AppConfigGuidProvider.getLastVersionCode(ReaderApplication.getApplicationImp());
        if(oldAppCode<=102 && oldAppCode>0){
            try{
                File file=new File(AppConfig.appDataDir+"/epubUpgradeFlag");
                // createNewFile returns false without error if the file already exists, so
                // repeated calls leave one flag; an IOException only leaves the flag unwritten.
                file.createNewFile();
            }catch(IOException e){
                e.printStackTrace();
            }
        }
    }


    /*
     * 用户信息的的升级
     */
    public static void upgradeUserMarks(){
        File isGlobalUpgradeFile=new File(AppConfig.appDataDir+"/epubUpgradeFlag");

        if(isGlobalUpgradeFile.exists()){//是需要升级EPUB数据的版本


            // This second flag sits under rootDir, not appDataDir, and it is the one that
            // upgradeNotes, upgradeMarks and upgradeMarkStartPoint check for.
            File f=new File(AppConfig.rootDir+"/epubUserUpgradeFlag");
            if(!f.exists()){
                try{
                    // The flag is created before the rewrite runs, so if upgradeMarkEncodings
                    // throws, the exception is only printed and the rewrite is not attempted again
                    // on a later call.
                    f.createNewFile();
                    upgradeMarkEncodings();
                }catch(Exception e){
                    e.printStackTrace();
                }


            }
        }
    }

    /*
     * 升级编码为101的书签及其笔记
     */
    public static void upgradeMarkEncodings(){
        // Every stored mark is scanned; only those with encoding 101 are migrated and the rest are
        // left untouched.
        List<Mark> list = MarkDbHandler.getInstance().getAllMarks();

        if (LoginManager.isLoggedIn()) {//当前已经是登录状态
            LoginManager.getLoginState();
        }

        for (Mark mark : list) {
            int encoding = mark.getEncoding();
            if (encoding == 101) {
                // The row is deleted first, but the mark's id and book id are still read from the
                // in-memory object below.
                removeMark(mark.getId());

                String bookId = mark.getId();
                long onlineBookId = mark.getBookId();
                // A local book's notes are keyed by the absolute hash of the mark id, the same
                // formula upgradeNotes applies to the book path.
                int localBookId = Math.abs(bookId.hashCode());

                List<Mark> markList=MarkDbHandler.getInstance().getUserMarks(mark.getBookId(),mark.getId());

                if(markList!=null){
                    // Each user mark is deleted and re-added with start point 0; upgradeMarks
                    // later treats a zero start point as needing recomputation from chapter id and
                    // chapter offset.
                    for(Mark m:markList){
                        MarkDbHandler.getInstance().deleteUserMark((UserMark)m);
                        m.setStartPoint(0);
                        MarkDbHandler.getInstance().addUserMark((UserMark)m);
                    }
                }

                // 把老的note记录重新写入
                List<ReaderNote> allNotes;
                // Books with an online id look their notes up by that id, otherwise by the local
                // hash.
                if(onlineBookId!=0){
                    allNotes = NoteDao.getInstance().queryOnlineNotes(onlineBookId, 2);
                }else{
                    allNotes = NoteDao.getInstance().queryLocalNotes(localBookId, 2);
                }

                long bookId2 = onlineBookId != 0 ? onlineBookId : localBookId;

                // Positions are cleared to empty strings while chapter and offset values are kept,
                // which makes upgradeNotes recompute them; the book id is set to the same id used
                // for the lookup.
                for (ReaderNote oldNote : allNotes) {
                    oldNote.setStartPos("");
                    oldNote.setEndPos("");
                    oldNote.setBookId(bookId2);
                    NoteDao.getInstance().updateNotePosition(bookId2, oldNote.getStartChapter(),oldNote.getStartOffset(),oldNote.getEndChapter(),oldNote.getEndOffset(), "","",oldNote.getId());
                }

            }
        }
    }

    //升级本地缓存中的Note
    public static void upgradeNotes(EpubEngine engine){
        File isGlobalUpgradeEpubFile=new File(AppConfig.rootDir+"/epubUserUpgradeFlag");
        if(isGlobalUpgradeEpubFile.exists()){//先确认已执行过用户数据升级
            BookInfo bookInfo = engine.getBookModel();
            int localId = Math.abs(bookInfo.getBookPath().hashCode());
            // The chapter marks array is indexed by chapter number minus one, and each element
            // supplies that chapter's encoded start point.
            Mark[] markArray = MarkDbHandler.getInstance().getChapterMarks(bookInfo.getBookPath());
            if(markArray != null) {
                List<ReaderNote> localNotes = NoteManager.getInstance().getNotes(engine.getBookModel().getBookPath(),engine.getBookModel().getBookNetId(),0,2);
                for(ReaderNote note:localNotes){
                    // Only notes whose start and end positions are both empty or "0" are
                    // recomputed, so notes already upgraded are skipped when the book is opened
                    // again.
                    if((note.getStartPos().equals("0")||note.getStartPos().length()<=0)&&(note.getEndPos().equals("0")||note.getEndPos().length()<=0)){
                        int startTemp = note.getStartChapter() -1;

                        long offset = 0;

                        // Index 0 and out-of-range indices fall back to chapter index 0; for
                        // example a note starting in chapter 3 reads markArray[2], and a note in
                        // chapter 1 uses 0.
                        if (startTemp <= markArray.length - 1 && startTemp > 0) {
                            offset = markArray[startTemp].getStartPoint();
                            offset = EpubUtils.getChapterIndex(offset);
                        }
                        // A negative chapter index from the stored mark skips the note and leaves
                        // its positions empty.
                        if (offset < 0) {
                            continue;
                        }

                        long start = toOffset(engine,(int) offset, (int) note.getStartOffset());

                        int endTemp = note.getEndChapter() -1;
                        offset = 0;
                        if (endTemp <= markArray.length - 1 && endTemp > 0) {

                            offset = markArray[endTemp].getStartPoint();

                            offset = EpubUtils.getChapterIndex(offset);
                        }

                        if (offset < 0) {
                            continue;
                        }
                        long end = toOffset(engine,(int) offset, (int) note.getEndOffset());

                        long bookId = bookInfo.getBookNetId() != 0L ? bookInfo.getBookNetId() : localId;

                        note.setStartPos(start + "");
                        note.setEndPos(end + "");
                        note.setBookId(bookId);
                        // The new positions are stored as decimal strings, together with the
                        // unchanged chapter and offset fields.
                        NoteDao.getInstance().updateNotePosition(bookId, note.getStartChapter(),note.getStartOffset(),note.getEndChapter(),note.getEndOffset(),start + "",end + "",note.getId());
                    }
                }
            }
        }
    }


    //升级本地缓存中的Mark
    public static void upgradeMarks(EpubEngine engine){
        File isGlobalUpgradeEpubFile=new File(AppConfig.rootDir+"/epubUserUpgradeFlag");
        if(isGlobalUpgradeEpubFile.exists()){//先确认已执行过用户数据升级
            List<Mark> localMarks = MarkDbHandler.getInstance().getUserMarks(engine.getBookModel().getBookNetId(),engine.getBookModel().getBookPath());
            if (localMarks != null) {
                Mark[] markArray = MarkDbHandler.getInstance().getChapterMarks(engine.getBookModel().getBookPath());
                if (markArray!=null){
                    Iterator<Mark> iterator=localMarks.iterator();
                    while(iterator.hasNext()){
                        Mark mark=iterator.next();
                        long oldEncoding=((UserMark)mark).getStartPoint();
                        // A non-zero start point means the mark was already converted; it is
                        // dropped from the list only, so its database row stays and it is not
                        // added again below.
                        if(oldEncoding!=0){//有可能之前已执行了升级，则此mark为无效需要被移除
                            iterator.remove();
                        }else{
                            MarkDbHandler.getInstance().deleteUserMark((UserMark)mark);//如果已存在此mark需要先在数据库中移除此mark

                            // Unlike upgradeNotes, index 0 is accepted here, so chapter 1 reads
                            // markArray[0]; an out-of-range index keeps chapter offset 0.
                            int startChapterOrderId = ((UserMark) mark).getChapterId() - 1;
                            int startChapterOffset = 0;
                            if (startChapterOrderId >= 0 && startChapterOrderId <= markArray.length - 1) {
                                startChapterOffset = EpubUtils.getChapterIndex(markArray[startChapterOrderId].getStartPoint());
                            }
                            ((UserMark)mark).setStartPoint(toOffset(engine,(int) startChapterOffset, (int) ((UserMark) mark).getChapterOffset()));
                        }
                    }
                    // The list now holds only recomputed marks, and their old rows were deleted
                    // inside the loop before they are written back here.
                    for(Mark newMark:localMarks){
                        MarkDbHandler.getInstance().addUserMark((UserMark)newMark);//添加修复后的至数据库
                    }
                }
            }
        }
    }

    public static void upgradeMarkStartPoint(EpubEngine engine,Mark mark){
        File isGlobalUpgradeEpubFile=new File(AppConfig.rootDir+"/epubUserUpgradeFlag");
        if(isGlobalUpgradeEpubFile.exists()) {//先确认已执行过用户数据升级
            long startPoint = mark.getStartPoint();

            // Any position whose chapter index is 0 goes through the conversion below.
            if (EpubUtils.getChapterIndex(startPoint) > 0) // 已经是decode过的
                return;
            // 按各章长度把旧的偏移换算成章节序号和章内偏移
            int chapterOffset = (int) (startPoint >> 32);
            int chapterIndex = 0;
            // Example: with chapter lengths 100 and 200 and offset 250, chapter 0 leaves remain
            // 150 and chapter 1 gives -50, so the result is chapter 1 at offset 150. If the offset
            // passes the last chapter, getPageAt returns null and the loop ends one index past
            // that chapter with the leftover offset.
            while (true) {
                EpubTextModel model = engine.getPageAt(chapterIndex);
                if (model == null) {
                    break;
                }
                int remain = chapterOffset - model.getLength();
                if (remain < 0) {
                    break;
                }
                chapterIndex++;
                chapterOffset = remain;
            }

            // Only the in-memory mark changes; persisting it is up to the caller.
            mark.setStartPoint(EpubUtils.encodePosition(chapterIndex, chapterOffset, 0, 0));
        }
    }

    /**
     * Divides the character index by 3 before asking the engine for the offset inside chapter
     * orderId; for example orderId 2 and charIndex 30 query character 10.
     */
    private static long toOffset(EpubEngine engine,int orderId,int charIndex) {
        return engine.getCharOffset(orderId,charIndex/3);
    }

}
