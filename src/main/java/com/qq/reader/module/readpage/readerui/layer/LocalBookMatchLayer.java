/*
 * Shows a promotional panel on one page of the reader, built from the match info that
 * LocalBookImportManager holds for the open local book, and lets the reader claim a book or
 * voucher from it. onPageUpdate fetches that info once and then runs inflateLayout, bindData and
 * applyNightMode in that order; refreshLayout repeats the same steps when the layer receives its
 * refresh message. The match type picks the layout: types 1 and 2 show recommended books, while
 * types 3 to 5 show one matched book, discounted book or voucher. A claim click goes through
 * claimBook, which may start a login first, then requestClaimTask; the network reply reaches
 * handleClaimResponse, which updates the views on the UI thread. The shared fields hasClaimed,
 * isShowCountRecorded and screenOrientation keep buttons disabled after a claim, count one show
 * per layer instance, and skip re-inflating unless the orientation changed.
 */
package com.qq.reader.module.readpage.readerui.layer;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.monitor.MonitorLog;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.login.LoginCallback2;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.NightModeUtil;
import com.qq.reader.common.web.js.JSAddToBookShelf;
import com.qq.reader.module.readpage.business.importlocalbook.manager.LocalBookImportManager;
import com.qq.reader.module.readpage.business.importlocalbook.model.LocalBookMatchInfo;
import com.qq.reader.module.readpage.business.importlocalbook.model.RecommendBook;
import com.qq.reader.module.readpage.business.importlocalbook.task.LocalBookGetMatchBookTask;
import com.qq.reader.module.readpage.business.importlocalbook.task.LocalBookGetVoucherTask;
import com.qq.reader.module.readpage.business.importlocalbook.task.LocalBookSelect1From6Task;
import com.qq.reader.module.readpage.business.importlocalbook.view.RecBookView;
import com.qq.reader.module.readpage.business.vote.RoundBorderDrawable;
import com.qq.reader.module.readpage.readerui.layer.overlay.PageLayer;
import com.qq.reader.readengine.kernel.TextPage;
import com.qq.reader.readengine.kernel.LineHolder;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.CustomToast;
import com.qq.reader.view.QRImageView;
import com.qq.reader.widget.ImageViewForRoundBorderDrawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Page layer whose pageView is a RelativeLayout holding exactly one content layout at a time;
 * inflateLayout removes the old content before adding the new one.
 */
public class LocalBookMatchLayer extends PageLayer
{
  private static final String TAG = LocalBookMatchLayer.class.getSimpleName();
  private Context context;
  private ImageViewForRoundBorderDrawable avatarView;
  private QRImageView coverView;
  private TextView authorNameView;
  private TextView bookNameView;
  private TextView chapterCountView;
  private TextView noticeView;
  private TextView advTextView;
  private NightModeUtil nightModeHelper;
  private ViewGroup contentLayout;
  private ImageView typeIconView;
  private TextView priceView;
  private ImageView bgImageView;
  /**
   * Set by the first bindData. After that, onPageUpdate stops calling inflateLayout and
   * refreshLayout starts working, because refreshLayout returns early while this is false.
   */
  private boolean isShowCountRecorded = false;
  /**
   * Starts from the theme config and is then kept current by onModeChanged.
   */
  private boolean isNightMode = AppConfig.ThemeConfig.nightMode;
  /**
   * Orientation the current contentLayout was inflated for. It starts at 0, which equals neither 1
   * nor -1, so the first inflateLayout always inflates.
   */
  private int screenOrientation;
  /**
   * Fetched lazily from LocalBookImportManager in onPageUpdate; a type of 0 or below means nothing
   * is inflated or bound.
   */
  private LocalBookMatchInfo matchInfo = null;
  /**
   * Recommendation views for types 1 and 2, rebuilt from scratch in setViewVisibility on every
   * inflate.
   */
  private List<RecBookView> recBookViews = null;
  /**
   * 0 means no color was set; applyNightMode applies it only in night mode and only when it is
   * non-zero.
   */
  private int nightTextColor = 0;
  private final int recBookSlots = 3;
  private final int matchBookSlots = 3;
  /**
   * Set by a successful claim response, so that later bindData calls render the buttons disabled
   * again.
   */
  private boolean hasClaimed = false;
  /**
   * Avatar used when matchInfo has no icon drawable; loaded in setViewVisibility for types 3 to 5.
   */
  private Drawable defaultAvatar; 
  
