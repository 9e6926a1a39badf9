/*
 * Scans a local text file on a background thread for chapter heading lines and keeps each one as a
 * LocalMark in a static list. The first 200 bytes of each line feed a byte state machine for the
 * file's encoding; only lines that complete its sequence are decoded and judged by
 * isDelimitedMatch. Found marks go to the listener as event 301. At the end the list is saved
 * through MarkDbHandler and 300 is sent, or 302 is sent when the scan was cancelled or failed.
 * getInstance must run before reset, which clears the list getInstance creates.
 */
package com.qq.reader.module.bookchapter;

import com.qq.reader.common.db.handle.MarkDbHandler;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.framework.mark.LocalMark;
import com.qq.reader.framework.mark.Mark;
import com.qq.reader.readengine.codec.TextDecoder;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 本地 txt 书籍的章节扫描
 */
public class LocalMarkManager {

  private static Pattern pattern = null;
  private static ArrayList<Mark> marks = null;

  // whether the first match of the pattern is bounded by the line ends or by spaces/tabs
  public static boolean isDelimitedMatch(String content) {
    // Only the first match is judged; its neighbors must be a line edge, a space or a tab.
    // Example: "第3章 开始" matches from 0 to 3 with a space after it, so true; "见第3章内容" has 见 before
    // the match, so false.
    boolean result = false;
    if (pattern == null) {
      // 第十二章、第3节 or Chapter 12, after a byte order mark or full-width indent, before the \r of a CRLF line
      // (or a UTF-16BE line's odd last byte, the 00 of its \n)
      pattern = Pattern.compile("[\\uFEFF\\u3000]*(第[0-9０-９〇零一二两三四五六七八九十百千万]+[章节回卷集部篇]"
          + "|[Cc][Hh][Aa][Pp][Tt][Ee][Rr] *[0-9]+)[\\r\\uFFFD]*");
    }
    Matcher matcher = pattern.matcher(content);
    if (matcher.find()) {
      int start = matcher.start();
      int end = matcher.end();
      int length = content.length();
      if ((start == 0) && end == length) {
        // the match covers the whole line
        result = true;
      } else if ((start == 0) && (end < length)) {
        // the match starts the line
        char endChar = content.charAt(end);
        result = (endChar == ' ' || endChar == '\t');
      }else if (end == length && start > 0 && start - 1 >= 0) {
        // the match ends the line
        char preChar = content.charAt(start-1);
        result = (preChar == ' ' || preChar == '\t');
      } else if (end < length && start - 1 >= 0) {
        // the match lies inside the line
        char preChar = content.charAt(start - 1);
        char endChar = content.charAt(end);
        result = (endChar == ' ' || endChar == '\t') && 
                 (preChar == ' ' || preChar == '\t');
      }
    }
    return result;
  }

  private final int lineBufferSize = 200;

  // the bytes of 第 in each encoding the scan takes, as signed bytes: UTF-8, UTF-16LE, UTF-16BE, GBK
  private int[][] transitions = {
      {-25, -84, -84},
      {44, 123},
      {123, 44},
      {-75, -38}};

  private int state = 0;

  private String filePath;

  private String bookName;

  private int encoding;

  private volatile boolean running = false;

  public boolean isRunning() {
    return running;
  }

  // 定义状态转换
  private void advanceState(byte chr, int index) {
    // A matching byte advances one step and a mismatch backs off one step, not to 0. At the row's
    // full length neither branch applies, so a completed line stays complete until the newline
    // resets state. With a two-byte row: the right first byte gives 1, a wrong byte then gives 0,
    // and both bytes in order give 2.
    if ((state < transitions[index].length) && (transitions[index][state] == chr)) {
      state += 1;
    } else if (state < transitions[index].length && state > 0) {
      state -= 1;
    }
  }

  private volatile boolean cancelled = false;

  private long charCount = 0;

  private long fileLength = 0;

  private static LocalMarkManager instance;

