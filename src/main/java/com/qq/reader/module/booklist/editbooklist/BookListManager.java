/*
 * Submits book lists to the server through one shared instance, and keeps an unsent list as a
 * single JSON draft file under the app root directory. submitBookList saves the draft, then
 * commits at once if the list already has an id, or first runs a task that reads a new id from the
 * uuid field and then commits with it. commitBookList runs the commit task, and onCommitFinished
 * sets the list state from the result code: it deletes the draft on success and resaves it when a
 * new list fails. Outcomes reach an optional callback and/or a local broadcast with the action
 * bookListCommitResult.
 */
package com.qq.reader.module.booklist.editbooklist;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.config.AppConfig;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.common.readertask.protocol.BookListCommitTask;
import com.qq.reader.common.readertask.protocol.BookListGetBookListIdTask;
import com.qq.reader.module.booklist.common.BookList;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BookListManager {

  private static BookListManager instance;

  /**
   * Lazily creates the instance on first call. The method is synchronized and the block inside
   * re-checks under the class lock.
   */
  public static synchronized BookListManager getInstance() {
    if (instance == null) {
      synchronized (BookListManager.class) {
        if (instance == null) {
          instance = new BookListManager();
        }
      }
    }
    return instance;
  }

  public void submitBookList(final BookList bookList) {
    saveDraft(bookList);
    // A positive id commits straight away. Zero or less means an id must first be obtained.
    if (bookList.getBookListId() > 0) {
      commitBookList(bookList, null, null, null, false);
    } else {
      BookListGetBookListIdTask tast = new BookListGetBookListIdTask(new ReaderTaskCallback() {
        @Override
        public void onConnectionRecieveData(ReaderProtocolTask readerTask, String result, long rspDataSizeByte) {
          try {
            JSONObject json = new JSONObject(result);
            // A missing uuid defaults to -1 and is handled as a failure below.
            long bookListId = json.optLong("uuid", -1);
            int errorCode = json.optInt("retCode", -1);
            String errorMsg = json.optString("retMsg");

            // On failure the list gets state 101, the draft is resaved, and a broadcast carries
            // the server's retCode and retMsg with isEdit false.
            if (bookListId < 0) {
              bookList.setBookListState(101);
              saveDraft(bookList);
              broadcastCommitResult(bookList, errorCode, errorMsg, false);
            } else {
              bookList.setBookListId(bookListId);
              commitBookList(bookList, null, null, null, false);
            }
          } catch (JSONException e) {
            e.printStackTrace();
            // A response that cannot be parsed takes the same path as a network error.
            onConnectionError(readerTask, e);
          }
        }

        @Override
        public void onConnectionError(ReaderProtocolTask readerTask, Exception exception) {
          bookList.setBookListState(101);
          saveDraft(bookList);
          broadcastCommitResult(bookList, -1,
                  ReaderApplication.getApplicationImp().getResources().getString(R.string.net_not_available), false);
        }
      });
      TaskScheduler.getInstance().addTask(tast);
    }
  }

  /**
   * The edit path skips the draft save and the id fetch. It passes the added and deleted ids with
   * isEdit true.
   */
  public void submitBookListChanges(final BookList bookList, List<Long> addedBookIds,
                                    List<Long> deletedBookIds, BookListCommitCallback callback) {
    commitBookList(bookList, addedBookIds, deletedBookIds, callback, true);
  }

  private void commitBookList(final BookList bookList, List<Long> addedBookIds,
                              List<Long> deletedBookIds, final BookListCommitCallback callback,
                              final boolean isEdit) {
    BookListCommitTask tast = new BookListCommitTask(bookList, addedBookIds, deletedBookIds, new ReaderTaskCallback() {
      @Override
      public void onConnectionRecieveData(ReaderProtocolTask readerTask, String result, long rspDataSizeByte) {
        try {
          JSONObject json = new JSONObject(result);
          int errorCode = json.optInt("retCode", -1);
          String errorMsg = json.optString("retMsg");

          // The state is updated before the callback or broadcast runs, so they see the new state.
          onCommitFinished(bookList, errorCode, isEdit);
          // With a callback, the callback gets every result but the broadcast is sent only on
          // success. Without one, every result is broadcast.
          if (callback != null) {
            callback.onCommitResult(errorCode, errorMsg);
            if (errorCode == 0) {
              broadcastCommitResult(bookList, 0, errorMsg, isEdit);
            }
          } else {
            broadcastCommitResult(bookList, errorCode, errorMsg, isEdit);
          }
        } catch (JSONException e) {
          e.printStackTrace();
          onConnectionError(readerTask, e);
        }
      }

      @Override
      public void onConnectionError(ReaderProtocolTask readerTask, Exception exception) {
        // With a callback, a network failure neither changes the list state nor sends a broadcast.
        if (callback != null) {
          callback.onConnectionFailed();
        } else {
          onCommitFinished(bookList, -1, isEdit);
          broadcastCommitResult(bookList, -1,
                  ReaderApplication.getApplicationImp().getResources().getString(R.string.net_not_available), isEdit);
        }

      }
    }, isEdit);
    TaskScheduler.getInstance().addTask(tast);
  }

  /**
   * Result 0 sets state 2 for a new list or 3 for an edit and deletes the draft. Any other result
   * gives a new list state 101 and saves it as a draft, while an edited list is left unchanged.
   */
  private void onCommitFinished(BookList bookList, int result, boolean isEdit) {
    if (result == 0) {
      if (!isEdit) {
        bookList.setBookListState(2);
      } else {
        bookList.setBookListState(3);
      }
      deleteDraft();
    } else {
      if (!isEdit) {
        bookList.setBookListState(101);
        saveDraft(bookList);
      }
    }
  }

  /**
   * Returns null when the draft file is missing or cannot be read or parsed. The reader is closed
   * in every case.
   */
  public BookList loadDraft() {
    Gson gson = new Gson();
    BufferedReader input = null;
    try {
      input = new BufferedReader(new FileReader(AppConfig.rootDir + "/bookList.draft"));
      BookList result = gson.fromJson(input, new TypeToken<BookList>() {
      }.getType());
      return result;
    } catch (FileNotFoundException e) {
      e.printStackTrace();
      return null;
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    } finally {
      if (input != null) {
        try {
          input.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }

  public BookList saveDraft(BookList bookList) {
    if (bookList == null) {
      return null;
    }
    // The edit time is stamped before the emptiness check, so the caller's object is updated even
    // when nothing is written.
    bookList.setLastEditTime(System.currentTimeMillis());
    // an empty book list is not kept as a draft
    if (TextUtils.isEmpty(bookList.getDesc())
            && TextUtils.isEmpty(bookList.getTitle())
            && (bookList.getBooks() == null || bookList.getBooks().size() == 0)) {
      // Because an empty list also removes any earlier draft, a cleared form does not leave a
      // stale draft behind.
      deleteDraft();
      return null;
    }
    Gson gson = new Gson();
    File file = new File(AppConfig.rootDir + "/bookList.draft");
    // Any existing draft is removed before writing, so the file holds only the latest list.
    if (file.exists()) {
      file.delete();
    }
    FileWriter fw = null;
    try {
      try {
        fw = new FileWriter(file);
        gson.toJson(bookList, fw);
      } catch (IOException e) {
        e.printStackTrace();
      }
    } finally {
      if (fw != null) {
        try {
          fw.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    // Returns the same list object it was given, after the write attempt.
    return bookList;
  }


  public void deleteDraft() {
    File file = new File(AppConfig.rootDir + "/bookList.draft");
    if (file.exists()) {
      file.delete();
    }
  }

  /**
   * Sent through LocalBroadcastManager, so only receivers registered in this app process with the
   * bookListCommitResult action get it.
   */
  private void broadcastCommitResult(BookList bookList, int result, String msg, boolean isEdit) {
    Intent intent = new Intent();
    intent.putExtra("bookList", bookList);
    intent.putExtra("bookListCommitResult", result);
    intent.putExtra("bookListCommitResultMsg", msg);
    intent.putExtra("isEditBookListCommitResultMsg", isEdit);
    intent.setAction("bookListCommitResult");
    LocalBroadcastManager.getInstance(ReaderApplication.getApplicationImp()).sendBroadcast(intent);
  }

  public interface BookListCommitCallback {
    void onConnectionFailed();

    void onCommitResult(int result, String msg);
  }
}
