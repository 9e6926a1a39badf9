/*
 * Shows a chapter-end panel with reward, recommend, month ticket and red packet entries, an
 * optional kapai view inflated from a stub, and a "tail" ad slot, as a page layer used only for
 * page index 106. refreshLayout reads the chapter and the ad flag from an InteractiveLine, pads
 * the view to the line's position and calls updateChapterEndInfo. updateChapterEndInfo fills
 * counts and badges and decides whether the kapai view or the ad is shown. Clicks and state
 * changes leave the layer as messages to the activity handler (uiHandler) or to getHandler2.
 * Dimmed titles are derived from the color last passed to setViewVisibility, so that call must
 * come first for correct colors.
 */
package com.qq.reader.module.readpage.readerui.layer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.activity.ReaderPageActivity;
import com.qq.reader.appconfig.AppConfig.ThemeConfig;
import com.qq.reader.common.config.AppConfig;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.qurl.UrlActionCallback;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.SdkChecker;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.liveshow.utils.DensityUtil;
import com.qq.reader.module.bookchapter.online.OnlineChapter;
import com.qq.reader.module.kapai.view.RemindObtainedKapaiLayout;
import com.qq.reader.module.readpage.business.gdt.GdtAdManager;
import com.qq.reader.module.readpage.business.gdt.position.AdPosition;
import com.qq.reader.module.readpage.readerui.layer.overlay.PageLayer;
import com.qq.reader.readengine.kernel.TextPage;
import com.qq.reader.readengine.kernel.PageLine;
import com.qq.reader.readengine.kernel.LineHolder;
import com.qq.reader.readengine.kernel.paged.PageItem;
import com.qq.reader.readengine.kernel.paged.PageList;
import com.qq.reader.readengine.kernel.line.InteractiveLine;
import com.qq.reader.readengine.model.IBook;
import com.qq.reader.readengine.page.BasePageDrawer;
import com.qq.reader.statistics.StatProxy;
import com.tencent.util.WeakReferenceHandler;

