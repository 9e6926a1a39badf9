/*
 * Carries the outcome of one cloud progress action: a result code, a status, a chapter id, a time
 * and, when the full constructor is used, a book id, an offset, a flag and a book name.
 * CloudMarkSync reads code and status to pick its path and treats offset as a position and flag as
 * a chapter index. The record also holds bookmarks in an internal list that is always replaced as
 * a whole.
 */
package com.qq.reader.cservice.cloud;

import java.util.ArrayList;
import java.util.List;

public class CloudMarkRecord
{
  int code;
  long chapterId;
  long bookId;
  long time;
  int status;
  long offset;
  int flag;
  String bookName;
  private String actionType = "";
  private String tagOne;
  private String tagTwo;
  private int level;
  private int weight;
  private String tagThree;
  private int grade;
  private int mode;
  private String summary = "";
  String text = "";
  private String tagFour;
  private int rank = 0;
  private int sortIndex = 0;

  /**
   * Starts empty rather than null, so getFirstBookmark returns null until a bookmark is set.
   */
  private ArrayList<CloudBookmark> bookmarks = new ArrayList<>();


  /**
   * Status-only form: book id, offset and flag stay 0 and the book name stays null.
   */
  public CloudMarkRecord(int code, long nCloudChapterId, int status, long time)
  {
    this.code = code;
    this.chapterId = nCloudChapterId;
    this.status = status;
    this.time = time;
  }

  /**
   * Full form used for progress replies; the offset is read as a position and the flag as a
   * chapter index when CloudMarkSync rebuilds a bookmark from it.
   */
  public CloudMarkRecord(int code, long nCloudChapterId, int status, long bookId, long offset, int flag, long time, String bookName)
  {
    this.code = code;
    this.chapterId = nCloudChapterId;
    this.status = status;
    this.bookId = bookId;
    this.offset = offset;
    this.flag = flag;
    this.time = time;
    this.bookName = bookName;
  }

  public void setText(String text1)
  {
    this.text = text1;
  }

  public String getText()
  {
    return this.text;
  }

  /**
   * The method of the action this record answers ("batdel", "add" ...).
   */
  public String getActionType()
  {
    return this.actionType;
  }

  public void setActionType(String actionType)
  {
    this.actionType = actionType;
  }

  public int getCode()
  {
    return this.code;
  }

  public void setBookId(long bookId1)
  {
    this.bookId = bookId1;
  }

  public long getBookId()
  {
    return this.bookId;
  }

  public long getTime()
  {
    return this.time;
  }

  public int getStatus()
  {
    return this.status;
  }

  public int getFlag()
  {
    return this.flag;
  }

  public long getOffset()
  {
    return this.offset;
  }

  public void setTagOne(String tagOne1)
  {
    this.tagOne = tagOne1;
  }

  public void setTagTwo(String tagTwo1)
  {
    this.tagTwo = tagTwo1;
  }

  public void setTagThree(String tagThree1)
  {
    this.tagThree = tagThree1;
  }

  public void setTagFour(String tagFour1)
  {
    this.tagFour = tagFour1;
  }

  public String getBookName()
  {
    return this.bookName;
  }


  public String getSummary()
  {
    return this.summary;
  }

  public void setSummary(String summary1)
  {
    this.summary = summary1;
  }


  public void setWeight(int weight1)
  {
    this.weight = weight1;
  }

  public void setSortIndex(int sortIndex1)
  {
    this.sortIndex = sortIndex1;
  }

  public void setLevel(int level1)
  {
    this.level = level1;
  }

  public void setGrade(int grade1)
  {
    this.grade = grade1;
  }

  public void setRank(int rank1)
  {
    this.rank = rank1;
  }

  public void setMode(int mode1)
  {
    this.mode = mode1;
  }

  public int getMode()
  {
    return this.mode;
  }

  /**
   * Returns the first bookmark, or null when the list is null or empty.
   */
  public CloudBookmark getFirstBookmark()
  {
    return (this.bookmarks == null) || (this.bookmarks.size() <= 0) ? null : this.bookmarks.get(0);
  }

  /**
   * Replaces any existing bookmarks so the list holds exactly this one entry.
   */
  public void setBookmark(CloudBookmark cloudBookmark)
  {
    if (this.bookmarks == null)
      this.bookmarks = new ArrayList();
    else {
      this.bookmarks.clear();
    }
    this.bookmarks.add(cloudBookmark);
  }

  /**
   * Returns the record's own list, so a caller's changes alter the record.
   */
  public List<CloudBookmark> getBookmarks()
  {
    return this.bookmarks;
  }

  /**
   * Clears the current entries and then copies every element of the argument in; a null argument
   * makes addAll throw NullPointerException.
   */
  public void setBookmarks(List<CloudBookmark> bookmarks2)
  {
    if (this.bookmarks == null)
      this.bookmarks = new ArrayList();
    else {
      this.bookmarks.clear();
    }
    this.bookmarks.addAll(bookmarks2);
  }
}
