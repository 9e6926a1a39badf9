/*
 * Shows up to six selectable comment-border previews, lets the user pick one and saves the choice
 * to the server. bindBorders fills the preview slots from a list of ParagraphCommentBorder.
 * onClick then takes one of three paths: log in first, offer a VIP dialog when the user's VIP
 * level is too low, or apply the border. setBorder tells the listener at once and sends the choice
 * to the server. selectedIndex tracks what is highlighted and confirmedIndex tracks the last
 * accepted choice, so the view can roll back when the server refuses.
 */
package com.qq.reader.module.paragraphcomment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.login.LoginCallback2;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.login.account.LoginUser;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.common.readertask.protocol.SetParagraphCommentBorderTask;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.module.bookstore.qnative.fragment.OpenVIPDialogFragment;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.statistics.StatTags;
import com.qq.reader.statistics.param.ParamMap;
import com.qq.reader.statistics.param.ParamWriter;
import com.qq.reader.statistics.hook.view.HookRelativeLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ParagraphCommentBordeList extends HookRelativeLayout implements View.OnClickListener, OpenVIPDialogFragment.OnOpenVipReturnListener {
  private BorderSelectedListener borderListener;
  private boolean nightMode;
  /**
   * Slot currently highlighted; -1 means none.
   */
  private int selectedIndex = -1;
  /**
   * Slot last accepted by the server or matched during binding; used to restore the highlight
   * after a rejected change.
   */
  private int confirmedIndex = -1;
  /**
   * Number of usable slots, 4 or 6, fixed in the constructor; it limits both binding and
   * highlighting.
   */
  private int maxCount;
  /**
   * Slot whose border triggered the VIP dialog, read back in onOpenVipResult.
   */
  private int vipIndex = -1;
  Context context;
  LoginUser userInfo;
  List<ParagraphCommentBorder> borders;

  /**
   * Slot index to view id; the order must match the switch in onClick, which maps ids back to
   * indexes.
   */
  private int[] borderViewIds = {
          R.id.border_0,
          R.id.border_1,
          R.id.border_2,
          R.id.border_3,
          R.id.border_4,
          R.id.border_5
  };
  public ParagraphCommentBordeList(Context context) {
    super(context);
    this.context = context;
    rootView = LayoutInflater.from(context).inflate(R.layout.paragraph_comment_border_list,this);
    // Display mode 1 only shows four borders
    if (((AppConfig.ThemeConfig) null).getDisplayMode(context) == 1){
      maxCount = 4;
    }else {
      maxCount = 6;
    }
  }

  public ParagraphCommentBordeList(Context context, AttributeSet attrs) {
    super(context,attrs);
    this.context = context;
    rootView = LayoutInflater.from(context).inflate(R.layout.paragraph_comment_border_list,this);
    if (((AppConfig.ThemeConfig) null).getDisplayMode(context) == 1){
      maxCount = 4;
    }else {
      maxCount = 6;
    }
  }

  View rootView;

  /**
   * Slots beyond maxCount or beyond the list size stay untouched, and null entries are skipped,
   * leaving their slot as inflated. Selection indexes are not reset here, so if no border matches
   * borderId the earlier values stay.
   */
  public void bindBorders(List<ParagraphCommentBorder> borders,String borderId,boolean isNightMode) {
    if (borders == null){
      return;
    }
    nightMode = isNightMode;
    this.borders = borders;

    for (int i = 0; i < borders.size() && i < maxCount; i++) {
      ParagraphCommentBorder border = borders.get(i);
      if (border == null){
        continue;
      }
      View item = rootView.findViewById(borderViewIds[i]);
      item.setOnClickListener(this);
      bindBorderItem(item, border, borderId, i, isNightMode);
      Map<String, String> extras = new HashMap();
      extras.put("dt", "border");
      extras.put("did", border.getId());
      // One exposure stat is logged for each bound border.
      RDM.stat("event_B475", extras, context);
    }
    // The container also listens, but its id hits the default branch in onClick, so taps outside a
    // slot do nothing.
    setOnClickListener(this);


  }

  /**
   * Sets up one slot: the VIP tag, the texts, the day or night preview, and the selected state
   * when its id equals borderId.
   */
  private void bindBorderItem(View item, final ParagraphCommentBorder border, String borderId,final int index,boolean isNightMode) {

    ImageView bgIv = item.findViewById(R.id.border_preview_iv);
    View previewIv = item.findViewById(R.id.border_container_rl);
    TextView nameTv = item.findViewById(R.id.name_tv);
    View timeTagV = item.findViewById(R.id.month_tag_v);
    // Permission 1 shows a 34x14 dp month tag and 2 a 44x14 dp year tag; any other value leaves
    // the tag's visibility unchanged.
    switch (border.getPermission()){
      case 0:
          timeTagV.setVisibility(View.GONE);
          break;
      case 1:
           timeTagV.setVisibility(View.VISIBLE);
          ViewGroup.LayoutParams params =  timeTagV.getLayoutParams();
          params.height = DisplayUtils.dp2px(14.0F);
          params.width = DisplayUtils.dp2px(34.0F);
          timeTagV.setLayoutParams(params);
          timeTagV.setBackground(getResources().getDrawable(R.drawable.tag_month_vip));

          break;
      case 2:
           timeTagV.setVisibility(View.VISIBLE);
          ViewGroup.LayoutParams params2 = timeTagV.getLayoutParams();
          params2.height = DisplayUtils.dp2px(14.0F);
          params2.width = DisplayUtils.dp2px(44.0F);
          timeTagV.setLayoutParams(params2);
          timeTagV.setBackground(getResources().getDrawable(R.drawable.tag_year_vip));

          break;

      default:
    }


    item.setVisibility(View.VISIBLE);
    nameTv.setText(border.getName());
    TextView introTv = previewIv.findViewById(R.id.intro_tv);
    if (TextUtils.isEmpty(border.getIntro())){
      introTv.setVisibility(GONE);
    }else {
      introTv.setText(border.getIntro());
      introTv.setVisibility(VISIBLE);
    }
    // A missing preview URL skips loading, so the image view keeps whatever it showed before.
    if (isNightMode) {
      if (!TextUtils.isEmpty(border.getNightPreviewImageUrl())) {
          ImageLoader.getInstance(context).displayImage(border.getNightPreviewImageUrl(), bgIv);
      }
      previewIv.setBackground(getResources().getDrawable(R.drawable.border_paragraph_comment_border_preview_default_night));
      nameTv.setTextColor(getResources().getColor(R.color.text_color_c102));
    } else {
      if (!TextUtils.isEmpty(border.getPreviewImageUrl())) {
        ImageLoader.getInstance(context).displayImage( border.getPreviewImageUrl(), bgIv);
      }
      nameTv.setTextColor(getResources().getColor(R.color.text_color_c101));
      previewIv.setBackground(getResources().getDrawable(R.drawable.border_paragraph_comment_border_preview_default_day));
    }
    // The selected background is set after the day/night one so that it wins; a match also sets
    // both indexes, which the next bound match overwrites.
    if (!TextUtils.isEmpty(borderId) && borderId.equals(border.getId())) {
      previewIv.setBackground(getResources().getDrawable(R.drawable.border_paragraph_comment_border_preview_selected));
      previewIv.findViewById(R.id.selected_iv).setVisibility(VISIBLE);
      confirmedIndex = index;
      selectedIndex = index;
    } else {
      previewIv.findViewById(R.id.selected_iv).setVisibility(GONE);
    }
    StatTags.setItemTag(item, new ParamWriter() {
        @Override
        public void write(ParamMap paramMap) {
            paramMap.put("did",border.getId());
            paramMap.put("dt", "border");

        }
    });

  }

  @Override
  public void onClick(View v) {
    // The switch turns the clicked view id back into a slot index; unknown ids return before any
    // stat is logged.
    int clickIndex = 0;
    switch (v.getId()) {
      case R.id.border_0:
        clickIndex = 0;
        break;
      case R.id.border_1:
        clickIndex = 1;
        break;
      case R.id.border_2:
        clickIndex = 2;
        break;
      case R.id.border_3:
        clickIndex = 3;
        break;
      case R.id.border_4:
        clickIndex = 4;
        break;
      case R.id.border_5:
        clickIndex = 5;
        break;
      default:
        return;
    }
    final int borderIndex = clickIndex;
    // Tapping the already highlighted slot changes nothing but still logs the click stat below.
    if (selectedIndex != clickIndex) {
      // Without login, the choice is delayed until login succeeds (state 1), and the unlock check
      // is repeated then, because the VIP level is only known after login.
      if (!LoginManager.isLoggedIn()){
        LoginCallback2 callback = new LoginCallback2() {
          @Override
          public void onLoginResult(int loginState) {
            switch (loginState) {
              case 1:
                if (isBorderUnlocked(borderIndex)) {
                  setBorder(borderIndex);
                  setSelectedStatus(borderIndex);
                }
                break;
            }
          }
        };
        if (context instanceof ReaderBaseActivity) {
          ((ReaderBaseActivity) context).setLoginNextTask(callback);
          ((ReaderBaseActivity) context).startLogin();
        }
      }else if (!isBorderUnlocked(clickIndex)) {
        ParagraphCommentBorder border = borders.get(clickIndex);
        View item = rootView.findViewById(borderViewIds[clickIndex]);
        View previewIv = item.findViewById(R.id.border_container_rl);
        // The slot is reset to its unselected background before the dialog opens.
        if (nightMode){
          previewIv.setBackground(getResources().getDrawable(R.drawable.border_paragraph_comment_border_preview_default_night));
        }else {
          previewIv.setBackground(getResources().getDrawable(R.drawable.border_paragraph_comment_border_preview_default_day));

        }
        OpenVIPDialogFragment dialog = new OpenVIPDialogFragment();

        dialog.setOnOpenVipReturnListener(this);
        Bundle bundle = new Bundle();
        bundle.putString("description", "");
        bundle.putInt("vipType",border.getPermission());
        bundle.putInt("userVipType",userInfo.getVipType(ReaderApplication.getApplicationImp()));
        bundle.putString("userAvatar",userInfo.getAvatarUrl());
        bundle.putString("userNickame",userInfo.getNickName());
        bundle.putString("borderTopUrl",border.getDayTopImageUrl());
        bundle.putString("borderBottomUrl",border.getDayUnderImageUrl());
        bundle.putDouble("borderTopRatio",border.getTopHeight());
        bundle.putDouble("borderBottomRatio",border.getUnderHeight());
        bundle.putString("userNickame",userInfo.getNickName());
        bundle.putString("borderId",border.getId());
        bundle.putString("tag","list");
        bundle.putInt("sourceType",2);
        dialog.setArguments(bundle);
        // Remembered so onOpenVipResult knows which border to apply after a purchase.
        vipIndex = clickIndex;
        if (context instanceof ReaderBaseActivity) {
          dialog.show(((ReaderBaseActivity) context).getSupportFragmentManager(), "FansGiftExchange");
        }
      }else {
        setBorder(clickIndex);
        setSelectedStatus(clickIndex);
      }
    }
    Map<String, String> extras = new HashMap();
    extras.put("dt", "border");
    extras.put("did", borders.get(clickIndex).getId());
    RDM.stat("event_B476", extras, context);

    StatProxy.onClick(v);
  }

  /**
   * The listener hears of the change before the server answers. The highlight is reverted only if
   * the server replies with a non-zero code.
   */
  public void setBorder(final int index ){
    final String borderId = borders.get(index).getId();
    if (borderListener != null) {
      borderListener.onBorderSelected(borderId);
    }
    SetParagraphCommentBorderTask task = new SetParagraphCommentBorderTask(borderId, new ReaderTaskCallback() {
      @Override
      public void onConnectionRecieveData(ReaderProtocolTask readerProtocolTask, String result, long l) {
        try {
          JSONObject response = new JSONObject(result);
          if (response.optInt("code") != 0){
            // Server rejected the change: restore the last confirmed border
            post(new Runnable() {
              @Override
              public void run() {
                setSelectedStatus(confirmedIndex);
              }
            });
          }else{
            confirmedIndex = index;

          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }

      @Override
      public void onConnectionError(ReaderProtocolTask readerProtocolTask, Exception e) {

      }
    },borderId);
    TaskScheduler.getInstance().addTask( task);
  }


  /**
   * selectedIndex is stored before the range check, so an index outside 0..maxCount-1, such as -1,
   * only records the value and leaves the views as they are.
   */
  private void setSelectedStatus(int clickIndex) {
    selectedIndex = clickIndex;
    if (!(clickIndex >= 0 && clickIndex < maxCount)){
      return;
    }
    // Every slot up to maxCount is redrawn: selected background and check mark for the chosen one,
    // day or night default for the rest.
    for (int i = 0; i < maxCount; i++) {
      View item = rootView.findViewById(borderViewIds[i]);
      View previewIv = item.findViewById(R.id.border_container_rl);
      if (i == clickIndex) {
        previewIv.setBackground(getResources().getDrawable(R.drawable.border_paragraph_comment_border_preview_selected));
        previewIv.findViewById(R.id.selected_iv).setVisibility(VISIBLE);
      } else {
        previewIv.setBackground(getResources().getDrawable(nightMode ? R.drawable.border_paragraph_comment_border_preview_default_night : R.drawable.border_paragraph_comment_border_preview_default_day));
        previewIv.findViewById(R.id.selected_iv).setVisibility(GONE);
      }
    }
  }


  /**
   * Unlocked when the user's VIP type is at least the border's permission; logged-out users count
   * as 0. For example, permission 0 is open to all, while permission 1 is locked for VIP type 0.
   * As a side effect, userInfo is refreshed.
   */
  private boolean isBorderUnlocked(int clickIndex) {
        int userVipType = 0;
        if (LoginManager.isLoggedIn()){
            userInfo = LoginManager.getLoginState();
            userVipType = userInfo.getVipType(ReaderApplication.getApplicationImp());
        }
        return (borders != null && userVipType >= borders.get(clickIndex).getPermission());

  }

  public void setOnBorderSelectedListener(BorderSelectedListener listener) {
    this.borderListener = listener;
  }

  public interface BorderSelectedListener {
    void onBorderSelected(String borderId);
  }

  @Override
  public void onOpenVipResult(int payState, int lastTime) {
    if (payState == 0 || payState == 20003) {
      if (lastTime == 12 || (lastTime > 0 && (
              borders.get(vipIndex).getPermission() == 1))) {
        setBorder(vipIndex);
        setSelectedStatus(vipIndex);
        return;
      }
    }
  }



}