public class ChapterEndRewardLayer extends PageLayer
		implements View.OnClickListener, ViewStub.OnInflateListener {
	ViewStub kapaiStub;
	private RemindObtainedKapaiLayout kapaiLayout;

	private Context readerContext;
	
	/**
	 * Last color given to setViewVisibility; dimTitleColor and the kapai tip color are derived
	 * from it.
	 */
	private int textColor;
	
	private ViewGroup advContainer;
	private ImageView advMaskView;
	
	/**
	 * Chapter of the last InteractiveLine seen by refreshLayout; a null chapter clears the panel,
	 * and updateChapterEndInfo requires it to be non-null.
	 */
	OnlineChapter chapter;

	LinearLayout interactiveLayout;
	RelativeLayout rewardLayout;
	TextView rewardTitleView, rewardCountView, rewardRedPointView;
	RelativeLayout recommendLayout;
	TextView recommendTitleView, recommendCountView, recommendRedPointView;
	RelativeLayout monthLayout;
	TextView monthTitleView, monthCountView, monthRedPointView;
	TextView doubleMonthTicketView;
	RelativeLayout redPacketLayout;
	TextView redPacketTitleView, redPacketCountView, redPacketRedPointView;

	View rewardDividerView, recommendDividerView, monthDividerView;
	
	/**
	 * Hidden on every updateChapterEndInfo call and made visible only when no kapai is shown, the
	 * tail ad is ready and adEnabled is set.
	 */
	View gdtAdvView;
	private LinearLayout removeAdGuideLayout;
	private TextView advVideoTextView;
	private ImageView removeAdGuideIcon;

	private WeakReferenceHandler uiHandler;
	/**
	 * Current page index of the last ad load; -1 means no load yet, so the first index above 0
	 * triggers one.
	 */
	int lastAdPosition = -1;
	/**
	 * Copied from the InteractiveLine; decides between showing gdtAdvView here and only activating
	 * the ad position.
	 */
	boolean adEnabled = false;
	private boolean isNightMode = ThemeConfig.nightMode;
	/**
	 * Set by onInflate, so the kapai stub is inflated at most once and refreshLayout stops adding
	 * the kapai height to the padding afterwards.
	 */
	private boolean isKapaiInflated = false;
	
	
	/**
	 * The context must be a ReaderBaseActivity because it is cast to reach its handler. The view
	 * starts GONE, and the shared "tail" ad position, when present, is given advContainer as its
	 * container.
	 */
	public ChapterEndRewardLayer(Context context) {
		readerContext = context;
		uiHandler = (WeakReferenceHandler) ((ReaderBaseActivity) context).getHandler();
		pageView = LayoutInflater.from(context).inflate(R.layout.readerpage_vote_reward, null);
		pageView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		pageView.setVisibility(View.GONE);
		initViews();
		AdPosition adPosition = GdtAdManager.getInstance().getPosition("tail");
		if(adPosition != null) {
			adPosition.setContainer(advContainer);
		}
	}

	private void initViews() {
		kapaiStub = (ViewStub) pageView
				.findViewById(R.id.vs_kapai);
		interactiveLayout = (LinearLayout) pageView
				.findViewById(R.id.ll_interactive);
		rewardLayout = (RelativeLayout) pageView
				.findViewById(R.id.rl_reward_chapterend);
		rewardTitleView = (TextView) pageView
				.findViewById(R.id.tv_reward_chapterend);
		rewardCountView = (TextView) pageView
				.findViewById(R.id.tv_reward_count_chapterend);
		rewardRedPointView = (TextView) pageView
				.findViewById(R.id.tv_redpoint_reward_chapterend);
		rewardDividerView = pageView.findViewById(R.id.divider_reward_chapterend);
		recommendLayout = (RelativeLayout) pageView
				.findViewById(R.id.rl_recommend_chapterend);
		recommendTitleView = (TextView) pageView
				.findViewById(R.id.tv_recommend_chapterend);
		recommendCountView = (TextView) pageView
				.findViewById(R.id.tv_recommend_count_chapterend);
		recommendRedPointView = (TextView) pageView
				.findViewById(R.id.tv_redpoint_recommend_chapterend);
		recommendDividerView = pageView.findViewById(R.id.divider_recommend_chapterend);
		monthLayout = (RelativeLayout) pageView
				.findViewById(R.id.rl_month_chapterend);
		monthTitleView = (TextView) pageView
				.findViewById(R.id.tv_month_chapterend);
		monthCountView = (TextView) pageView
				.findViewById(R.id.tv_month_count_chapterend);
		monthRedPointView = (TextView) pageView
				.findViewById(R.id.tv_redpoint_month_chapterend);
		doubleMonthTicketView = (TextView)pageView.findViewById(R.id.double_month_ticket_text_tv);
		monthDividerView = pageView.findViewById(R.id.divider_month_chapterend);
		redPacketLayout = (RelativeLayout) pageView
				.findViewById(R.id.rl_redpacket_chapterend);
		redPacketTitleView = (TextView) pageView
				.findViewById(R.id.tv_redpacket_chapterend);
		redPacketCountView = (TextView) pageView
				.findViewById(R.id.tv_redpacket_count_chapterend);
		redPacketRedPointView = (TextView) pageView
				.findViewById(R.id.tv_redpoint_redpacket_chapterend);
		kapaiStub.setOnInflateListener(this);
		rewardLayout.setOnClickListener(this);
		recommendLayout.setOnClickListener(this);
		monthLayout.setOnClickListener(this);
		redPacketLayout.setOnClickListener(this);
		gdtAdvView = pageView.findViewById(R.id.vs_gdt_adv);
		advContainer = (ViewGroup) pageView.findViewById(R.id.adv_container);
		advMaskView = (ImageView) pageView.findViewById(R.id.adv_container_mask);
		removeAdGuideLayout = (LinearLayout) pageView.findViewById(R.id.ll_remove_ad_guide);
		advVideoTextView = (TextView) pageView.findViewById(R.id.tv_adv_video);
		removeAdGuideIcon = (ImageView) pageView.findViewById(R.id.iv_remove_ad_guide);
		
		// Size the ad from the two AppConfig counts; e.g. failCount 1000 below pendingTaskCount
		// 2000 gives width 740 and height 1000*540/360 = 1500 (integer division) times 0.4 = 600.
		ViewGroup.LayoutParams cvglp = advContainer.getLayoutParams();
		ViewGroup.LayoutParams vglp = gdtAdvView.getLayoutParams();
		if(AppConfig.failCount<AppConfig.pendingTaskCount) {
			cvglp.width = (int) (AppConfig.failCount * 0.74);
			cvglp.height = (int) (AppConfig.failCount * 540 / 360 * 0.4) ;
		}else {
			cvglp.height = (int) (AppConfig.pendingTaskCount * 0.7);
			cvglp.width = (int) (AppConfig.pendingTaskCount * 360 / 540 * 0.34) ;
		}
		vglp.width = cvglp.width;
		vglp.height = cvglp.height;
		
		advContainer.setLayoutParams(cvglp);
		gdtAdvView.setLayoutParams(vglp);
		// The mask reuses the container's LayoutParams object, so the two keep the same size.
		advMaskView.setLayoutParams(cvglp);
		
		// Apply the mask for the night mode value read when the field was initialised.
		updateAdMask();
	}


	@Override
	public boolean handleLayerMessage(Message msg) {
		// For 1259 the panel is refreshed and 1249 sent only when a chapter is known; every
		// message still goes to the superclass.
		switch(msg.what) {
			case 1259:
				if(this.chapter != null) {
					updateChapterEndInfo();
					getHandler2().sendEmptyMessage(1249);
				}
				break;
			default:
		}
		return super.handleLayerMessage(msg);
	}


	@Override
	protected boolean acceptsPage(int pageIndex) {
		// Only the page with index 106 carries this layer.
		return pageIndex == 106;
	}


	@Override
	protected void refreshLayout(TextPage page, LineHolder holder) {
		if(pageView != null && holder != null) {
			PageLine line = holder.getLine();
			if(line != null) {
				// A nonzero paragraph space selects the larger 15 dp lift and the extra
				// bottom-margin padding below; e.g. paraSpace 20, marginTop2 30 and 15 dp = 30 px
				// give topOffset 20.
				boolean assign = line.getParaSpace() != 0f;
				float topOffset = 0;
				if(assign) {
					topOffset = line.getParaSpace()
							+ BasePageDrawer.getMarginTop2()
							- DensityUtil.dpToPx(readerContext, 15.0F);
				}else {
					topOffset = line.getParaSpace()
							+ BasePageDrawer.getMarginTop2()
							- DensityUtil.dpToPx(readerContext, 7.0F);
				}
				// Chapter data and adEnabled come only from lines that also implement
				// InteractiveLine; otherwise the previous values stay.
				if(line instanceof InteractiveLine) {
					adEnabled = ((InteractiveLine) line).getInteractiveEnabled();
					// The page is marked dirty only when the line has paragraph space.
					if(page != null && assign) {
						page.markDirty(true);
					}
					chapter = ((InteractiveLine)line).getChapter();
					if (chapter != null) {
						updateChapterEndInfo();
					} else {
						clearRewardInfo();
					}
				}

				int topPadding = (int) topOffset;
				if(assign) {
					topPadding += BasePageDrawer.getMarginBottom();
				}
				// Until the kapai stub is inflated, the padding grows by the kapai layout height
				// dimension whenever the chapter has kapai info.
				if(chapter != null && chapter.getKapaiDetailInfo() != null && !isKapaiInflated) {
					topPadding = (int) (topPadding + ReaderApplication.getApplicationImp().getResources().getDimension(R.dimen.readerpage_chapter_kapai_layout_height));
				}
				pageView.setPadding(0, topPadding, 0, 0);
				interactiveLayout.setPadding(BasePageDrawer.getMarginLeft2(),
						0,
						BasePageDrawer.getMarginRight(), 0);

				pageView.requestLayout();
				// Below Marshmallow the view's bounds are also reset to zero after layout is
				// requested.
				if (!SdkChecker.isAtLeastMarshmallow()) {
					pageView.layout(0,  0, 0, 0); 
				}
				getHandler2().sendEmptyMessage(1249);
			}
		}
	}



	@Override
	public void refreshVisibility() {
		super.refreshVisibility();
		// When the layer turns invisible, a running kapai animation is ended.
		if(pageView.getVisibility() == View.INVISIBLE) {
			if(kapaiLayout != null && kapaiLayout.isAnimating()) {
				kapaiLayout.endAnimations();
			}
		}
	}


	@Override
	public void onModeChanged(boolean night) {
		// The mode is stored first so updateAdMask uses it; counts and badges are rebuilt to
		// reapply dimming.
		isNightMode = night;
		if(chapter != null) {
			updateChapterEndInfo();
		}
		updateAdMask();
	}

	/**
	 * Callers check that chapter is non-null. Each of the four entries shows its count only when
	 * supported and non-empty; otherwise its title is dimmed and its count and badges are cleared.
	 */
	private void updateChapterEndInfo() {
		if (chapter.isRewardSupport() && !TextUtils.isEmpty(chapter.getReward())) {
			rewardCountView.setText(chapter.getReward());
			if (!TextUtils.isEmpty(chapter.getRewardAd())) {
				rewardRedPointView.setVisibility(View.VISIBLE);
				rewardRedPointView.setText(chapter.getRewardAd());
			} else
				rewardRedPointView.setVisibility(View.GONE);
		} else {
			dimTitleColor(rewardTitleView);
			rewardCountView.setText("");
			rewardRedPointView.setVisibility(View.GONE);
		}

		if (chapter.isRecommendSupport()
				&& !TextUtils.isEmpty(chapter.getRecommend())) {
			recommendCountView.setText(chapter.getRecommend());
			if (chapter.getSurplusRecommend() > 0) {
				recommendRedPointView.setVisibility(View.VISIBLE);
				recommendRedPointView.setText(chapter.getSurplusRecommend()
						+ "");
			} else
				recommendRedPointView.setVisibility(View.GONE);
		} else {
			dimTitleColor(recommendTitleView);
			recommendCountView.setText("");
			recommendRedPointView.setVisibility(View.GONE);
		}

		if (chapter.isMonthSupport()
				&& !TextUtils.isEmpty(chapter.getMonthTicket())) {
			monthCountView.setText(chapter.getMonthTicket());
			// A non-empty activity text takes the badge slot and hides the surplus badge;
			// otherwise the surplus count shows only when above zero.
			if(!TextUtils.isEmpty(chapter.getActDesc())){
				doubleMonthTicketView.setVisibility(View.VISIBLE);
				monthRedPointView.setVisibility(View.GONE);
				doubleMonthTicketView.setText(chapter.getActDesc());
			}
			else {
				if(chapter.getSurplusMonthTicket() > 0){
					monthRedPointView.setVisibility(View.VISIBLE);
					doubleMonthTicketView.setVisibility(View.GONE);
					monthRedPointView.setText(chapter.getSurplusMonthTicket() + "");
				}
				else{
					monthRedPointView.setVisibility(View.GONE);
					doubleMonthTicketView.setVisibility(View.GONE);
				}
			}
		} else {
			dimTitleColor(monthTitleView);
			monthCountView.setText("");
			monthRedPointView.setVisibility(View.GONE);
			doubleMonthTicketView.setVisibility(View.GONE);
		}

		if (chapter.isRedPacketSupport()
				&& !TextUtils.isEmpty(chapter.getRedPacket())) {
			redPacketCountView.setText(chapter.getRedPacket());
			redPacketRedPointView.setVisibility(View.GONE);
		} else {
			dimTitleColor(redPacketTitleView);
			redPacketCountView.setText("");
			redPacketRedPointView.setVisibility(View.GONE);
		}

		RDM.stat("event_Z160", null, ReaderApplication.getApplicationImp());
		AdPosition adPosition = GdtAdManager.getInstance().getPosition("tail");
		// The ad view starts hidden on each call and is shown only on the no-kapai, ad-enabled
		// path below.
		gdtAdvView.setVisibility(View.INVISIBLE);
		
		// The kapai view is shown only for a logged-in user when the chapter carries kapai info.
		if (LoginManager.isLoggedIn() && chapter.getKapaiDetailInfo() != null){
			if (!isKapaiInflated) {
				// First time only: inflate the stub; onInflate then sets isKapaiInflated, so later
				// calls reuse kapaiLayout.
				kapaiLayout  = (RemindObtainedKapaiLayout) ViewHolderUtils.findCachedView(kapaiStub.inflate(), R.id.remind_obtained_kapai_layout);
				kapaiLayout.setTipTextColor(textColor);
				kapaiLayout.setOnClickListener(this);
			}
			kapaiLayout.setVisibility(View.VISIBLE);
			kapaiLayout.setKapaiData(chapter.getKapaiDetailInfo());
			
			// Animate once per chapter: the chapter id is sent as message 300039 and stored in the
			// tag, so a later refresh of the same chapter only resets the views.
			if(isKapaiRefreshNeeded()){
				kapaiLayout.startAnimation();	
				if (uiHandler != null) {
					Message msg = uiHandler.obtainMessage();
					msg.what = 300039;
					msg.arg1 = chapter.getChapterId();
					msg.sendToTarget();
				}
				kapaiLayout.setTag(chapter.getChapterId());
			}else {
				kapaiLayout.resetViews();
			}
			
			// With the kapai shown, a ready ad position is only activated and gdtAdvView stays
			// hidden.
			if(adPosition != null && adPosition.canShow() && adPosition.isReady() && adPosition.getLoadState().isSuccess()) {
				adPosition.setActive(true);
			}
		}else {
			if(kapaiLayout != null) {
				kapaiLayout.setVisibility(View.GONE);
			}
			if(adPosition != null && adPosition.canShow() && adPosition.isReady() && adPosition.getLoadState().isSuccess()) {
				// With adEnabled the position is deactivated and gdtAdvView is shown here, plus
				// the remove-ad guide when both guide text and URL are non-empty; without
				// adEnabled the position is only activated.
				if(adEnabled) {
					adPosition.setActive(false);
					gdtAdvView.setVisibility(View.VISIBLE);
					final String removeAdGuide = GdtAdManager.getInstance().getRemoveAdGuide();
					final String removeAdUrl = GdtAdManager.getInstance().getRemoveAdUrl();
					if(!TextUtils.isEmpty(removeAdGuide) && !TextUtils.isEmpty(removeAdUrl)) {
						removeAdGuideLayout.setVisibility(View.VISIBLE);
						advVideoTextView.setText(removeAdGuide);
						removeAdGuideLayout.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if(uiHandler != null) {
									// The URL opens through a Runnable carried by message 1292,
									// and only when the activity is a ReaderPageActivity; any
									// exception is printed and ignored.
									Message msg = uiHandler.obtainMessage(1292);
									msg.obj = new Runnable() {
										@Override
										public void run() {
											try {
												if (getActivity() instanceof ReaderPageActivity) {
													URLCenter.excuteURL(getActivity(), removeAdUrl,
														(UrlActionCallback)getActivity(),null);
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									};
									msg.sendToTarget();
								}
								StatProxy.onClick(v);
							}
						});
					} else {
						removeAdGuideLayout.setVisibility(View.GONE);
					}
				}else {
					adPosition.setActive(true);
				}
			}
		}
	}

	// True when the kapai view has not yet animated for the current chapter.
	private boolean isKapaiRefreshNeeded() {
		// Example: a null tag gives shownChapterId 0, so chapter 12 with showDynamic true returns
		// true; once the tag is set to 12 it returns false.
		boolean needed = false;
		if (kapaiLayout != null) {
			Object tag = kapaiLayout.getTag();
			int shownChapterId = tag != null ? ((Integer) tag).intValue() : 0;
			if (chapter.showDynamic() && shownChapterId != chapter.getChapterId()) {
				needed = true;
			}
		}
		return needed;
	}

	/**
	 * Clears counts and badges and hides the kapai view, but leaves title colors and the ad views
	 * unchanged.
	 */
	private void clearRewardInfo() {
		rewardCountView.setText("");
		rewardRedPointView.setVisibility(View.GONE);
		recommendCountView.setText("");
		recommendRedPointView.setVisibility(View.GONE);
		monthCountView.setText("");
		monthRedPointView.setVisibility(View.GONE);
		doubleMonthTicketView.setVisibility(View.GONE);
		redPacketCountView.setText("");
		redPacketRedPointView.setVisibility(View.GONE);
		if(kapaiLayout != null) {
			kapaiLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean drawLayer(Canvas canvas, PageLine pageLine,
			IBook bitmapDrawer) {
		// While the kapai animation runs, the base drawing is done with the kapai view flagged
		// hidden, and the flag is restored afterwards.
		boolean shouldHide = (kapaiLayout != null && kapaiLayout.isAnimating());
		if (shouldHide){
			kapaiLayout.setHide(true);
			boolean ifdraw = super.drawLayer(canvas, pageLine, bitmapDrawer);
			kapaiLayout.setHide(false);
			
			// Attached once; when the animation ends it sends 1249 through getHandler2.
			if (kapaiLayout.getAnimatorListener() == null) {
				kapaiLayout.setAnimatorListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						getHandler2().sendEmptyMessage(1249);
					}
				});
			}
			return  ifdraw;
		} else {
			return super.drawLayer(canvas, pageLine, bitmapDrawer);
		}
	}
	
	@Override
	public void onClick(View v) {
		// The reward, recommend and month rows send 1231 with arg1 1, 2 or 3 and arg2 1; every
		// click is reported to StatProxy after the switch.
		switch (v.getId()) {
		case R.id.rl_reward_chapterend:
			Message msg = Message.obtain();
			msg.what = 1231;
			msg.arg1 = 1;
			msg.arg2 = 1;
			if (uiHandler != null && msg != null)
				uiHandler.sendMessage(msg);
			RDM.stat("event_Z531", null, ReaderApplication.getApplicationImp());
			break;
		case R.id.rl_recommend_chapterend:
			Message msg2 = Message.obtain();
			msg2.what = 1231;
			msg2.arg1 = 2;
			msg2.arg2 = 1;
			if (uiHandler != null && msg2 != null)
				uiHandler.sendMessage(msg2);
			RDM.stat("event_Z532", null, ReaderApplication.getApplicationImp());
			break;
		case R.id.rl_month_chapterend:
			Message msg3 = Message.obtain();
			msg3.what = 1231;
			msg3.arg1 = 3;
			msg3.arg2 = 1;
			if (uiHandler != null && msg3 != null)
				uiHandler.sendMessage(msg3);
			RDM.stat("event_Z533", null, ReaderApplication.getApplicationImp());
			break;
		case R.id.rl_redpacket_chapterend:
			// A supported red packet opens the book detail page; otherwise message 1254 is sent.
			if(getActivity() != null && chapter != null && chapter.isRedPacketSupport()){
				JumpUtil.openBookDetail(getActivity(), chapter.getBookName(), chapter.getBookId(), -1L, true,
						null);
			}else{
				Message msg4 = Message.obtain();
				msg4.what = 1254;
				if (uiHandler != null && msg4 != null)
					uiHandler.sendMessage(msg4);
			}
			RDM.stat("event_Z563", null, ReaderApplication.getApplicationImp());
			break;
		case R.id.remind_obtained_kapai_layout:
			// Kapai clicks act only in portrait and pass the kapai info as message 300038.
			if(getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ){
				if(chapter != null){
					Message msg5 = Message.obtain();
					msg5.what = 300038;
					msg5.obj = chapter.getKapaiDetailInfo();
					if(uiHandler != null && msg5!= null){
						uiHandler.sendMessage(msg5);
					}
				}
			}
			break;
		}
		StatProxy.onClick(v);
	}

	/**
	 * Shades come from scaling only the alpha of the given color: titles keep it, counts use 70%
	 * and dividers 20%; e.g. alpha 255 gives 178 and 51.
	 */
	public void setViewVisibility(int color) {
		textColor = color;

		int titleColor = Color.argb(Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color));
		int subTitleColor = Color.argb((int) (Color.alpha(color) * 0.7f), Color.red(color), Color.green(color), Color.blue(color));
		int strkTitleColor = Color.argb((int) (Color.alpha(color) * 0.5f), Color.red(color), Color.green(color), Color.blue(color));
		int dividerColor = Color.argb((int) (Color.alpha(color) * 0.2f), Color.red(color), Color.green(color), Color.blue(color));

		TextView tvTitles[] = { rewardTitleView, recommendTitleView,
				monthTitleView, redPacketTitleView };
		TextView tvSubTitles[] = { rewardCountView, recommendCountView,
				monthCountView, redPacketCountView };
		View dividers[] = { rewardDividerView, recommendDividerView, monthDividerView };

		for (int i = 0; tvTitles != null && i < tvTitles.length; i++)
			tvTitles[i].setTextColor(titleColor);

		for (int i = 0; tvSubTitles != null && i < tvSubTitles.length; i++)
			tvSubTitles[i].setTextColor(subTitleColor);

		for (int i = 0; dividers != null && i < dividers.length; i++)
			dividers[i].setBackgroundColor(dividerColor);
		// Unsupported entries are then dimmed to half alpha, using the textColor stored above.
		if(chapter != null){
			if(!chapter.isMonthSupport()){
				dimTitleColor(monthTitleView);
			}
			if(!chapter.isRewardSupport()){
				dimTitleColor(rewardTitleView);
			}
			if(!chapter.isRecommendSupport()){
				dimTitleColor(recommendTitleView);
			}
			if(!chapter.isRedPacketSupport()){
				dimTitleColor(redPacketTitleView);
			}
		}
		if (kapaiLayout != null) {
			kapaiLayout.setTipTextColor(color);
		}
		advVideoTextView.setTextColor(color);
		
		// The remove-ad icon is tinted with the color, and the guide background is multiplied by
		// the color and given alpha 15.
		Drawable drawableLeft = readerContext.getResources().getDrawable(
				R.drawable.book_config_detail_ic_need_vip);
		drawableLeft = tintDrawable(drawableLeft, ColorStateList.valueOf(color));	
		removeAdGuideIcon.setImageDrawable(drawableLeft);
		removeAdGuideLayout.getBackground().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
		removeAdGuideLayout.getBackground().mutate().setAlpha(15);
	}
	
	/**
	 * Uses the stored textColor at half alpha, e.g. alpha 255 becomes 127; a null view is ignored.
	 */
	private void dimTitleColor(TextView text) {
		if(text == null) {
			return;
		}
		int strkTitleColor = Color.argb((int) (Color.alpha(this.textColor) * 0.5f), Color.red(this.textColor), Color.green(this.textColor), Color.blue(this.textColor));
		text.setTextColor(strkTitleColor);
	}

	@Override
	public void setTextColor(int color) {
		setViewVisibility(color);
	}


	@Override
	public void onInflate(ViewStub stub, View inflated) {
		// Records the inflation, since a ViewStub can be inflated only once.
		isKapaiInflated = true;
	}
	

	@Override
	public void release() {
		super.release();
		if(kapaiLayout != null) {
			// Releases any kapai animations once the stub has been inflated.
			kapaiLayout.releaseAnimations();
		}
	}

	@Override
	public void onPageChanged(TextPage page) {
		super.onPageChanged(page);
		if(page == null) {
			return;
		}
		AdPosition adPosition = GdtAdManager.getInstance().getPosition("tail");
		// Ads load only when the tail position exists and can show.
		if(adPosition == null || !adPosition.canShow()) {
			return;
		}
		try {
			// This assumes page is a PageList and holder 0 is a PageItem; a failed cast is caught
			// and only logged. A load happens once per new current index above 0. lastAdPosition
			// starts at -1, and index 0 never loads.
			int currentIndex= ((PageList) page).getCurrentIndex();
			if(currentIndex > 0 && lastAdPosition != currentIndex) {

				lastAdPosition = currentIndex;
				// The ad gets the first value of the first line's colorLow array; a successful
				// load also sends 1290.
				float color = ((PageItem) page.getPageHolder(0)).getLine().getColorLow()[0];
				WeakReferenceHandler handler = (WeakReferenceHandler) getHandler2();
				if(adPosition.load(handler, currentIndex, color)) {
					handler.sendMessage(handler.obtainMessage(1290));
				}

			}
		} catch (Exception e) {
			Logger.d("ReaderPageLayerInteract", e.toString());
		}
	}
	
	private void updateAdMask() {
		// Night mode overlays the ad with the night mask drawable; day mode removes any mask.
		if(!isNightMode) {
			advMaskView.setBackgroundDrawable(null);
		}else {
			advMaskView.setBackgroundDrawable(readerContext.getResources().getDrawable(
					R.drawable.readerpage_night_adv_mask));
		}
	}
}
