/*
 * Shows one reply in a PK discussion as a list card and runs its like toggle. parseData builds a
 * PkItem and copies its agree status and count into mAgreeStatus and mAgree, which
 * attachAgreeView, doAgreeOnMainThread and doUnAgreeOnMainThread then read and change. A like is
 * shown in the view first, and then a ChapterEndParaiseTask is queued. Its callback either resaves
 * the data and sends a resave event, or posts doUnAgreeOnMainThread to the main looper to roll the
 * change back. Each agree change is written back into the item and sent through the event listener
 * by notifyRefreshOtherSameCard, together with the reply id and this card's hash code.
 */
package com.qq.reader.module.sns.reply.card;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.activity.ReaderBaseActivity;
import com.qq.reader.common.emotion.EmotionParser;
import com.qq.reader.common.login.LoginCallback2;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.common.readertask.protocol.ChapterEndParaiseTask;
import com.qq.reader.common.utils.CountFormatter;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.common.utils.JumpUtil;
import com.qq.reader.common.utils.TimeUtils;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.NativeUrlBuilder;
import com.qq.reader.module.bookstore.qnative.item.ReplyCommentItem;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.bookstore.secondpage.model.PkItem;
import com.qq.reader.module.sns.reply.card.ReplyCard;
import com.qq.reader.module.sns.reply.format.ReplyTextBuilder;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.CustomToast;
import com.qq.reader.widget.UserCircleImageView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PKReplyCard extends ReplyBaseCard implements ReplyCard
{

	public PKReplyCard(BaseNativePage bindPage, String cardId, int ctype)
	{
		super(bindPage, cardId, ctype);
	}
	/**
	 * Only 0 and -1 change the icon in attachAgreeView; any other value leaves the icon and colour
	 * as they were.
	 */
	public int mAgreeStatus = -1; // 点赞状态值 0 已点过赞  -1 未点赞
	public int mAgree;// 点赞数
	/**
	 * The zero-length array serves only as the monitor that doAgreeOnMainThread and
	 * doUnAgreeOnMainThread synchronize on.
	 */
	private byte[] lock = new byte[0];

	@Override
	public int getResLayoutId()
	{
		return R.layout.pkreply_layout;
	}

	/**
	 * Replaces the base parse rather than extending it, so parseKols from ReplyBaseCard is not
	 * called for this card.
	 */
	@Override
	protected boolean parseData(JSONObject obj)
	{
		boolean r = true;
		try
		{
			// mItem is a PkItem here, which is what lets customUserMedal cast it. If parseData
			// throws partway, mItem stays assigned and false is returned.
			mItem=new PkItem();
			mItem.parseData(obj);
			mAgreeStatus=mItem.agreeStatus;
			mAgree=mItem.agreeCount;
		}
		catch (Exception e)
		{
			Logger.w(TAG, e.getMessage());
			r = false;
		}
		return r;
	}

	@Override
	public void attachView()
	{
		// Does nothing when no item has been parsed.
		if (mItem != null)
		{
			View cardView = this.getCardRootView();
			cardView.setOnClickListener(mContentListener);
			
			// Clicks on the avatar go through the mask image that lies over it, so the avatar view
			// only shows the picture.
			ImageView avatarImgMask = (ImageView) ViewHolderUtils.findCachedView(this.getCardRootView(), R.id.avatar_img_mask);
			UserCircleImageView avator = (UserCircleImageView) ViewHolderUtils.findCachedView(cardView, R.id.avatar_img);
			setAvatarImage(avator, mItem.user.iconUrl, mItem.user.authorId, null);
			avatarImgMask.setOnClickListener(onUserClickListener);
			
			TextView username = (TextView) ViewHolderUtils.findCachedView(cardView, R.id.reply_comment_username);
			username.setText(mItem.user.nickName);
			username.setOnClickListener(onUserClickListener);

			LinearLayout usermedalContainer = (LinearLayout) ViewHolderUtils.findCachedView(this.getCardRootView(), R.id.reply_comment_usermedal_container);
			customUserMedal(usermedalContainer);
			
			TextView publishtime = (TextView) ViewHolderUtils.findCachedView(cardView, R.id.reply_comment_publishtime);
			// A server-supplied time text wins; createTime is formatted only when that text is
			// empty.
			if (!DisplayUtils.isEmptyString(mItem.publishTimeText))
			{
				publishtime.setText(mItem.publishTimeText);
			}
			else
				publishtime.setText(TimeUtils.formatTime(mItem.createTime));
			TextView content = (TextView) ViewHolderUtils.findCachedView(cardView, R.id.reply_comment_content);
			// The touch listener from the base class makes the clickable link spans built below
			// respond to touches.
			content.setOnTouchListener(fixClickSpanOnTouchProblemListener);
			// Each link target in the reply text is opened as a URL from the event listener's
			// activity.
			CharSequence  commentContent = ReplyTextBuilder.buildNoteText(mItem, new ReplyTextBuilder.OnLinkClickListener()
			{
				@Override
				public void onLinkClick(String targetId)
				{
					JumpUtil.openUrl(getEvnetListener().getFromActivity(), targetId, null);
				}
			});
			// Emoticons are parsed after the links are built, sized to the TextView's text size so
			// they match the surrounding text.
			commentContent = EmotionParser.parse(ReaderApplication.getApplicationImp(), commentContent, content.getTextSize());
			content.setText(commentContent);
			
			attachAgreeView();
			
		}
	}
	/**
	 * Paints only the like widgets from mAgree and mAgreeStatus. For example, mAgree 0 shows the 赞
	 * label and mAgree 12 shows CountFormatter's text for 12.
	 */
	private void attachAgreeView()
	{
		if (mItem != null)
		{
			TextView agreeTV = (TextView) ViewHolderUtils.findCachedView(this.getCardRootView(), R.id.reply_comment_agree);
			ImageView agreeTag = (ImageView) ViewHolderUtils.findCachedView(this.getCardRootView(), R.id.reply_comment_agree_tag);
			
			agreeTV.setText(mAgree > 0 ? "" + CountFormatter.format(mAgree) : "赞");
			View agreeClickLayout = ViewHolderUtils.findCachedView(this.getCardRootView(), R.id.reply_comment_agree_clicklayout);
			// The whole click layout, not just the icon, starts a like.
			agreeClickLayout.setOnClickListener(mParaiseListener);
			if (mAgreeStatus == 0)
			{
				agreeTag.setImageResource(R.drawable.bookclub_agree_press);
				agreeTV.setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(R.color.bookclub_textorange));
			}
			else if (mAgreeStatus == -1)
			{
				agreeTag.setImageResource(R.drawable.icon_new_agree_normal);
				agreeTV.setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(R.color.text_color_c103));
			}
		}
	}
	@Override
	protected void customUserMedal(LinearLayout usermedalContainer)
	{
		// The medal layout is inflated only into an empty container, so a reused card view does
		// not get a second copy.
		if(usermedalContainer.getChildCount() ==0)
		{
			LayoutInflater.from(usermedalContainer.getContext()).inflate(R.layout.reply_comment_pk_usermedal_layout, usermedalContainer, true);
		}
		ImageView pkSide=(ImageView) ViewHolderUtils.findCachedView(this.getCardRootView(), R.id.pk_side);
		// PK side 1 shows the red camp icon, 2 shows the blue one, and any other value hides the
		// icon.
		switch (((PkItem)mItem).pk) {
		case 1:
			pkSide.setImageResource(R.drawable.pk_camp_red);
			pkSide.setVisibility(View.VISIBLE);
			break;
		case 2:
			pkSide.setImageResource(R.drawable.pk_camp_blue);
			pkSide.setVisibility(View.VISIBLE);
			break;
		default:
			pkSide.setVisibility(View.GONE);
			break;
		}
		
		
		ImageView monthIcon=(ImageView) ViewHolderUtils.findCachedView(this.getCardRootView(), R.id.month_icon);
		DisplayUtils.setMonthIcon(mItem.getUser().monthTicket, monthIcon, false);
	}
	private View.OnClickListener onUserClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			// A user counts as an author only with a positive authorType and a non-empty authorId.
			// Such users open the author page, and everyone else opens the user home page by uid,
			// with each branch logging its own stat event.
			if (mItem.user != null && mItem.user.authorType > 0 && !TextUtils.isEmpty(mItem.user.authorId))
			{
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("origin", "6");

				RDM.stat("event_D139", map, ReaderApplication.getApplicationImp());
				JumpUtil.openAuthorPage(getEvnetListener().getFromActivity(), mItem.user.authorId, mItem.user.nickName, mItem.user.iconUrl, null);
			}
			else
			{
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("origin", "3");

				RDM.stat("event_C286", map, ReaderApplication.getApplicationImp());
				JumpUtil.goUserHomePage(getEvnetListener().getFromActivity(), mItem.user.uid, mItem.user.nickName, mItem.user.iconUrl, null);
			}
			StatProxy.onClick(v);
		}
	};
	private View.OnClickListener mContentListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			// The bundle is filled in place and then acted on by doAction, so its keys must all be
			// set before that call.
			NativeUrlBuilder nativeUrlBuilder = new NativeUrlBuilder(null);
			Bundle bundle = nativeUrlBuilder.getBundle();

			// There are three outcomes. A logged-out user is sent to log in, a reply that is still
			// being sent gets a toast, and otherwise the reply detail is opened with function_type
			// 5.
			if (!isLogin())
			{
				// 去登陆
				if (getEvnetListener() != null)
				{
					ReaderBaseActivity activity = (ReaderBaseActivity) getEvnetListener().getFromActivity();
					if (activity != null)
					{
						activity.setLoginNextTask(new LoginCallback2()
						{
							@Override
							public void onLoginResult(int code)
							{
								switch (code)
								{
								case 1:
									// performClick runs this listener again, now logged in, so the
									// click goes through as normal after a successful login.
									getCardRootView().performClick();
									break;
								default:
									break;
								}
							}

						});
						activity.startLogin();
					}
				}
				StatProxy.onClick(v);
				return;
			}
			else if (isFakeCard())
			{
				// 正在回复不能进入详情
				CustomToast.makeToast(ReaderApplication.getApplicationImp().getApplicationContext(), "正在发送回复，请稍后再试", Toast.LENGTH_SHORT).show();
				StatProxy.onClick(v);
				return;
			}
			else
			{
				bundle.putInt("function_type", 5);
				bundle.putInt("REPLY_STATUS", getReplyStatus());
				bundle.putString("REPLY_ID", mItem.replyId);
				bundle.putInt("CTYPE", getCtype());
				bundle.putString("REPLY_USER_NAME", mItem.user.nickName);
				bundle.putString("REPLY_UID", mItem.user.uid);
				bundle.putInt("REPLY_USER_BLACK", mItem.user.blackState);
				bundle.putString("BID", String.valueOf(mItem.bid));
				bundle.putString("COMMENT_ID", mItem.commentId);
				bundle.putString("PARA_TYPE_COMMENT_UID", mCommentUid);
				bundle.putInt("REPLY_TYPE", 1);
	
				// Passes the y of the card's bottom edge in window coordinates. For example, a top
				// at 400 px and a height of 150 px give 550.
				int[] position = new int[2];
				if (getCardRootView() != null)
				{
					getCardRootView().getLocationInWindow(position);
					bundle.putInt("PARA_TYPE_REPLY_CARD_POSITION", position[1] + getCardRootView().getHeight());
				}
	
				nativeUrlBuilder.doAction(getEvnetListener());
				StatProxy.onClick(v);
			}
		}
	};
	private Animation mAgreeAnimaiton;
	private Animation mUnAgreeAnimaiton;
	private Handler mHandler;
	{
		// This instance initializer runs on each construction, so every card loads its own two
		// animations. The handler is bound to the main looper so that network callbacks can post
		// view updates.
		mAgreeAnimaiton = AnimationUtils.loadAnimation(ReaderApplication.getApplicationImp(), R.anim.agreescale_out);
		mUnAgreeAnimaiton = AnimationUtils.loadAnimation(ReaderApplication.getApplicationImp(), R.anim.hasagree_shake);
		mHandler = new Handler(Looper.getMainLooper());

	}
	private View.OnClickListener mParaiseListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			// The item is captured at click time, so the login continuation likes that item even
			// if the card is rebound meanwhile.
			final ReplyCommentItem item = mItem;
			if (item == null)
				{
					StatProxy.onClick(v);
					return;
				}
			// The stat is logged before the login check, so clicks by logged-out users are counted
			// too.
			RDM.stat("event_Z449", null, ReaderApplication.getApplicationImp());
			if (!isLogin())
			{
				if (getEvnetListener() != null)
				{
					ReaderBaseActivity activity = (ReaderBaseActivity) getEvnetListener().getFromActivity();
					if (activity != null)
					{
						activity.setLoginNextTask(new LoginCallback2()
						{
							@Override
							public void onLoginResult(int code)
							{
								
								switch (code)
								{
								case 1:
									// The like happens only when the login result code is 1.
									doAgreeOnMainThread(item);
									break;
								default:
									break;
								}
					
							}

						});
						activity.startLogin();
					}
				}
			}else{
				doAgreeOnMainThread(item);
			}

			StatProxy.onClick(v);

		}
	};
	/**
	 * Only a reply that is not yet liked triggers a request. A liked one just shakes the icon, so
	 * a like is never undone from here.
	 */
	public void doAgreeOnMainThread(final ReplyCommentItem item)
	{
		if (item == null)
		{
			return;
		}
		// Ids containing client_fake mark a reply that is still being sent; it cannot be liked
		// yet.
		if (item.replyId.contains("client_fake"))
		{
			// 正在回复不能点赞
			CustomToast.makeToast(ReaderApplication.getApplicationImp().getApplicationContext(), "正在发送回复，请稍后再试", Toast.LENGTH_SHORT).show();
			return;
		}
		synchronized (lock)
		{
			final TextView agreeTV = (TextView) ViewHolderUtils.findCachedView(this.getCardRootView(), R.id.reply_comment_agree);
			final ImageView agreeTag = (ImageView) ViewHolderUtils.findCachedView(this.getCardRootView(), R.id.reply_comment_agree_tag);
			if (!TextUtils.isEmpty(item.replyId))
			{
				// Already liked: the count and status are left unchanged.
				if (mAgreeStatus == 0)
				{
					agreeTag.startAnimation(mUnAgreeAnimaiton);
					mUnAgreeAnimaiton.setAnimationListener(new Animation.AnimationListener()
					{
						@Override
						public void onAnimationStart(Animation animation)
						{
							agreeTag.setClickable(false);
						}

						@Override
						public void onAnimationRepeat(Animation animation)
						{
						}

						@Override
						public void onAnimationEnd(Animation animation)
						{
							agreeTag.setClickable(true);
						}
					});
					agreeTV.setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(R.color.bookclub_textorange));
				}
				else
				{
					// The view is updated before the server answers. For example, mAgree 4 becomes
					// 5 and the label shows 5 at once.
					mAgreeStatus = 0;
					mAgree++;
					agreeTV.setText(mAgree > 0 ? "" + CountFormatter.format(mAgree) : "赞");
					agreeTag.setImageResource(R.drawable.bookclub_agree_press);
					agreeTag.startAnimation(mAgreeAnimaiton);
					mAgreeAnimaiton.setAnimationListener(new Animation.AnimationListener()
					{
						@Override
						public void onAnimationStart(Animation animation)
						{
							agreeTag.setClickable(false);
						}

						@Override
						public void onAnimationRepeat(Animation animation)
						{
						}

						@Override
						public void onAnimationEnd(Animation animation)
						{
							agreeTag.setClickable(true);
						}
					});
					agreeTV.setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(R.color.bookclub_textorange));
					// The new state is written back into the item so that binding the item again
					// shows the same state.
					item.agreeCount = mAgree;
					item.agreeStatus = mAgreeStatus;
					notifyRefreshOtherSameCard();
					// The task is sent with the book id, reply id and ctype of this card.
					TaskScheduler.getInstance().addTask(new ChapterEndParaiseTask(new ReaderTaskCallback()
					{
						@Override
						public void onConnectionRecieveData(ReaderProtocolTask task, String result, long serverSequence)
						{
							// An empty response counts as a failure and rolls the like back on the
							// main thread.
							if (TextUtils.isEmpty(result))
							{
								mHandler.post(new Runnable()
								{
									@Override
									public void run()
									{
										doUnAgreeOnMainThread(item);
									}
								});
							}
							else
							{
								try
								{
									JSONObject json = new JSONObject(result);
									int code = json.optInt("code");
									// Codes 0 and 1 are both accepted. doReSave runs directly in
									// the callback, and only the resave event is posted to the
									// main looper.
									if (code == 0 || code == 1)
									{
										doReSave();
										mHandler.post(new Runnable()
										{
											@Override
											public void run()
											{
												notifyResaveData();
											}
										});
									}
									else
									{
										mHandler.post(new Runnable()
										{
											@Override
											public void run()
											{
												doUnAgreeOnMainThread(item);
											}
										});
									}
								}
								catch (JSONException e)
								{
									e.printStackTrace();
									// A response that is not valid JSON takes the same rollback
									// path as a connection error.
									onConnectionError(task, e);
								}

							}

						}

						@Override
						public void onConnectionError(ReaderProtocolTask task, final Exception error)
						{
							Logger.d("TPush", "onConnectionError " + error);
							mHandler.post(new Runnable()
							{
								@Override
								public void run()
								{
									doUnAgreeOnMainThread(item);
								}
							});

						}

					}, item.bid, item.replyId, getCtype()));
				}
			}
		}
	}
	/**
	 * Undoes a like in the view after a failed request and always shows the 点赞失败 toast first.
	 */
	public void doUnAgreeOnMainThread(ReplyCommentItem item)
	{
		synchronized (lock)
		{
			CustomToast.makeToast(ReaderApplication.getApplicationImp(), "点赞失败", Toast.LENGTH_SHORT).show();
			if (!TextUtils.isEmpty(item.replyId))
			{
				TextView agreeTV = (TextView) ViewHolderUtils.findCachedView(this.getCardRootView(), R.id.reply_comment_agree);
				// The count drops only when the card was liked and the count is positive, so it
				// never goes below zero. For example, 1 becomes 0 and the label falls back to 赞.
				if (mAgreeStatus == 0 && mAgree > 0)
				{
					mAgree -= 1;
					CharSequence text = mAgree > 0 ? "" + CountFormatter.format(mAgree) : "赞";
					agreeTV.setText(text);
				}
				ImageView agreeTag = (ImageView) ViewHolderUtils.findCachedView(this.getCardRootView(), R.id.reply_comment_agree_tag);
				agreeTag.setImageResource(R.drawable.icon_new_agree_normal);
				agreeTV.setTextColor(ReaderApplication.getApplicationImp().getResources().getColor(R.color.text_color_c103));
				// The status is reset to not liked even when the count was not lowered.
				mAgreeStatus = -1;
				item.agreeCount = mAgree;
				item.agreeStatus = mAgreeStatus;
				notifyRefreshOtherSameCard();
			}
		}
	}

	@Override
	public void refresh()
	{
		// Repaints only the like widgets, and only once the card has a root view.
		if (this.getCardRootView() != null)
		{
			attachAgreeView();
		}
	}
	/**
	 * Sends function_type 1001 with the refresh sub-action and the current count and status.
	 * Nothing is sent without an item or an event listener.
	 */
	public void notifyRefreshOtherSameCard()
	{
		if (mItem != null)
		{
			Bundle bundle = new Bundle();
			bundle.putInt("function_type", 1001);
			bundle.putString("key_sub_action", "refresh");
			bundle.putInt("key_agree", mAgree);
			bundle.putInt("key_agree_status", mAgreeStatus);
			bundle.putInt("key_card_hashcode", this.hashCode());
			bundle.putString("key_replyid", mItem.replyId);
			if (getEvnetListener() != null)
			{
				getEvnetListener().doFunction(bundle);
			}
		}

	}
	/**
	 * Same event type with the resave sub-action; unlike the refresh event it carries no counts.
	 */
	public void notifyResaveData()
	{
		if (mItem != null)
		{
			Bundle bundle = new Bundle();
			bundle.putInt("function_type", 1001);
			bundle.putString("key_sub_action", "resave");
			bundle.putInt("key_card_hashcode", this.hashCode());
			bundle.putString("key_replyid", mItem.replyId);
			if (getEvnetListener() != null)
			{
				getEvnetListener().doFunction(bundle);
			}
		}

	}
	
	/**
	 * Writes the card's current like state into obj under agreestatus and agree. It returns false
	 * and writes nothing when obj is null.
	 */
	@Override
	public boolean reSaveDataBuild(JSONObject obj) throws JSONException
	{
		boolean result = false;
		if (obj != null)
		{
			obj.put("agreestatus", mAgreeStatus);
			obj.put("agree", mAgree);
			result = true;
		}
		return result;
	}
	
	/**
	 * Takes a like state pushed from outside, mirrors it into the item and repaints, without any
	 * network call.
	 */
	@Override
	public void refreshAgreeView(int agree, int agreestatus)
	{
		mAgree = agree;
		mAgreeStatus = agreestatus;
		if (mItem != null)
		{
			mItem.agreeCount = mAgree;
			mItem.agreeStatus = mAgreeStatus;
		}
		refresh();
	}
	@Override
	public void resaveData()
	{
		// A JSONException from doReSave is printed and not passed on.
		try
		{
			doReSave();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	@Override
	public String replyId()
	{
		// Gives an empty string when there is no item, while getReplyid in the base class gives
		// null.
		return mItem == null ? "" : mItem.replyId;
	}
}
