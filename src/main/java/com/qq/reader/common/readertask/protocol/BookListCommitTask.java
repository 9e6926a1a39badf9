/*
 * Sends a book list's name, intro and books to the book-store commit URL as a POST, and returns
 * the result through the callback. The constructor can add server duplicate-check parameters to
 * the URL. getRequestContent reads the stored BookList when the request is sent, so changes made
 * before sending are included. Success and final failure are both reported to RDM with the run
 * time.
 */
package com.qq.reader.common.readertask.protocol;

import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig3;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolJSONTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.module.booklist.common.BookList;
import com.qq.reader.module.booklist.common.BookListBook;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 更新书单任务
 * 
 */
public class BookListCommitTask extends ReaderProtocolJSONTask
{
    /**
     * Read only by getRequestContent, so it must not be null when the task runs.
     */
    private BookList mBookList;

    /**
     * 
     * @param bookList 书单
     * @param updateBids 更新的书籍id列表
     * @param insertBids 增加的书籍id列表
     * @param readerTaskCallback
     * @param serverCheck 是否需要服务器排重检查
     */
    public BookListCommitTask(BookList bookList, List<Long> updateBids, List<Long> insertBids, ReaderTaskCallback readerTaskCallback, boolean serverCheck)
    {
        super(readerTaskCallback);
        mBookList = bookList;
        StringBuilder paramsStr = new StringBuilder();
        // The query string is built only when a server duplicate check is asked for; otherwise the
        // URL is the bare commit URL.
        if(serverCheck){
            paramsStr.append("?updateFlag=1");
            // Null or empty lists add no parameter, so a check with no ids sends only
            // "?updateFlag=1".
            if(updateBids != null && updateBids.size() >0){
                paramsStr.append("&updateBids=");
                paramsStr.append(updateBids.get(0));
                // Ids are joined by commas with no trailing comma; for example, update ids [5,7]
                // and insert ids [9] give "?updateFlag=1&updateBids=5,7&insertBids=9".
                for(int i = 1; i < updateBids.size();i++){
                    paramsStr.append(',');
                    paramsStr.append(updateBids.get(i));
                }
            }
            if(insertBids != null && insertBids.size() >0){
                paramsStr.append("&insertBids=");
                paramsStr.append(insertBids.get(0));
                for(int i = 1; i < insertBids.size();i++){
                    paramsStr.append(',');
                    paramsStr.append(insertBids.get(i));
                }
            }
        }
        mUrl = AppConfig3.BookStoreUrls.commitUrl+paramsStr.toString();
        setFailedType(1);
    }

    @Override
    protected String getRequestContent()
    {
        // Despite its name, this variable holds the top-level JSON object.
        JSONObject array = new JSONObject();
        try
        {
            array.put("bsid", mBookList.getBookListId());
            array.put("bsName", mBookList.getTitle());
            array.put("bsIntro", mBookList.getDesc());
            JSONArray bookarray = new JSONArray();
            // Each book becomes an object of bid, type and recommendation reason, and the list
            // order is kept.
            for (BookListBook book : mBookList.getBooks())
            {
                JSONObject obj = new JSONObject();
                obj.put("bid", book.getBookId());
                obj.put("bookType", book.getBookType());
                obj.put("intro", book.getRecommendReason());
                bookarray.put(obj);
            }
            array.put("books", bookarray);
        } catch (Exception e)
        {
            // Any failure, a null book list included, is printed, and the JSON built so far is
            // still sent.
            e.printStackTrace();
        }
        return array.toString();
    }
    
    @Override
    public String getRequestMethod()
    {
        return "POST";
    }
    
    @Override
    protected void reportSuccessToRDM(boolean self)
    {
        // Calls the base report first, then adds the commit event.
        super.reportSuccessToRDM(self);
        RDM.onUserAction("event_commit_book_list", true, getTaskExecTime(), 0,
                null, ReaderApplication.getApplicationImp());
    }

    @Override
    protected void reportFinallyErrorToRDM(boolean self, Exception e)
    {
        super.reportFinallyErrorToRDM(self, e);
        // The map is sent empty when there is no exception.
        Map<String,String> info = new HashMap<String,String>();
        if(e != null){
            // Puts the exception's text and its message together in one entry.
            info.put("Exception", e.toString()+"||"+e.getMessage());
        }
        RDM.onUserAction("event_commit_book_list", false, getTaskExecTime(), 0,
                info, true, false, ReaderApplication.getApplicationImp());
    }
}