  public static synchronized LocalMarkManager getInstance() {
    if (instance == null) {
      instance = new LocalMarkManager();
      marks = new ArrayList<Mark>();
    }
    return instance;
  }

  public static void reset() {
    instance = null;
    marks.clear();
  }

  private LocalMarkManager() {
  }

  public interface MarkCallback {
    // event：300 扫描完毕，301 新的书签，302 扫描被打断，303 扫描进行中（新设置的监听器首次通知）
    void onMarkEvent(int event, Mark mark);
  }

  private MarkCallback listener;
  private MarkCallback secondaryListener;
  volatile private boolean notifyPending = false;

  /**
   * During a scan the arguments are ignored and the call only sends 303 to a listener set since
   * the last notification. Otherwise it resets progress and cancellation and starts a new
   * ParseThread.
   */
  public synchronized void start2(int encoding, String filePath,
      String bookName, boolean cancelled) {
    if (running == true) {
      try {
        if (listener != null && notifyPending) {
          notifyPending = false;
          listener.onMarkEvent(303, null);
        }
      } catch (Exception e) {}
      return;
    }

    running = true;

    charCount = 0;
    fileLength = 0;

    this.encoding = encoding;
    this.filePath = filePath;
    this.bookName = bookName;

    this.cancelled = false;
    new ParseThread().start();
  }

  public void setCancelled(boolean b) {
    this.cancelled = b;
  }

