/*
 * Shows the VIP card-face grid under an ad banner and lets the user put on a face. A broadcast
 * receiver registered in onCreateView and removed in onDestroyView turns ad-update broadcasts into
 * handler message 8012, which reloads the banner's ad list. Resuming posts message 1 after 1.5 s,
 * and that message requests ads. The banner is inserted once above the content, shown only with
 * the success view and hidden while loading or failed. A card tap reaches doFunction, which opens
 * a dialog, follows the card's jump URL, or starts a dress-on task whose reply marks the chosen
 * card as in use and sets the activity result to OK.
 */
package com.qq.reader.module.usercenter.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.config.AppConfig;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.common.readertask.protocol.ReaderCardFaceDressOnTask;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.module.bookstore.qnative.adapter.BookStoreListAdapter;
import com.qq.reader.module.bookstore.qnative.fragment.NativeCommonGridViewFragment;
import com.qq.reader.module.feed.head.FeedHeadAdvView;
import com.qq.reader.module.sns.fansclub.adapter.FansClubAdapter;
import com.qq.reader.module.usercenter.cards.VipCardFaceCard;
import com.qq.reader.module.usercenter.page.VipCardFacePage;
import com.qq.reader.module.usercenter.view.CardFaceDialog;
import com.qq.reader.cservice.adv.AdvItem;
import com.qq.reader.cservice.adv.AdvManager;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.CustomToast;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeCommonFragmentOfVipCardFace extends NativeCommonGridViewFragment {

	/** 装扮列表 */
	private FansClubAdapter adapter;
	/**
	 * Created lazily by getBanner and placed at index 0 of ll_content by initOrUpdateAdvHeader.
	 */
	private FeedHeadAdvView banner;
	private String bannerAdvPos;
	/**
	 * Starts with one child from the layout; a count above 1 is how the other methods tell that
	 * the banner has been inserted.
	 */
	private LinearLayout ll_content;
	private TextView titleView;
	private ScrollView scrollview;
	private List<AdvItem> advList;
	
	/**
	 * Boolean extra read from results of request 20002; when true the list is reloaded and the
	 * activity's result becomes OK.
	 */
	public static final String CARD_FACE_CHANGED = "cardFaceChanged";
	
	// 需要换装扮的id
	private int id;
	
	/**
	 * 横幅广告更新广播接收器
	 */
    private BroadcastReceiver advReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (AppConfig.allAdvAction.equalsIgnoreCase(action)) {
				// Sending a message runs the banner update through handleMessageImp rather than
				// inside the receiver.
				mHandler.sendEmptyMessage(8012);
            }
        }
    };
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try {
			if(getActivity()!=null){
				// Undone in onDestroyView; an exception from either call is printed and otherwise
				// ignored.
				getActivity().registerReceiver(advReceiver, new IntentFilter(AppConfig.allAdvAction));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	@Override
	public void onDestroyView() {
		try {
			if(getActivity()!=null)
				getActivity().unregisterReceiver(advReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroyView();
	}
	@Override
	protected int getLayoutResId() {
		return R.layout.fragment_vip_cards_layout;
	}

	@Override
	protected void initViews(View rootView) {
		super.initViews(rootView);

		rootView.findViewById(R.id.profile_header_left_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						getActivity().finish();
						StatProxy.onClick(v);
					}
				});
		scrollview = (ScrollView) rootView.findViewById(R.id.scrollview);
		titleView = (TextView) rootView.findViewById(R.id.profile_header_title);
		ll_content = (LinearLayout) rootView.findViewById(R.id.ll_content);
	}

	@Override
	protected void initViewsDataEvent() {
		super.initViewsDataEvent();
		// An empty or absent title leaves the layout's own title text.
		String titleStr = mHoldPage.getArguments().getString("LOCAL_STORE_IN_TITLE");
		if(!TextUtils.isEmpty(titleStr)){
			titleView.setText(titleStr);
		}
		// Must be set before initOrUpdateAdvHeader, which passes it to AdvManager to fetch the ad
		// list.
		bannerAdvPos = "104202";
		initOrUpdateAdvHeader();
	}
	
	@Override
	protected void showBasicSuccessView() {
		super.showBasicSuccessView();
		// More than one child means the banner is present, so it is made visible and told it is
		// showing.
		if( ll_content.getChildCount() > 1){
			getBanner().getView().setVisibility(View.VISIBLE);
			getBanner().onShow();
		}
	}

	@Override
	protected void loadPage() {
		tryObtainDataWithNet(false, false);
	}
	
	@Override
	public void IOnResume() {
		super.IOnResume();
		// Handled in handleMessageImp, which requests ads only when the network is available.
		mHandler.sendEmptyMessageDelayed(1, 1500);
	}

	private void initOrUpdateAdvHeader()
	{
		// With no activity or grid nothing is fetched; a later 8012 message tries again.
		if (getActivity() == null || mGridView == null)
			return;
		
		advList = AdvManager.getInstance(getActivity().getApplicationContext()).getAdvList(bannerAdvPos);
		getBanner().setAdvList(advList);
		
		// Only the first call inserts the banner; later calls just replace its ad list. It starts
		// INVISIBLE and takes focus, and becomes visible in showBasicSuccessView.
		if (ll_content.getChildCount() == 1 ) {
			ll_content.addView(getBanner().getView(), 0);
			getBanner().getView().setVisibility(View.INVISIBLE);
			getBanner().getView().setFocusable(true);  
			getBanner().getView().setFocusableInTouchMode(true);  
			getBanner().getView().requestFocus();
			getBanner().onHide();
		}

	}

	
	public FeedHeadAdvView getBanner(){
		if (banner == null) {
			banner = new FeedHeadAdvView(getActivity());
		}
		return banner;
	}

	@Override
	protected boolean handleMessageImp(Message msg) {
		// Messages 1 and 8012 are consumed here and return true; any other goes to the base class.
		boolean ret = true;
		switch (msg.what) {
		case 1:
			if (DisplayUtils.isNetworkAvailable(this.getApplicationContext())) {
				AdvManager.getInstance(this.getApplicationContext()).requestAdv();
			}
			break;
		case 8012:
			initOrUpdateAdvHeader();
			break;
		default:
			ret = super.handleMessageImp(msg);
			break;
		}

		return ret;
	};
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Request 10000 always reloads; request 20002 reloads only when the result carries
		// CARD_FACE_CHANGED set to true. The base handler runs afterwards in every case.
		if (requestCode == 10000) {
			loadPage();
		}else if (requestCode == 20002) {
			if(data != null){
				boolean refresh = data.getBooleanExtra(CARD_FACE_CHANGED, false);
				if(refresh){
					setResultOk();
					loadPage();
				}
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void setResultOk(){
		if (getActivity() != null) {
			getActivity().setResult(Activity.RESULT_OK);
		}
	}

	@Override
	public void doFunction(Bundle param) {
		// Only acts when the held page is a VipCardFacePage; otherwise it goes straight to the
		// base handler.
		if(mHoldPage instanceof VipCardFacePage){
			// Kept in a field because dressOnCardFace reads it from there, not from a parameter.
			id = param.getInt("id");
			String url = param.getString("url");
			String jumpUrl = param.getString("jumpUrl");
			boolean owned = param.getBoolean("owned");
			int auto = param.getInt("auto");
			
			// 未登陆，不做任何处理
			if (!LoginManager.isLoggedIn()) {
				return;
			}
			
			// Club types 1 and 2 may put on the face directly; any other type gets the obtain
			// dialog instead.
			int clubType = LoginManager.getLoginState().getClubType(ReaderApplication.getApplicationImp());
			
			// Example: owned with club type 2 dresses on; not owned with auto 1 takes the same
			// club check; not owned with auto 0 opens jumpUrl whatever the club type.
			if(owned){
				if (clubType != 1 && clubType != 2) {
					showObtainCardFaceDialog(id, url);
					return;
				}else{
					dressOnCardFace();
				}
			}else{
				if(auto == 1){
					if (clubType != 1 && clubType != 2) {
						showObtainCardFaceDialog(id, url);
						return;
					}else{
						dressOnCardFace();
					}
				}else{
					try {
						URLCenter.excuteURL(getActivity(), jumpUrl);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
		}
		// Reached after a dress-on request or a jump; the not-logged-in and dialog paths return
		// before it.
		super.doFunction(param);
	}
	
	/**
	 * vip装扮更换
	 */
	private void dressOnCardFace() {
		// Copied into a final local so the reply marks the face that was tapped, even if another
		// tap changes id before the answer arrives.
		final int requestedId = id;
		ReaderCardFaceDressOnTask mFansClubChangeTask = new ReaderCardFaceDressOnTask(requestedId,
				new ReaderTaskCallback() {
					@Override
					public void onConnectionRecieveData(ReaderProtocolTask task,
							String str, long destid) {
						try {
							JSONObject json = new JSONObject(str);
							String code = json.optString("code");
							// Only code "0" counts as success; a reply that is not JSON is printed
							// and shows no toast.
							if ("0".equals(code)) {
								changeUsing(requestedId);
								setResultOk();
								makeToast(ReaderApplication.getApplicationImp().getString(R.string.vip_card_face_change_successful));
							} else {
								makeToast(ReaderApplication.getApplicationImp().getString(R.string.not_available));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onConnectionError(ReaderProtocolTask task,
							Exception e) {
						makeToast(ReaderApplication.getApplicationImp().getString(R.string.net_not_available));
					}
				});
		TaskScheduler.getInstance().addTask(mFansClubChangeTask);
	}

	/**
	 * 更换正在使用
	 * 
	 * @param cardFaceId
	 */
	private void changeUsing(int cardFaceId) {
		// Every adapter item must be a VipCardFaceCard; cards with the given id are marked in use
		// and all others are cleared.
		for (int i = 0; i < adapter.getCount(); i++) {
			VipCardFaceCard card = (VipCardFaceCard) adapter.getItem(i);
			if(card.getCardFaceItem().getId() == cardFaceId)
				card.getCardFaceItem().setUsing(true);
			else
				card.getCardFaceItem().setUsing(false);
		}
		// The dress-on answer comes on the task's thread: the grid is told on the UI thread.
		mGridView.post(new Runnable() {
			@Override
			public void run() {
				adapter.notifyDataSetChanged();
			}
		});
	}

	private void showObtainCardFaceDialog(int cardFaceId, String url) {
		// Skipped when the activity is gone or finishing, since the dialog needs a live window.
		if (getActivity()!=null && !getActivity().isFinishing()) {
			new CardFaceDialog(getActivity(), cardFaceId, url).show();
		}
	}
	
	/**
	 * 弹出Toast
	 */
	private void makeToast(final String message) {
		// Callers include the task callbacks, so the toast is posted through the grid view instead
		// of being shown directly.
		mGridView.post(new Runnable() {
			@Override
			public void run() {
				CustomToast.makeToast(ReaderApplication.getApplicationImp(), message, 0).show();
			}
		});
	}

	@Override
	protected BookStoreListAdapter getGridviewAdapter(){
		if(adapter == null){
			adapter = new FansClubAdapter(ReaderApplication.getApplicationImp());
		}
		return adapter;
	}

	@Override
	protected boolean interceptHandleNewData()
	{
		return false;
	}
	
	@Override
	protected void showBasicLoadingView() {
		super.showBasicLoadingView();
		// Once inserted, the banner is taken out of the layout with GONE and told it is hidden;
		// the failed view does the same.
		if( ll_content.getChildCount() > 1){
			getBanner().getView().setVisibility(View.GONE);
			getBanner().onHide();
		}
	}

	@Override
	protected void showBasicFailedView() {
		super.showBasicFailedView();
		if( ll_content.getChildCount() > 1 ){
			getBanner().getView().setVisibility(View.GONE);
			getBanner().onHide();
		}
	}
}