  /**
   * Builds a placeholder RelativeLayout with an empty LinearLayout so pageView exists before any
   * match info arrives; inflateLayout replaces that content later.
   */
  public LocalBookMatchLayer(Context context)
  {
    this.context = context;
    if (this.pageView == null)
    {
      this.pageView = new RelativeLayout(this.context);
      this.contentLayout = new LinearLayout(this.context);
      ((RelativeLayout) this.pageView).addView(this.contentLayout, new ViewGroup.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
  }

  @Override
  public boolean handleLayerMessage(Message msg)
  {
    // Three message codes are handled here (refresh, hide, release); every other code falls
    // through to PageLayer.
    switch (msg.what)
    {
    case 1000513:
      refreshLayout();
      return true;
    case 10000508:
      onHide();
      return true;
    case 10000509:
      releaseData();
      return true;
    }
    return super.handleLayerMessage(msg);
  }

  /**
   * Only acts once a show has been recorded and the match type is positive. It re-inflates if the
   * orientation changed, measures pageView with AT_MOST bounds taken from AppConfig.failCount
   * (width) and pendingTaskCount (height), lays contentLayout out at its measured size, then binds
   * and recolors.
   */
  public void refreshLayout()
  {
    if (pageView != null && isShowCountRecorded  && matchInfo!=null && matchInfo.getType() > 0)
    {
      inflateLayout();
      this.pageView.measure(View.MeasureSpec.makeMeasureSpec(com.qq.reader.common.config.AppConfig.failCount,View.MeasureSpec.AT_MOST),View.MeasureSpec.makeMeasureSpec(com.qq.reader.common.config.AppConfig.pendingTaskCount,View.MeasureSpec.AT_MOST));
      this.contentLayout.layout(0, 0, this.contentLayout.getMeasuredWidth(), this.contentLayout.getMeasuredHeight());
      bindData();
      applyNightMode();
      this.pageView.requestLayout();
    }
  }

  @Override
  protected boolean acceptsPage(int pageId)
  {
    // This layer appears only on the page with id 111.
    return pageId == 111;
  }

  @Override
  protected void onPageUpdate(TextPage page, LineHolder st)
  {
    // The manager is asked only while no info is held; once non-null, the same object is reused
    // for every later update.
    if (matchInfo == null)
    {
      matchInfo = LocalBookImportManager.getInstance().getMatchInfo();
    }
    if(matchInfo!=null && matchInfo.getType()>0){
      // Inflating here is limited to the first display; later orientation changes are picked up by
      // refreshLayout.
      if (!isShowCountRecorded)
      {
        inflateLayout();
      }
      bindData();
      applyNightMode();
      pageView.requestLayout();
    }
  }

  /**
   * Swaps in the layout for the current type and orientation only when the orientation differs
   * from the last one inflated. For example, a first call in portrait compares -1 with 0 and
   * inflates, while a second portrait call does nothing and keeps the cached views.
   */
  private void inflateLayout()
  {
    int orientation = getScreenOrientation();
    if (this.screenOrientation != orientation)
    {
      this.screenOrientation = orientation;
      if(matchInfo!=null && matchInfo.getType()>0){
        switch (matchInfo.getType())
        {
          case 1:
          case 2:
            if (orientation == 1)
            {
              this.contentLayout = (ViewGroup) View.inflate(context,
                  R.layout.local_book_not_match_layout_land, null);
            } else
            {
              this.contentLayout = (ViewGroup) View.inflate(context,
                  R.layout.local_book_not_match_layout, null);
            }
            break;
          case 3:
          case 4:
          case 5:
            if (orientation == 1)
            {
              this.contentLayout = (ViewGroup) View.inflate(context,
                  R.layout.local_book_match_layout_land, null);
            } else
            {
              this.contentLayout = (ViewGroup) View.inflate(context,
                  R.layout.local_book_match_layout, null);
            }
            break;
        }
        ((RelativeLayout) this.pageView).removeAllViews();
        ((RelativeLayout) this.pageView).addView(this.contentLayout, new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Must run after addView, because setViewVisibility looks up its views through pageView.
        setViewVisibility(matchInfo.getType());
      }
    }
  }

  /**
   * Caches the views that bindData and applyNightMode write to, and fills the recommendation
   * containers. It must run after every inflate, since the cached views belong to the inflated
   * layout.
   */
  private void setViewVisibility(int type)
  {
    // image_layout is looked up for every type; applyNightMode checks it for null before use.
    bgImageView = (ImageView) this.pageView.findViewById(R.id.image_layout);
    switch (type)
    {
    case 1:
    case 2:
      // The list object is reused, but its RecBookView instances are always new, because the old
      // ones belonged to the removed layout.
      if (recBookViews == null)
      {
        recBookViews = new ArrayList<RecBookView>();
      } else
      {
        recBookViews.clear();
      }
      for (int j = 0; j < recBookSlots; j++)
      {
        RecBookView recView = new RecBookView(this.context);
        recBookViews.add(recView);
      }

      // 1 means landscape, see getScreenOrientation()
      if (screenOrientation == 1)
      {
        LinearLayout layout = (LinearLayout) pageView.findViewById(R.id.book_list_1);
        layout.removeAllViews();
        // Width is the larger of the two config values, so it is the same whichever one is bigger.
        int screenWidth = com.qq.reader.common.config.AppConfig.failCount>com.qq.reader.common.config.AppConfig.pendingTaskCount? com.qq.reader.common.config.AppConfig.failCount:com.qq.reader.common.config.AppConfig.pendingTaskCount;
        // Subtracts two 16dp edges and six 73dp widths, then divides by recBookSlots*2-1, which is
        // five gaps. At a density of 2 with width 1920: (1920 - 64 - 876) / 5 = 196 px.
        int margin = (screenWidth - DisplayUtils.dip2px(16.0F) * 2 - (DisplayUtils.dip2px(73.0F) * 6)) / (recBookSlots*2-1);
        MonitorLog.d(TAG, "screenWidth="+screenWidth+"---margin="+margin);
        for (int i = 0; i < recBookViews.size(); i++)
        {
          LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
              ViewGroup.LayoutParams.WRAP_CONTENT);
          // The first view gets no left margin, so the row starts flush at the container's edge.
          if(i!=0){
            params.setMargins(margin, 0, 0, 0);
          }
          recBookViews.get(i).setLayoutParams(params);
          layout.addView(recBookViews.get(i));
        }
      } else
      {
        RelativeLayout layout1 = (RelativeLayout) pageView.findViewById(R.id.book_list_1);
        RelativeLayout layout2 = (RelativeLayout) pageView.findViewById(R.id.book_list_2);
        layout1.removeAllViews();
        layout2.removeAllViews();
        for (int i = 0; i < recBookViews.size(); i++)
        {
          RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
          // Portrait places views left, center and right by i % 3, and indices from 3 up go to the
          // second row. With recBookSlots at 3, every view lands in book_list_1 and book_list_2
          // stays empty.
          switch (i % 3)
          {
          case 0:
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            break;
          case 1:
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            break;
          case 2:
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            break;
          }
          recBookViews.get(i).setLayoutParams(params);

          if (i < 3)
          {
            layout1.addView(recBookViews.get(i));
          }else{
            layout2.addView(recBookViews.get(i));
          }

        }
      }

      noticeView = (TextView) this.pageView.findViewById(R.id.notice);
      advTextView = (TextView) this.pageView.findViewById(R.id.adv);
      // The button text color differs between type 1 and type 2.
      if (type == 1)
      {
        advTextView.setTextColor(this.context.getResources().getColor(R.color.text_color_c301));
      } else
      {
       advTextView.setTextColor(this.context.getResources().getColor(R.color.text_color_c701));
      }
      break;

    case 3:
    case 4:
    case 5:
      View matchLayout = this.pageView.findViewById(R.id.match_layout);
      advTextView = (TextView) this.pageView.findViewById(R.id.jump_btn);
      avatarView = (ImageViewForRoundBorderDrawable) this.pageView.findViewById(R.id.author_avatar);
      coverView = (QRImageView) this.pageView.findViewById(R.id.cover_img);
      authorNameView = (TextView) this.pageView.findViewById(R.id.author_name);
      noticeView = (TextView) this.pageView.findViewById(R.id.notice);
      typeIconView = (ImageView) this.pageView.findViewById(R.id.type_icon);
      defaultAvatar = this.context.getResources().getDrawable(R.drawable.author_head_default);
      // Type 5 reuses bookNameView and chapterCountView for the coupon count and limit views, and
      // hides the match layout and background image.
      if (type == 5)
      {
        bookNameView = (TextView) this.pageView.findViewById(R.id.coupon_count);
        chapterCountView = (TextView) this.pageView.findViewById(R.id.coupon_limit);
        TextView couponText = (TextView) this.pageView.findViewById(R.id.coupon_text);
        couponText.setVisibility(View.VISIBLE);
        matchLayout.setVisibility(View.GONE);
        bgImageView.setVisibility(View.GONE);
      }else{
        bookNameView = (TextView) this.pageView.findViewById(R.id.book_name);
        chapterCountView = (TextView) this.pageView.findViewById(R.id.chapter_count);
        matchLayout.setVisibility(View.VISIBLE);
        bgImageView.setVisibility(View.VISIBLE);
      }
      bookNameView.setVisibility(View.VISIBLE);
      chapterCountView.setVisibility(View.VISIBLE);
      // priceView is looked up only for type 4, which is the only type for which bindData writes a
      // price.
      if(type == 4)
      {
        priceView = (TextView) this.pageView.findViewById(R.id.price);
        priceView.setVisibility(View.VISIBLE);
      }
      break;
    }

    // Created once, with the context cast to Activity. The root id is set again on every call
    // because the layout has just been replaced.
    if(this.nightModeHelper == null){
      this.nightModeHelper = new NightModeUtil((Activity) this.context, true);
    }
    nightModeHelper.setRootId(R.id.base_layout);
    if (!this.isNightMode){
      nightModeHelper.switchToDayMode();
    }else{
      nightModeHelper.switchToNightMode();
    }
  }

  /**
   * Writes matchInfo into the cached views and wires the click handlers. Because it runs on every
   * page update, listeners are replaced each time and the per-book and display stats are sent on
   * each call, while the persisted show count rises only once.
   */
  private void bindData()
  {
    if (matchInfo!=null && matchInfo.getType() > 0)
    {
      this.noticeView.setText(matchInfo.getAppeal());
      this.advTextView.setText(matchInfo.getButton());
      this.advTextView.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          // A button URL that URLCenter recognizes is opened and reported; any other URL turns the
          // button into a claim that passes the voucher amount along.
          if(URLCenter.isMatchQURL(matchInfo.getUrl())){
            try
            {
              URLCenter.excuteURL((Activity) LocalBookMatchLayer.this.context, matchInfo.getUrl());
            }
            catch (Exception e)
            {
              e.printStackTrace();
            }
            HashMap<String,String> params = new HashMap<String, String>();
            params.put("cl",matchInfo.getOrigin());
            RDM.stat(matchInfo.getType()==2?"event_B400":"event_B404",params, ReaderApplication.getApplicationImp());
          }else{
            // The button is relabeled and loading starts before the asynchronous claim; the
            // response handlers call toggleLoading again to end it.
            advTextView.setText("正在领取...");
            toggleLoading();
            claimBook(matchInfo.getBookId(),matchInfo.getVoucherAmount());
          }
          StatProxy.onClick(v);
        }
      });
      switch (matchInfo.getType())
      {
      case 1:
      case 2:
        List<RecommendBook> list = matchInfo.getRecBooks();
        if (list != null && list.size() > 0)
        {
          // Views and recommendations are paired by index. Views beyond the list's length stay
          // unbound, and list entries beyond recBookSlots are ignored.
          for (int i = 0; i < recBookViews.size(); i++)
          {
            if(i<list.size())
            {
              final RecommendBook recommendBook = list.get(i);
              if (recommendBook != null)
              {
                recBookViews.get(i).bind(recommendBook, new View.OnClickListener()
                {
                  @Override
                  public void onClick(View v)
                  {
                    // RecBookView reports its claim button as a TextView and its cover as an
                    // ImageView; this branch tells the two apart.
                    if(v instanceof TextView){
                      ((TextView)v).setText("正在领取...");
                      toggleLoading();
                      claimBook(recommendBook.getBookId(),0);
                    }else if(v instanceof ImageView){
                      JumpUtil.goBookDetail((Activity) LocalBookMatchLayer.this.context, recommendBook.getBookId(),
                          null, null, null);
                      HashMap<String,String> params = new HashMap<String, String>();
                      params.put("bid",recommendBook.getBookId());
                      params.put("cl",matchInfo.getOrigin());
                      RDM.stat(matchInfo.getType()==2?"event_B399":"event_B403",params, ReaderApplication.getApplicationImp());
                    }
                    StatProxy.onClick(v);
                  }
                });
                // Rebinding resets the view, so a claimed state is shown again here.
                if (hasClaimed)
                {
                  recBookViews.get(i).showDisabledText(recommendBook.getButton());
                }
                HashMap<String,String> params = new HashMap<String, String>();
                params.put("bid",recommendBook.getBookId());
                params.put("cl",matchInfo.getOrigin());
                RDM.stat(matchInfo.getType()==2?"event_B397":"event_B401",params, ReaderApplication.getApplicationImp());
              }
            }
          }
        }
        break;
      case 3:
      case 4:
      case 5:
        if (hasClaimed)
        {
          disableTextView(advTextView);
        }
        // A RoundBorderDrawable needs its own setter on the avatar view; any other drawable,
        // including the default, goes through setImageDrawable.
        Drawable avatar = defaultAvatar;
        if (matchInfo.getIconDrawable() != null)
        {
          avatar = matchInfo.getIconDrawable();
        }
        if (avatar instanceof RoundBorderDrawable)
        {
          avatarView.setRoundImageDrawable((RoundBorderDrawable) avatar);
        }else{
          avatarView.setImageDrawable(avatar);
        }
        authorNameView.setText(matchInfo.getAuthor());

        // Type 5 shows the voucher amount as the large text and puts the title into the limit
        // line.
        if(matchInfo.getType() == 5){
          bookNameView.setText(String.valueOf(matchInfo.getVoucherAmount()));
          chapterCountView.setText("限 "+ matchInfo.getTitle()+" 使用");
          typeIconView.setImageResource(R.drawable.local_book_coupon);
          typeIconView.setVisibility(View.VISIBLE);
        }else{
          bookNameView.setText(matchInfo.getTitle());
          chapterCountView.setText(matchInfo.getDesc());
          coverView.setImageDrawable(matchInfo.getCoverDrawable());
          coverView.setOnClickListener(new View.OnClickListener()
          {
            @Override
            public void onClick(View v)
            {
              JumpUtil.goBookDetail((Activity) LocalBookMatchLayer.this.context, matchInfo.getBookId(), null, null, null);
              StatProxy.onClick(v);
            }
          });
          coverView.setVisibility(View.VISIBLE);
          if(matchInfo.getType()==3){
            typeIconView.setImageResource(R.drawable.local_book_free);
            typeIconView.setVisibility(View.VISIBLE);
          }else{
            typeIconView.setVisibility(View.GONE);
            // Original price, discount price and a fixed suffix are joined into one string.
            // Strikethrough and color cover only the original price: with an original of "30", the
            // spans run over characters 0 to 2.
            String originPrice = matchInfo.getOriginalPrice();
            SpannableString ss = new SpannableString(originPrice+matchInfo.getDiscountPrice()+"（1折特惠）");
            StrikethroughSpan ssp1 = new StrikethroughSpan();
            ss.setSpan(ssp1,0,originPrice.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan fcsp1 = new ForegroundColorSpan(context.getResources().getColor(R.color.text_color_c103));
            ss.setSpan(fcsp1,0,originPrice.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            priceView.setText(ss);
          }
        }
        // Books are marked only for types 3 to 5 and only when the id is non-empty.
        if (!TextUtils.isEmpty(matchInfo.getBookId()))
        {
          AppConfig.ShowCountStore.markBook(matchInfo.getBookId());
        }
        break;
      }
      if(!isShowCountRecorded){
        // The show count is keyed by the book's md5 and incremented once per layer instance.
        AppConfig.ShowCountStore.setShowCount(matchInfo.getMd5(),AppConfig.ShowCountStore.getShowCount(matchInfo.getMd5())+1);
        isShowCountRecorded = true;
      }
      reportShowStat();
    }
  }

  /**
   * Picks the display event and origin value by type. For example, type 4 sends event_B392 with
   * bid and origin 1; any type outside 1 to 5 leaves the event empty, and nothing is sent.
   */
  private void reportShowStat()
  {
    HashMap<String,String> params = new HashMap<String, String>();
    String event = "";
    switch (matchInfo.getType())
    {
    case 1:
      event = "event_B396";
      params.put("origin","2");
      break;
    case 2:
      event = "event_B396";
      params.put("origin","1");
      break;
    case 3:
      params.put("bid",matchInfo.getBookId());
      event = "event_B392";
      params.put("origin","2");
      break;
    case 4:
      params.put("bid",matchInfo.getBookId());
      event = "event_B392";
      params.put("origin","1");
      break;
    case 5:
      params.put("bid",matchInfo.getBookId());
      event = "event_B392";
      params.put("origin","3");
      break;
    }
    if(!TextUtils.isEmpty(event))
    {
      RDM.stat(event, params, ReaderApplication.getApplicationImp());
    }
  }

  /**
   * Click event per type, sent with the clicked book id and the match origin; unknown types send
   * nothing.
   */
  private void reportClickStat(String bookId){
    HashMap<String,String> params = new HashMap<String, String>();
    String event = "";
    switch (matchInfo.getType())
    {
    case 1:
      event = "event_B402";
      break;
    case 2:
      event = "event_B398";
      break;
    case 3:
      event = "event_B394";
      break;
    case 4:
      event = "event_B393";
      break;
    case 5:
      event = "event_B395";
      break;
    }
    if(!TextUtils.isEmpty(event))
    {
      params.put("bid",bookId);
      params.put("cl",matchInfo.getOrigin());
      RDM.stat(event, params, ReaderApplication.getApplicationImp());
    }
  }

  /**
   * A logged-in user goes straight to the request with flag 0. Otherwise a login callback is
   * queued on the ReaderBaseActivity: result 1 sends the request with flag 1, and any other result
   * restores the button label. The click stat is reported at once, before the login or network
   * result.
   */
  private void claimBook(final String bookId,final int amount){
    if(LoginManager.isLoggedIn()){
      requestClaimTask(bookId,0,amount);
    }else{
      LoginCallback2 next = new LoginCallback2()
      { 
        @Override
        public void onLoginResult(int resultCode)
        {
          switch (resultCode)
          {
          case 1:
            requestClaimTask(bookId,1,amount);
            break;
          default:
            updateClaimedState(bookId);
            break;
          }
        }
      };
      ((ReaderBaseActivity)context).setLoginNextTask(next);
      ((ReaderBaseActivity)context).startLogin();
    }
    reportClickStat(bookId);
  }

  /**
   * The task depends on the type. Types 1 and 2 send bookId. Types 3 and 4 send the md5 and use
   * bookId only when handling the response. Type 5 sends bookId and the voucher amount. Other
   * types send nothing, and network errors restore the button and show a toast.
   */
  private void requestClaimTask(final String bookId, int flag,int amount){
    switch (matchInfo.getType())
    {
    case 1:
    case 2:
      LocalBookSelect1From6Task localBookSelect1From6Task = new LocalBookSelect1From6Task(bookId,flag,new ReaderTaskCallback()
      {
        @Override
        public void onConnectionRecieveData(ReaderProtocolTask task, String json, long rest)
        {
          handleClaimResponse(json,bookId);
        }

        @Override
        public void onConnectionError(ReaderProtocolTask task, final Exception e)
        {
          showClaimFailed(bookId);
        }
      });
      TaskScheduler.getInstance().addTask(localBookSelect1From6Task);
      break;
    case 3:
    case 4:
      LocalBookGetMatchBookTask localBookGetMatchBookTask = new LocalBookGetMatchBookTask(matchInfo.getMd5(),flag,new ReaderTaskCallback(){

        @Override
        public void onConnectionRecieveData(ReaderProtocolTask task, String json, long rest)
        {
          handleClaimResponse(json,bookId);
        }

        @Override
        public void onConnectionError(ReaderProtocolTask task, final Exception e)
        {
          showClaimFailed(bookId);
        }
      });
      TaskScheduler.getInstance().addTask(localBookGetMatchBookTask);
      break;
    case 5:
      LocalBookGetVoucherTask localBookGetVoucherTask = new LocalBookGetVoucherTask(bookId,amount, new ReaderTaskCallback()
      {

        @Override
        public void onConnectionRecieveData(ReaderProtocolTask task, String json, long rest)
        {
          handleClaimResponse(json,bookId);
        }

        @Override
        public void onConnectionError(ReaderProtocolTask task, final Exception e)
        {
          showClaimFailed(bookId);
        }
      });
      TaskScheduler.getInstance().addTask(localBookGetVoucherTask);
      break;
    }
  }

  /**
   * Parses on the callback's thread and then switches to the UI thread for all view changes. A
   * missing code defaults to -1 and takes the generic failure branch.
   */
  private void handleClaimResponse(String json, final String bookId)
  {
    try
    {
      JSONObject jsonObject = new JSONObject(json);
      final int code = jsonObject.optInt("code",-1);
      final String message = jsonObject.optString("message");
      ((Activity)context).runOnUiThread(new Runnable()
      {
        @Override
        public void run()
        {
          if(code==0){
            // On success every recommendation button is relabeled and disabled. An entry whose id
            // == bookId gets the claimed label, and the others get the second label.
            hasClaimed = true;
            switch (matchInfo.getType())
            {
            case 1:
            case 2:
              List<RecommendBook> list = matchInfo.getRecBooks();
              if (list != null && list.size() > 0)
              {
                for (int i = 0; i < recBookViews.size(); i++)
                {
                  if(i<list.size())
                  {
                    RecommendBook recommendBook = list.get(i);
                    if (recommendBook != null)
                    {
                      if(recommendBook.getBookId()==bookId)
                      {
                        recommendBook.setButton("已领取");
                      }else{
                        recommendBook.setButton("感谢关注");
                      }
                      recBookViews.get(i).showDisabledText(recommendBook.getButton());
                    }
                  }
                }
              }
              break;
            case 3:
            case 4:
            case 5:
              matchInfo.setButton("已领取");
              advTextView.setText(matchInfo.getButton());
              disableTextView(advTextView);
              break;
            }
            // After a successful claim: end loading, add the book to the shelf, open its detail
            // page, and toast.
            toggleLoading();
            new JSAddToBookShelf(context).addById(bookId,"0");
            JumpUtil.goBookDetail((Activity)context, bookId+"", null,
                null, null);
            CustomToast.makeToast(context,"已领取",0).show();
          }else{
            // Failure restores the button label and ends loading. Only codes -5 and -4 build a
            // bundle for the handler; for example, -4 with type 2 sets the special-price filename.
            // Other codes toast the message, if it is non-empty, and return before any handler
            // message.
            updateClaimedState(bookId);
            toggleLoading();
            Bundle bundle = new Bundle();
            switch (code)
            {
            case -5:
              bundle.putString("filename", String.valueOf("领取已达上限"));
              bundle.putString("fileid", String.valueOf(message));
              break;
            case -4:
              switch (matchInfo.getType())
              {
              case 1:
              case 3:
                bundle.putString("filename", String.valueOf("免费书已领取"));
                break;
              case 2:
              case 4:
                bundle.putString("filename", String.valueOf("特价书已领取"));
                break;
              case 5:
                bundle.putString("filename", String.valueOf("抵扣券已领取"));
                break;
              }
              bundle.putString("fileid", String.valueOf(message));
              break;
              default:
                if(!TextUtils.isEmpty(message)){
                  CustomToast.makeToast(context,message,0).show();
                }
                return;
            }
            // getHandler2 may return null, in which case the bundle is dropped; otherwise it is
            // sent as message 65558.
            Handler menuHandler = getHandler2();
            if (menuHandler != null)
            {
              Message msg = menuHandler.obtainMessage();
              msg.what = 65558;
              msg.obj = bundle;
              menuHandler.sendMessage(msg);
            }
          }
        }
      });
    }
    catch (JSONException e)
    {
      // Unparsable JSON is treated the same as a network error.
      e.printStackTrace();
      showClaimFailed(bookId);
    }
  }

  /**
   * On the UI thread: restores the claim button's label, ends the loading state and shows the
   * network error toast.
   */
  private void showClaimFailed(final String bookId)
  {
    ((Activity)context).runOnUiThread(new Runnable()
    {
      @Override
      public void run()
      {
        updateClaimedState(bookId);
        toggleLoading();
        CustomToast.makeToast(context,"网络异常，请稍后重试",0).show();
      }
    });
  }

  @Override
  public void onModeChanged(boolean isNight)
  {
    // Stores the mode first, because applyNightMode reads the field.
    this.isNightMode = isNight;
    applyNightMode();
  }

  @Override
  public void setTextColor(int color)
  {
    // Only applied in night mode, and only to the notice and recommendation titles of types 1 and
    // 2.
    this.nightTextColor = color;
    applyNightMode();
  }

  /**
   * Removing the listener as well as disabling the view keeps a second claim from starting from
   * the same button.
   */
  private void disableTextView(TextView tv){
    tv.setEnabled(false);
    tv.setTextColor(this.context.getResources().getColor(R.color.text_color_c104));
    tv.setOnClickListener(null);
  }

  /**
   * Restores labels from the model without disabling anything, so the user can try again. For
   * types 1 and 2, only the entry whose id == bookId is touched.
   */
  private void updateClaimedState(String bookId){
    switch (matchInfo.getType())
    {
    case 1:
    case 2:
      List<RecommendBook> list = matchInfo.getRecBooks();
      if (list != null && list.size() > 0)
      {
        for (int i = 0; i < recBookViews.size(); i++)
        {
          if(i<list.size())
          {
            RecommendBook recommendBook = list.get(i);
            if (recommendBook != null)
            {
              if(recommendBook.getBookId()==bookId)
              {
                recBookViews.get(i).setJumpText(recommendBook.getButton());
              }
            }
          }
        }
      }
      break;
    case 3:
    case 4:
    case 5:
      advTextView.setText(matchInfo.getButton());
      break;
    }
  }

  // 1 when the screen is wider than tall (landscape), -1 otherwise
  private int getScreenOrientation()
  {
    DisplayMetrics dm = this.context.getResources().getDisplayMetrics();
    int width = dm.widthPixels;
    int height = dm.heightPixels;
    int orientation = -1;
    if (height < width)
    {
      orientation = 1;
    }
    return orientation;
  }

  /**
   * Relies on nightModeHelper, which is created in setViewVisibility, so inflateLayout must have
   * run first. The helper is switched before the per-type colors so those colors are applied last.
   */
  private void applyNightMode(){
    if(matchInfo!=null)
    {
      if (!this.isNightMode)
      {
        nightModeHelper.switchToDayMode();
      } else
      {
        nightModeHelper.switchToNightMode();
      }
      switch (matchInfo.getType())
      {
      case 1:
      case 2:
        if(this.isNightMode && this.nightTextColor!=0){
          noticeView.setTextColor(this.nightTextColor);
          for (int i = 0; i < recBookViews.size(); i++)
          {
            recBookViews.get(i).setTitleColor(nightTextColor);
          }
        }
        break;
      }
      // The background image exists only in layouts that contain image_layout, hence the null
      // check.
      if(matchInfo.getType()!= 0)
      {
        if(this.bgImageView!=null)
        {
          if (this.isNightMode)
          {
            bgImageView.setImageResource(R.drawable.local_book_bg_night);
          } else
          {
            bgImageView.setImageResource(R.drawable.local_book_bg);
          }
        }
      }
    }
  }

  /**
   * Clears only the manager's stored match info; the matchInfo reference already held by this
   * layer is left as it is.
   */
  public void releaseData()
  {
    LocalBookImportManager.getInstance().clearMatchInfo();
  }

  public void onHide()
  {
  }
}