  private class ParseThread extends Thread {
    @Override
    public void run() {
      int stateType = 0;
      // Picks the transitions row from the encoding code; codes not listed use row 0.
      switch (encoding) {
      case 1:
        stateType = 1;
        break;
      case 2:
      case 12:
      case 14:
        stateType = 3;
        break;
      case 8:
        stateType = 2;
        break;
      case 4:
      case 10:
      default:
        stateType = 0;
        break;
      }

      if (marks.size() != 0)
        marks.clear();

      RandomAccessFile file = null;
      long offset = 0;
      long begin = 0;
      int length = 0;
      long buffer_v = 153600;// 150KB缓存
      byte[] buf_v = null;
      byte[] line = new byte[lineBufferSize];
      try {
        file = new RandomAccessFile(filePath, "r");
        fileLength = file.length();

        int buf_size = Math.min((int) file.length(), (int) buffer_v);
        buf_v = new byte[buf_size];

        outer:
        while (offset < file.length()) {
          buf_size = (int) Math.min(buf_v.length, file.length() - offset);
          file.read(buf_v, 0, buf_size);
          offset += buf_size;
          for (int i = 0; i < buf_size; ++i) {
            // Checked before every byte, so setCancelled(true) stops the scan within one byte and
            // ends in 302 without saving.
            if (cancelled)
              break outer;
            if (buf_v[i] == '\n') {
              // Lines of at most one byte, or of 200 bytes or more, are skipped, since longer
              // lines were stored only in part.
              if (length < line.length && length > 1) {
                // 如果找到了一个完整的状态序列
                if (state == transitions[stateType].length) {
                  byte[] content = new byte[length];
                  System.arraycopy(line, 0, content, 0, content.length);
                  String textStr = TextDecoder.decode(content, encoding);
                  if (isDelimitedMatch(textStr)) {
                    Mark mark = new LocalMark(bookName,
                        filePath, fileLength, 2, false);
                    String txtStr = textStr.replaceAll("[\\uFEFF\\u3000\\uFFFD]", "");
                    mark.setStartPoint(begin).
                                setEncoding(encoding).
                                setDescriptionStr(DisplayUtils.formatDescription(txtStr, true));
                    // A listener that throws here stops the scan without cancelling it, so the
                    // marks found earlier are still saved and reported with 300; this mark is not
                    // added.
                    try {
                      if (listener != null) {
                        if (notifyPending) {
                          notifyPending = false;
                          listener.onMarkEvent(303, null);
                        }
                        listener.onMarkEvent(301, mark);
                      }
                    } catch (Exception e) {
                      break outer;
                    }

                    marks.add(mark);
                  }
                }
              }
              state = 0;
              length = 0;
              // For row 1 the byte after each newline is skipped as the rest of a two-byte
              // newline, and is still counted.
              if (stateType == 1) {
                i++;
                charCount++;
              }
              // begin becomes the byte offset of the next line's first byte, used as the mark's
              // start point. Example: in "ab\ncd" the newline is at 2 and charCount is 2 here, so
              // begin is 3; with the skip above, a newline at k gives k+2.
              begin = charCount + 1;
            } else {
              if (length < line.length) {
                advanceState(buf_v[i], stateType);
                line[length] = buf_v[i];
              }
              length++;
            }
            // Counts bytes, not characters; getProgress divides it by the file length.
            charCount++;
          }
        }

      } catch (Exception e) {
        e.printStackTrace();
        // a file that cannot be opened or read ends the scan as interrupted: its part of the list is neither
        // saved nor reported complete
        cancelled = true;
      } finally {
        if (file != null) {
          try {
            file.close();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
          if (cancelled) {
            try {
              if (listener != null) {
                notifyPending = false;
                listener.onMarkEvent(302, null);
              }
            } catch (Exception e) {
              running = false;
              return;
            }
          }else{
            // A complete scan that found no heading stores one mark at offset 0 with an empty
            // description, so the list saved below is never empty.
            if(marks.size() == 0){
              Mark mark = new LocalMark(bookName, filePath,
                      fileLength, 2, false);
              mark.setStartPoint(0).
                           setEncoding(encoding).
                           setDescriptionStr(DisplayUtils.formatDescription("", false));
              try {
                if (listener != null) {
                  notifyPending = false;
                  listener.onMarkEvent(301, mark);
                }
              } catch (Exception e) {
                running = false;
                return;
              }
              marks.add(mark);
            }
            //扫描完，更新到数据库
            MarkDbHandler.getInstance().saveMarks(filePath, toMarkArray(), true);

            try {
              if (listener != null) {
                notifyPending = false;
                listener.onMarkEvent(300, null);
              }
              // The secondary listener hears only the completion event.
              if(secondaryListener != null){
                secondaryListener.onMarkEvent(300, null);
              }
            } catch (Exception e) {
              running = false;
              return;
            }
          }
        // The early returns above also clear running, so a throwing listener still lets start2
        // begin a new scan.
        running = false;
      }
    }
  }

  /**
   * Returns the live static list that the scan thread clears and appends to.
   */
  public List<Mark> getMarks() {
    return marks;
  }

  /**
   * Gives null rather than an empty array when no marks are held.
   */
  public Mark[] toMarkArray() {
    Mark[] marksArray = null;
    if (marks.size() > 0) {
      marksArray = new Mark[marks.size()];
      marks.toArray(marksArray);
    }
    return marksArray;
  }

  /**
   * Fills the list only while it is empty, so marks already held are never overwritten.
   */
  public void restoreMarks(Mark[] marksArray) {
    if ((marksArray != null) && (marksArray.length > 0)
        && (marks.size() == 0)) {
      for (Mark mark : marksArray) {
        marks.add(mark);
      }
    }
  }

  /**
   * Lies between 0 and 1 during a scan; while fileLength is still 0, as just after start2, the
   * result is NaN.
   */
  public double getProgress() {
    return ((double) charCount / (double) fileLength);
  }

  /**
   * Sets notifyPending so that this listener's next 301, or a start2 call during a scan, is
   * preceded by 303; the 300 and 302 paths clear it without sending 303.
   */
  synchronized public void setListener(MarkCallback listener) {
    notifyPending = true;
    this.listener = listener;
  }

  synchronized public void setSecondaryListener(MarkCallback listener) {
    this.secondaryListener = listener;
  }

  synchronized public void clearSecondaryListener(){
    this.secondaryListener = null;
  }
}
