/*
 * Shows the membership block of the end page: a title that reflects the reader's membership, a
 * join button with the monthly price, and three recommended books. onDataReceived parses the raw
 * end-page JSON into fields. onComplete turns those fields into text, covers and click listeners,
 * so it must follow onDataReceived. The join button goes through openMonthlyAction, which requires
 * login first. Each book card goes through showBuyDialog, which lets the reader activity's buy
 * dialog take the jump or opens the monthly feed at once.
 */
package com.qq.reader.module.readpage.business.endpage.view;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.ReaderPageActivity;
import com.qq.reader.common.config.ConfigCallbacks;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.login.LoginCallback2;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.ColorUtils;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.liveshow.utils.DensityUtil;
import com.qq.reader.module.readpage.ReaderThemeView;
import com.qq.reader.module.readpage.business.endpage.contract.EndPageContract.EndPageCallback;
import com.qq.reader.readengine.model.IBook;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.statistics.hook.view.HookRelativeLayout;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReadMonthLayout extends HookRelativeLayout implements View.OnClickListener,EndPageCallback,ReaderThemeView {
    private IBook book;
    /**
     * Read by onDataReceived from the JSON keys isVip, viptype, openmonth and prefer. Missing keys
     * give false or 0.
     */
    boolean isVip;
    int vipType;
    int openMonth;
    int prefer;
    /**
     * Ids of the three recommended books, and 0 when an entry has no bid. The title and cover
     * fields below follow the same 1-2-3 order.
     */
    long bookId1;
    long bookId2;
    long bookId3;
    TextView vipTitleView;
    RelativeLayout openUpLayout;
    TextView feeTextView;
    TextView oneMonthTextView;
    TextView descTextView;
    LinearLayout booksContainer;
    RelativeLayout booksLayout;
    LinearLayout book1Layout;
    LinearLayout book2Layout;
    LinearLayout book3Layout;
    ImageView book1Cover;
    ImageView book2Cover;
    ImageView book3Cover;
    TextView book1Title;
    TextView book2Title;
    TextView book3Title;

    String bookTitle1;
    String bookTitle2;
    String bookTitle3;

    String coverUrl1;
    String coverUrl2;
    String coverUrl3;

    /**
     * Null unless the context is a ReaderPageActivity. The login, buy dialog, image loading and
     * navigation paths all go through it.
     */
    private ReaderPageActivity activity;
    private Context context;
    private Handler handler;
    private Typeface typeface;

    public ReadMonthLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        if(context instanceof ReaderPageActivity)
        {
            this.activity = (ReaderPageActivity)context;
        }

        // Bound to the context's main looper, so posted follow-ups run on the UI thread.
        handler = new Handler(context.getMainLooper());
        // Applied to the title in onComplete only when it is non-null.
        typeface = DisplayUtils.getTypeface("99", true);
        initViews();
    }

    private void initViews() {
        // Inflates with this view as the parent, so the lookups below search its own children.
        LayoutInflater.from(context).inflate(R.layout.reader_endpage_month,this);
        vipTitleView = (TextView) findViewById(R.id.tv_vip_monthly);
        booksContainer = (LinearLayout)findViewById(R.id.ll_container_monthly);
        openUpLayout = (RelativeLayout) findViewById(R.id.rl_openup_monthly);
        feeTextView = (TextView) findViewById(R.id.tv_fee_monthly);
        oneMonthTextView = (TextView) findViewById(R.id.tv_onemonth_monthly);
        descTextView = (TextView) findViewById(R.id.tv_desc_monthly);
        booksLayout = (RelativeLayout) findViewById(R.id.rl_books_monthly);
        book1Layout = (LinearLayout) findViewById(R.id.ll_books1_monthly);
        book2Layout = (LinearLayout) findViewById(R.id.ll_books2_monthly);
        book3Layout = (LinearLayout) findViewById(R.id.ll_books3_monthly);

        book1Cover = (ImageView) findViewById(R.id.iv_book1_monthly);
        book2Cover = (ImageView) findViewById(R.id.iv_book2_monthly);
        book3Cover = (ImageView) findViewById(R.id.iv_book3_monthly);

        book1Title = (TextView) findViewById(R.id.tv_book1_montyly);
        book2Title = (TextView) findViewById(R.id.tv_book2_montyly);
        book3Title = (TextView) findViewById(R.id.tv_book3_montyly);
    }

    @Override
    public void onDataReceived(final String data, IBook ibook) {
        // The book is stored before parsing, so the buy dialog has a name even if the JSON fails
        // to parse.
        book = ibook;
        try {
            JSONObject jsonObject = new JSONObject(data);
            isVip = jsonObject.optBoolean("isVip");
            vipType = jsonObject.optInt("viptype");
            openMonth = jsonObject.optInt("openmonth");
            prefer = jsonObject.optInt("prefer");
            JSONArray bookArray = jsonObject.optJSONArray("monthbook");
            // Books are read only when the array has exactly three entries. Otherwise the book
            // fields keep values from an earlier call, or 0 and null at first. A null entry skips
            // just that slot.
            if(bookArray != null && bookArray.length() == 3)
            {
                JSONObject book1 = bookArray.optJSONObject(0);
                JSONObject book2 = bookArray.optJSONObject(1);
                JSONObject book3 = bookArray.optJSONObject(2);
                if(book1 != null)
                {
                    bookId1 = book1.optLong("bid");
                    // The cover URL is derived from the book id, not read from the JSON.
                    coverUrl1 = DisplayUtils.getCoverUrl(bookId1);
                    bookTitle1 = book1.optString("title");
                }

                if(book2 != null)
                {
                    bookId2 = book2.optLong("bid");
                    coverUrl2 = DisplayUtils.getCoverUrl(bookId2);
                    bookTitle2 = book2.optString("title");
                }

                if(book3 != null)
                {
                    bookId3 = book3.optLong("bid");
                    coverUrl3 = DisplayUtils.getCoverUrl(bookId3);
                    bookTitle3 = book3.optString("title");
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onComplete() {
        //这里设置会员状态
        if(LoginManager.isLoggedIn() && isVip)
        {
            openUpLayout.setVisibility(GONE);
            if(vipType == 1)
            {
                vipTitleView.setText("你是会员，会员书在线免费读");
            }else if(vipType == 2 || vipType ==3)
            {
                vipTitleView.setText("你是年费会员，会员书在线免费读");
            }

        }else
        {
            openUpLayout.setVisibility(VISIBLE);
            vipTitleView.setText("会员邀请函");
        }

        if(typeface != null)
        {
            vipTitleView.setTypeface(typeface);
        }
        // The price is the raw openmonth integer; for example, 12 gives "￥ 12".
        feeTextView.setText("￥ " + openMonth);

        // Empty cover URLs and titles are skipped, so the views keep whatever they showed before.
        if(!TextUtils.isEmpty(coverUrl1))
        {
            ImageLoader.getInstance(activity).displayImage(coverUrl1,book1Cover,ImageOptionsProvider.getInstance().getImageLoadingOptions());
        }
        if(!TextUtils.isEmpty(coverUrl2))
        {
            ImageLoader.getInstance(activity).displayImage(coverUrl2,book2Cover,ImageOptionsProvider.getInstance().getImageLoadingOptions());
        }
        if(!TextUtils.isEmpty(coverUrl3))
        {
            ImageLoader.getInstance(activity).displayImage(coverUrl3,book3Cover,ImageOptionsProvider.getInstance().getImageLoadingOptions());
        }
        if(!TextUtils.isEmpty(bookTitle1))
        {
            book1Title.setText(bookTitle1);
        }
        if(!TextUtils.isEmpty(bookTitle2))
        {
            book2Title.setText(bookTitle2);
        }
        if(!TextUtils.isEmpty(bookTitle3))
        {
            book3Title.setText(bookTitle3);
        }

        // Listeners are attached only here, so clicks do nothing until the first onComplete.
        openUpLayout.setOnClickListener(this);
        book1Layout.setOnClickListener(this);
        book2Layout.setOnClickListener(this);
        book3Layout.setOnClickListener(this);
    }

    @Override
    public void setLoading(boolean loading) {

    }

    @Override
    public void setError(boolean error) {

    }

    @Override
    public void onClick(View v) {
        // The join button goes through login. All three book cards call showBuyDialog(2) and send
        // the same stat event, differing only in the bid sent.
        switch (v.getId()) {
            case R.id.rl_openup_monthly:
                openMonthlyAction(1);
                RDM.stat("event_Z588", new HashMap<String, String>(), ReaderApplication.getApplicationImp());
                break;
            case R.id.ll_books2_monthly:
                showBuyDialog(2);
                Map<String, String> paramBook2 = new HashMap<>();
                paramBook2.put("origin", "0");
                paramBook2.put("bid", String.valueOf(bookId2));
                RDM.stat("event_Z589", paramBook2, ReaderApplication.getApplicationImp());
                break;
            case R.id.ll_books1_monthly:
                showBuyDialog(2);
                Map<String, String> paramBook1 = new HashMap<>();
                paramBook1.put("origin", "0");
                paramBook1.put("bid", String.valueOf(bookId1));
                RDM.stat("event_Z589", paramBook1, ReaderApplication.getApplicationImp());
                break;
            case R.id.ll_books3_monthly:
                showBuyDialog(2);
                Map<String, String> paramBook3 = new HashMap<>();
                paramBook3.put("origin", "0");
                paramBook3.put("bid", String.valueOf(bookId3));
                RDM.stat("event_Z589", paramBook3, ReaderApplication.getApplicationImp());
                break;
        }
        StatProxy.onClick(v);

    }

    /**
     * Only target 1 does anything. When logged out, the registered task runs on login state 1 and
     * shows the buy dialog before the monthly page; other login states do nothing. When logged in,
     * the monthly page opens directly, without the buy dialog.
     */
    private void openMonthlyAction(final int target) {
        if (!LoginManager.isLoggedIn()) {
            activity.setLoginNextTask(new LoginCallback2() {
                @Override
                public void onLoginResult(int loginState) {
                    switch (loginState) {
                        case 1:
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    switch (target) {
                                        case 1:
                                            showBuyDialog(1);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            });
                    }
                }
            });
            // The follow-up task is registered before login starts, so the login result can reach
            // it.
            activity.startLogin();
        } else {
            // 已经登录
            handler.post(new Runnable() {
                @Override
                public void run() {
                    switch (target) {
                        case 1:
                            openMonthlyPage();
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    private void showBuyDialog(final int target) {
        // Target 1 opens the monthly page and target 2 the monthly feed; other values do nothing.
        ConfigCallbacks.ActionCallback action = new ConfigCallbacks.ActionCallback() {
            @Override
            public void execute() {
                switch (target) {
                    case 1:
                        openMonthlyPage();
                        break;
                    case 2:
                        openFeedPage();
                        break;
                    default:
                        break;
                }
            }

        };
        Bundle b = new Bundle();
        // Requires book from onDataReceived, since the dialog receives the book name.
        b.putString("name", book.getBookName());
        // If the activity shows its buy dialog, the action is given to its onClose; otherwise it
        // runs now.
        if (activity.showOnlineBuyDialogWithArgs(b)) {
            activity.onClose(action);
        } else {
            action.execute();
        }
    }

    private void openMonthlyPage() {
        JumpUtil.jump(activity, "by022", null);
    }
    private void openFeedPage() {
        // Exceptions from the URL jump are caught and printed, so they do not propagate out of the
        // click.
        try {
            URLCenter.excuteURL(activity, "uniteqqgreader://nativepage/feed/monthly");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onModeChanged(boolean isVisible) {

    }

    @Override
    public void setTextColor(int color) {
        // Description text uses the color at half alpha. The book container gets a 4dp rounded
        // background filled with the same color at a 0.04 alpha factor, so it follows the reader
        // theme.
        int descColor = ColorUtils.adjustAlpha(color, 0.5f);
        ColorUtils.adjustAlpha(color, 0.08f);
        int bgColor = ColorUtils.adjustAlpha(color, 0.04f);
        ColorUtils.GradientBuilder builder = new ColorUtils.GradientBuilder();
        GradientDrawable gradientDrawable = builder.setCornerRadius(DensityUtil.dip2px(context, 4f)).setColor(bgColor).build();
        booksContainer.setBackground(gradientDrawable);
        vipTitleView.setTextColor(color);
        descTextView.setTextColor(descColor);
        book1Title.setTextColor(color);
        book2Title.setTextColor(color);
        book3Title.setTextColor(color);
        oneMonthTextView.setTextColor(color);
    }

    @Override
    public void setTitleColor(int color) {

    }

    @Override
    public void setPageHeaderColor(int color) {

    }
}
