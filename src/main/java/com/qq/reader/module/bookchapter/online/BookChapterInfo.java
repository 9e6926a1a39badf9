/*
 * Holds a book's catalog and metadata for online reading as a mutable bean: callers fill it
 * through setters and read it back through getters, and only a few methods hold logic. The chapter
 * list and a LongSparseArray from chapter UUID to chapter id are kept in step by addChapters,
 * which writes to both in one pass. getChapter reads the same list by a 1-based position. Vouchers
 * sit in a list that is refilled in place, so a reference taken from getVouchers keeps seeing
 * current contents. No method locks, so callers that share an instance across threads must
 * coordinate access themselves.
 */
package com.qq.reader.module.bookchapter.online;

import android.util.LongSparseArray;

import com.qq.reader.common.charge.voucher.model.VoucherItem;
import com.qq.reader.module.bookchapter.adapter.ChapterNode;
import com.qq.reader.module.readpage.business.pageload.greeting.model.PageRecord;
import com.qq.reader.module.readpage.business.kapai.model.KapaiTailInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BookChapterInfo
{
  private int downloadState;
  private String bookCode;
  /**
   * Set only through setChapterGroups; nothing else in the class reads or changes this list.
   */
  private List<ChapterNode> chapterGroups;
  /**
   * Starts null and is set only by setChapters, which stores the caller's list itself, so later
   * addChapters calls grow that same caller-owned list.
   */
  private List<OnlineChapter> chapters;
  /**
   * Starts at -1 rather than the int default of 0, so an instance that never had setBookId called
   * can be told apart from one given id 0.
   */
  private long bookId = -1L;
  private String bookTitle;
  private String bookCover;
  private int chapterTotal;
  private int chapterNum;
  private long lastReadTime;
  private int chapterIndex;
  private int chapterCount;
  private String contentUrl;
  private String resourceUrl;
  private String rightsInfo;
  private String ticket;
  private String catalogUrl;
  private String shareUrl;
  private long updateTimestamp;
  private String fileUrl;
  private int readyStatus;
  private String paySign;
  private boolean hasUpdate;
  private boolean locked;
  private int chapterVersion;
  private long fileSize;
  private int bookVersion;
  private String encryptKey;
  private String channelId;
  private String chapterName;
  private String cpName;
  private int payType;
  /**
   * Defaults to 100 until setMaxCount overrides it; getMaxCount returns whichever value is
   * current.
   */
  private int maxCount = 100;
  /**
   * Created non-null at construction and never reassigned, because replaceVouchers refills this
   * same list object rather than swapping it for the argument.
   */
  private List<VoucherItem> vouchers = new ArrayList();
  /**
   * Created empty at construction, but setUuidChapterIdMap may later replace it with any map,
   * including null; addChapters writes to whatever map is current at call time.
   */
  private LongSparseArray<Integer> uuidChapterIdMap = new LongSparseArray();
  private int currentPage;
  private int pageSize;
  private int volumeCount;
  private int startOffset;
  private int endOffset;
  private int batchIndex;
  private PageRecord pageConfig;
  private KapaiTailInfo pageLayout;
  /**
   * Starts false and changes only through setLoaded; the class itself never sets it after a load.
   */
  private boolean loaded = false;
  private int priority;
  private String sourceName;
  private int bookStatus;
  private String bookName;
  private int bookType;
  private String author;
  private String coverUrl;
  private String publisher;
  private int wordCount;
  private String updateTime;
  private String lastChapterName;
  private String latestChapter;
  private boolean finished;
  private String description;
  private int chargeMode;
  private String chargeInfo;
  private String discountInfo;
  private int sortOrder;
  private String bookSource;
  
  public int getDownloadState()
  {
    return downloadState;
  }
  
  public void setDownloadState(int downloadState)
  {
    this.downloadState = downloadState;
  }
  
  public String getBookCode()
  {
    return bookCode;
  }
  
  public void setBookCode(String bookCode)
  {
    this.bookCode = bookCode;
  }
  
  public List<ChapterNode> getChapterGroups()
  {
    return chapterGroups;
  }
  
  public void setChapterGroups(List<ChapterNode> chapterGroups)
  {
    this.chapterGroups = chapterGroups;
  }
  
  public List<OnlineChapter> getChapters()
  {
    return chapters;
  }
  
  /**
   * Takes a 1-based position: index 1 returns list element 0, and with 10 chapters index 10
   * returns element 9. Index 0, negative values, 11 or a null list all yield null instead of
   * throwing.
   */
  public OnlineChapter getChapter(int chapterIndex)
  {
    if ((chapters != null) && (chapterIndex > 0) && (chapterIndex <= chapters.size())) {
      return (OnlineChapter)chapters.get(chapterIndex - 1);
    }
    return null;
  }
  
  public void setChapters(List<OnlineChapter> chapters)
  {
    this.chapters = chapters;
  }
  
  /**
   * Replaces the map object outright, so entries added earlier by addChapters stay in the old map
   * and are not carried over.
   */
  public void setUuidChapterIdMap(LongSparseArray<Integer> uuidChapterIdMap)
  {
    this.uuidChapterIdMap = uuidChapterIdMap;
  }
  
  public LongSparseArray<Integer> getUuidChapterIdMap()
  {
    return uuidChapterIdMap;
  }
  
  /**
   * Needs setChapters to have stored a list that accepts add calls first, since the field starts
   * null; an empty argument list changes nothing.
   */
  public void addChapters(List<OnlineChapter> chapters)
  {
    Iterator localIterator = chapters.iterator();
    while (localIterator.hasNext())
    {
      OnlineChapter chapter = (OnlineChapter)localIterator.next();
      // List and map are updated together for each chapter, so every chapter added here can be
      // found both by position and by its UUID.
      this.chapters.add(chapter);
      // LongSparseArray.append is fast when UUIDs arrive in ascending order and otherwise falls
      // back to a normal put, so order does not affect correctness; a repeated UUID overwrites its
      // earlier chapter id while the list keeps both chapters.
      uuidChapterIdMap.append(chapter.getUUID(), Integer.valueOf(chapter.getChapterId()));
    }
  }
  
  public String getBookTitle()
  {
    return bookTitle;
  }
  
  public void setBookTitle(String bookTitle)
  {
    this.bookTitle = bookTitle;
  }
  
  public String getBookCover()
  {
    return bookCover;
  }
  
  public void setBookCover(String bookCover)
  {
    this.bookCover = bookCover;
  }
  
  public int getChapterTotal()
  {
    return chapterTotal;
  }
  
  public void setChapterTotal(int chapterTotal)
  {
    this.chapterTotal = chapterTotal;
  }
  
  public long getBookId()
  {
    return bookId;
  }
  
  public void setBookId(long bookId)
  {
    this.bookId = bookId;
  }
  
  public int getChapterNum()
  {
    return chapterNum;
  }
  
  public void setChapterNum(int chapterNum)
  {
    this.chapterNum = chapterNum;
  }
  
  public long getLastReadTime()
  {
    return lastReadTime;
  }
  
  public void setLastReadTime(long lastReadTime)
  {
    this.lastReadTime = lastReadTime;
  }
  
  public int getChapterIndex()
  {
    return chapterIndex;
  }
  
  public void setChapterIndex(int chapterIndex)
  {
    this.chapterIndex = chapterIndex;
  }
  
  public int getChapterCount()
  {
    return chapterCount;
  }
  
  public void setChapterCount(int chapterCount)
  {
    this.chapterCount = chapterCount;
  }
  
  public String getContentUrl()
  {
    return contentUrl;
  }
  
  public void setContentUrl(String contentUrl)
  {
    this.contentUrl = contentUrl;
  }
  
  public void setResourceUrl(String resourceUrl)
  {
    this.resourceUrl = resourceUrl;
  }
  
  public void setRightsInfo(String rightsInfo)
  {
    this.rightsInfo = rightsInfo;
  }
  
  public void setTicket(String ticket)
  {
    this.ticket = ticket;
  }
  
  public String getCatalogUrl()
  {
    return catalogUrl;
  }
  
  public void setCatalogUrl(String catalogUrl)
  {
    this.catalogUrl = catalogUrl;
  }
  
  public String getShareUrl()
  {
    return shareUrl;
  }
  
  public void setShareUrl(String shareUrl)
  {
    this.shareUrl = shareUrl;
  }
  
  public long getUpdateTimestamp()
  {
    return updateTimestamp;
  }
  
  public void setUpdateTimestamp(long updateTimestamp)
  {
    this.updateTimestamp = updateTimestamp;
  }
  
  /**
   * Swaps a null value for an empty string and stores it, so this getter never returns null and
   * the field stays non-null after the first call.
   */
  public String getFileUrl()
  {
    if (fileUrl == null) {
      fileUrl = "";
    }
    return fileUrl;
  }
  
  public void setFileUrl(String fileUrl)
  {
    this.fileUrl = fileUrl;
  }
  
  public int getReadyStatus()
  {
    return readyStatus;
  }
  
  public void setReadyStatus(int readyStatus)
  {
    this.readyStatus = readyStatus;
  }
  
  public void setPaySign(String paySign)
  {
    this.paySign = paySign;
  }
  
  public void setHasUpdate(boolean hasUpdate)
  {
    this.hasUpdate = hasUpdate;
  }
  
  public boolean isHasUpdate()
  {
    return hasUpdate;
  }
  
  public int getChapterVersion()
  {
    return chapterVersion;
  }
  
  public void setChapterVersion(int chapterVersion)
  {
    this.chapterVersion = chapterVersion;
  }
  
  public int getBookVersion()
  {
    return bookVersion;
  }
  
  public void setBookVersion(int bookVersion)
  {
    this.bookVersion = bookVersion;
  }
  
  public long getFileSize()
  {
    return fileSize;
  }
  
  public void setFileSize(long fileSize)
  {
    this.fileSize = fileSize;
  }
  
  public void setEncryptKey(String encryptKey)
  {
    this.encryptKey = encryptKey;
  }
  
  public void setChannelId(String channelId)
  {
    this.channelId = channelId;
  }
  
  public String getChannelId()
  {
    return channelId;
  }
  
  /**
   * True only when channelId equals the fixed code exactly; calling equals on the literal means a
   * null channelId returns false instead of throwing.
   */
  public boolean isSpecialChannel()
  {
    return "19200".equals(channelId);
  }
  
  /**
   * Clears and refills the existing list so references from getVouchers stay valid. With a null
   * argument, clear runs before addAll throws, leaving the list empty.
   */
  public void replaceVouchers(ArrayList<VoucherItem> vouchers)
  {
    this.vouchers.clear();
    this.vouchers.addAll(vouchers);
  }
  
  public void setChapterName(String chapterName)
  {
    this.chapterName = chapterName;
  }
  
  public void setMaxCount(int maxCount)
  {
    this.maxCount = maxCount;
  }
  
  public void setPayType(int payType)
  {
    this.payType = payType;
  }
  
  public int getPayType()
  {
    return payType;
  }
  
  public int getMaxCount()
  {
    return maxCount;
  }
  
  public int getPageSize()
  {
    return pageSize;
  }
  
  public void setVolumeCount(int count)
  {
    volumeCount = count;
  }
  
  public int getStartOffset()
  {
    return startOffset;
  }
  
  public void setStartOffset(int startOffset)
  {
    this.startOffset = startOffset;
  }
  
  public void setEndOffset(int endOffset)
  {
    this.endOffset = endOffset;
  }
  
  public int getEndOffset()
  {
    return endOffset;
  }
  
  public String getSourceName()
  {
    return sourceName;
  }
  
  public void setSourceName(String sourceName)
  {
    this.sourceName = sourceName;
  }
  
  public int getBookStatus()
  {
    return bookStatus;
  }
  
  public void setBookStatus(int bookStatus)
  {
    this.bookStatus = bookStatus;
  }
  
  public String getBookName()
  {
    return bookName;
  }
  
  public void setBookName(String bookName)
  {
    this.bookName = bookName;
  }
  
  public int getBookType()
  {
    return bookType;
  }
  
  public void setBookType(int bookType)
  {
    this.bookType = bookType;
  }
  
  public String getAuthor()
  {
    return author;
  }
  
  public void setAuthor(String author)
  {
    this.author = author;
  }
  
  public void setCoverUrl(String coverUrl)
  {
    this.coverUrl = coverUrl;
  }
  
  public String getCpName()
  {
    return cpName;
  }
  
  public void setCpName(String cpName)
  {
    this.cpName = cpName;
  }
  
  public void setPublisher(String publisher)
  {
    this.publisher = publisher;
  }
  
  public void setWordCount(int wordCount)
  {
    this.wordCount = wordCount;
  }
  
  // Keeps only the part before the first space; falls back to the raw value on failure.
  public void setUpdateTime(String updateTime)
  {
    // An input of "X Y" is stored as "X", and a value with no space is kept whole. An empty string
    // splits to a single empty element and is stored as empty.
    try
    {
      // A leading space makes the first split element empty, so " X" is stored as an empty string
      // rather than "X".
      this.updateTime = updateTime.split(" ")[0];
    }
    catch (Exception e)
    {
      e.printStackTrace();
      // Reached on a null input, where split throws; the raw value, null here, is stored after the
      // stack trace prints.
      this.updateTime = updateTime;
    }
  }
  
  public void setLastChapterName(String lastChapterName)
  {
    this.lastChapterName = lastChapterName;
  }
  
  public void setLatestChapter(String latestChapter)
  {
    this.latestChapter = latestChapter;
  }
  
  public boolean isFinished()
  {
    return finished;
  }
  
  public void setFinished(boolean finished)
  {
    this.finished = finished;
  }
  
  public void setDescription(String description)
  {
    this.description = description;
  }
  
  public int getChargeMode()
  {
    return chargeMode;
  }
  
  public void setChargeMode(int chargeMode)
  {
    this.chargeMode = chargeMode;
  }
  
  public String getChargeInfo()
  {
    return chargeInfo;
  }
  
  public void setChargeInfo(String chargeInfo)
  {
    this.chargeInfo = chargeInfo;
  }
  
  public void setDiscountInfo(String discountInfo)
  {
    this.discountInfo = discountInfo;
  }
  
  public String getDiscountInfo()
  {
    return discountInfo;
  }
  
  public int getSortOrder()
  {
    return sortOrder;
  }
  
  public void setSortOrder(int sortOrder)
  {
    this.sortOrder = sortOrder;
  }
  
  public String getBookSource()
  {
    return bookSource;
  }
  
  public void setBookSource(String bookSource)
  {
    this.bookSource = bookSource;
  }
  
  /**
   * Returns the live internal list, not a copy, so changes a caller makes show up in this object,
   * and a later replaceVouchers alters what the caller holds.
   */
  public List<VoucherItem> getVouchers()
  {
    return vouchers;
  }
  
  /**
   * Nothing in the class reads or writes these fields except their own getters and setters.
   */
  private String vipTag;
  private boolean subscribed;
  private int version;
  private long lastModified;
  private String coverPath;
  private String thumbUrl;
  private String imageUrl;
  private int retryCount;
  private int flags;
  private int sourceType;
  private String bookKey;
  
  public String getVipTag()
  {
    return vipTag;
  }
  
  public void setVipTag(String tag)
  {
    vipTag = tag;
  }
  
  public boolean isSubscribed()
  {
    return subscribed;
  }
  
  public void setSubscribed(boolean subscribed)
  {
    this.subscribed = subscribed;
  }
  
  public int getVersion()
  {
    return version;
  }
  
  public void setVersion(int version)
  {
    this.version = version;
  }
  
  public long getLastModified()
  {
    return lastModified;
  }
  
  public void setLastModified(long lastModified)
  {
    this.lastModified = lastModified;
  }
  
  public void setCoverPath(String coverPath)
  {
    this.coverPath = coverPath;
  }
  
  public String getCoverPath()
  {
    return coverPath;
  }
  
  public void setThumbUrl(String thumbUrl)
  {
    this.thumbUrl = thumbUrl;
  }
  
  public String getThumbUrl()
  {
    return thumbUrl;
  }
  
  public void setImageUrl(String imageUrl)
  {
    this.imageUrl = imageUrl;
  }
  
  public String getImageUrl()
  {
    return imageUrl;
  }
  
  public void setRetryCount(int retryCount)
  {
    this.retryCount = retryCount;
  }
  
  public int getRetryCount()
  {
    return retryCount;
  }
  
  public void setFlags(int flags)
  {
    this.flags = flags;
  }
  
  public int getFlags()
  {
    return flags;
  }
  
  public int getCurrentPage()
  {
    return currentPage;
  }
  
  public void setCurrentPage(int currentPage)
  {
    this.currentPage = currentPage;
  }
  
  /**
   * sourceId and remark are declared further down the class; field order has no effect here
   * because every field is set only through these setters.
   */
  public String getSourceId()
  {
    return sourceId;
  }
  
  public void setSourceId(String sourceId)
  {
    this.sourceId = sourceId;
  }
  
  public String getRemark()
  {
    return remark;
  }
  
  public void setRemark(String remark)
  {
    this.remark = remark;
  }
  
  public int getSourceType()
  {
    return sourceType;
  }
  
  public void setSourceType(int sourceType)
  {
    this.sourceType = sourceType;
  }
  
  public String getBookKey()
  {
    return bookKey;
  }
  
  public void setBookKey(String bookKey)
  {
    this.bookKey = bookKey;
  }
  
  public PageRecord getPageConfig()
  {
    return pageConfig;
  }
  
  public void setPageConfig(PageRecord pageConfig)
  {
    this.pageConfig = pageConfig;
  }
  
  /**
   * pageLayout has no setter in this class, so it keeps its null default unless set by other
   * means; getKapaiInfo returns the same field.
   */
  public KapaiTailInfo getPageLayout()
  {
    return pageLayout;
  }

  /**
   * Returns the same object as getPageLayout, so either name can be used by callers.
   */
  public KapaiTailInfo getKapaiInfo()
  {
    return pageLayout;
  }
  
  public boolean isLoaded()
  {
    return loaded;
  }
  
  public void setLoaded(boolean loaded)
  {
    this.loaded = loaded;
  }
  
  /**
   * Stored as given and only returned by getBatchIndex; the class does no range check.
   */
  public void setBatchIndex(int index)
  {
    batchIndex = index;
  }
  
  public int getBatchIndex()
  {
    return batchIndex;
  }
  
  public int getPriority()
  {
    return priority;
  }
  
  public void setPriority(int priority)
  {
    this.priority = priority;
  }
  
  /**
   * Declared after the methods that use them; Java allows this because fields are resolved across
   * the whole class body.
   */
  private String sourceId;
  private String remark;
  private int discountRate;
  private int remainCount;
  
  /**
   * locked is declared near the top of the class but read and written only through this getter and
   * setter.
   */
  public boolean isLocked()
  {
    return locked;
  }
  
  public void setLocked(boolean locked)
  {
    this.locked = locked;
  }
  
  public int getDiscountRate()
  {
    return discountRate;
  }
  
  public void setDiscountRate(int discountRate)
  {
    this.discountRate = discountRate;
  }
  
  public int getRemainCount()
  {
    return remainCount;
  }
  
  public void setRemainCount(int remainCount)
  {
    this.remainCount = remainCount;
  }
}
