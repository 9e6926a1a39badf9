package com.qq.reader.module.bookstore.qnative.format;

import android.app.Activity;
import android.os.Handler;

import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.db.handle.MarkDbHandler;
import com.qq.reader.common.login.LoginCallback2;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.framework.mark.LocalMark;
import com.qq.reader.framework.mark.Mark;

import org.json.JSONObject;

import java.io.File;

/**
 * The order of a whole book that a web page asks to buy: its price and discounts, as the page
 * hands them. Once the user is logged in it asks its handler (message 1217, the book's name) to
 * download the book, which tells whether it is still to be bought; the downloaded book is put on
 * the shelf when the purchase finishes.
 */
public class BookOrderTask {
    public static final int MSG_DOWNLOAD = 1217;

    private final Activity activity;
    private final Handler handler;
    private long bookId;
    private String bookName = "";
    private int price;
    private int discount = 100;
    private String discountMsg = "";
    private int lowestPrice;
    private String lowestPriceMsg = "";
    private String orderParams = "";
    private int buyType;
    private String discountText = "";
    private int maxDiscount;
    private String discountDesc = "";
    private int vipPrice;
    private String typeCode = "";
    private String downloadData;

    public BookOrderTask(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    /**
     * Reads the page's order ({ bookid, bookname, price, discount, discountMsg, lowestPrice,
     * lowestPriceMsg, orderParams, buyType, discountText, maxDiscount, discountDesc, vipPrice,
     * typeCode }); a logged-in user's download starts, else the login screen opens and the
     * login task (getLoginTask) starts it.
     */
    public void parseData(JSONObject json) {
        bookId = json.optLong("bookid");
        bookName = json.optString("bookname");
        price = json.optInt("price");
        discount = json.optInt("discount", 100);
        discountMsg = json.optString("discountMsg");
        lowestPrice = json.optInt("lowestPrice");
        lowestPriceMsg = json.optString("lowestPriceMsg");
        orderParams = json.optString("orderParams");
        buyType = json.optInt("buyType");
        discountText = json.optString("discountText");
        maxDiscount = json.optInt("maxDiscount");
        discountDesc = json.optString("discountDesc");
        vipPrice = json.optInt("vipPrice");
        typeCode = json.optString("typeCode");
        if (LoginManager.isLoggedIn()) {
            startDownload();
        } else if (activity instanceof ReaderBaseActivity) {
            ((ReaderBaseActivity) activity).startLogin();
        }
    }

    private void startDownload() {
        handler.obtainMessage(MSG_DOWNLOAD, bookName).sendToTarget();
    }

    /** run after the login that the order asked for: a login starts the download */
    public LoginCallback2 getLoginTask() {
        return new LoginCallback2() {
            @Override
            public void onLoginResult(int result) {
                if (result == 1) {
                    startDownload();
                }
            }
        };
    }

    /** once the purchase is finished, a later login has nothing more to do for it */
    public LoginCallback2 getFinishedLoginTask() {
        return null;
    }

    /** the downloaded book's file goes on the shelf */
    public void onPurchaseFinished() {
        if (downloadData == null || !new File(downloadData).isFile()) {
            return;
        }
        Mark mark = new LocalMark(bookName, downloadData, new File(downloadData).length(), 2, false);
        mark.setBookId(bookId);
        MarkDbHandler.getInstance().addMark(mark, true);
    }

    /** the book's file once downloaded */
    public void setDownloadData(String downloadData) {
        this.downloadData = downloadData;
    }

    /** a book already downloaded has nothing left to do when it is bought */
    public boolean shouldFinishOnBuy() {
        return downloadData != null && new File(downloadData).isFile();
    }

    public long getBookId() {
        return bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public int getPrice() {
        return price;
    }

    /** percent of the price to pay; 100 no discount */
    public int getDiscount() {
        return discount;
    }

    public String getDiscountMsg() {
        return discountMsg;
    }

    /** a fixed price below the discounted one; 0 none */
    public int getLowestPrice() {
        return lowestPrice;
    }

    public String getLowestPriceMsg() {
        return lowestPriceMsg;
    }

    public String getOrderParams() {
        return orderParams;
    }

    /** a special order is bought with buy type 4 */
    public boolean isSpecialBuyType() {
        return buyType == 4;
    }

    public String getDiscountText() {
        return discountText;
    }

    public int getMaxDiscount() {
        return maxDiscount;
    }

    public String getDiscountDesc() {
        return discountDesc;
    }

    public int getVipPrice() {
        return vipPrice;
    }

    public String getTypeCode() {
        return typeCode;
    }
}
