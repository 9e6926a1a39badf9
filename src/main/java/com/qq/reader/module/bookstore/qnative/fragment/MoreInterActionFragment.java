/*
 * Shows a list page and, when the viewer owns it, adds a public/private switch that reads and
 * updates the user's interaction privacy status on the server. For the owner, onCreateView and
 * reLoadData start a status fetch, and initCardListView adds the switch and a tip row as list
 * headers, each at most once. A click on a radio button goes through setPrivacyStatus, which may
 * first show a one-time confirmation dialog, and then solvePriStatusUpdate sends the new status.
 * Network callbacks post coded messages to the main thread through handleThingsInMainThread, which
 * updates the radios, mLastCheckedId and mPriStatus and shows toasts. Status 0 means public and 1
 * means private.
 */
package com.qq.reader.module.bookstore.qnative.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.appconfig.AppConfig;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.common.readertask.protocol.GUserInteractivePrivacyStateGetTask;
import com.qq.reader.common.readertask.protocol.UpdateUserInteractivePrivacyStateTask;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.AlertDialog;
import com.qq.reader.view.CustomToast;

import java.util.HashMap;

import org.json.JSONObject;

public class MoreInterActionFragment extends NativePageFragmentforOther {

	/**
	 * These are held as fields so the fetch result can re-check them once the switch header
	 * exists; they stay null until initSwitcher runs.
	 */
	RadioButton rb_interactive_public;
	RadioButton rb_interactive_private;
	/**
	 * Holds the id of the radio button last confirmed as the current state; setPrivacyStatus sends
	 * an update only when the checked button differs from it.
	 */
	private int mLastCheckedId;
	/**
	 * Holds the last status read from the server; it stays 0 until a fetch succeeds, so a switch
	 * built before then shows public.
	 */
	private int mPriStatus;

	/**
	 * True only when the entry bundle has PARA_IS_FROM_OWN equal to 1; other viewers never see the
	 * switch and never trigger status requests.
	 */
	private boolean isHost = false;
	/**
	 * These flags guard against adding the same header twice if initCardListView runs more than
	 * once.
	 */
	private boolean isSwitcherAdded = false;
	private boolean isTipAdded = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup paramViewGroup,
			Bundle paramBundle) {
		HashMap<String, Object> mbundlemap = this.getHashArguments();
		if (mbundlemap != null) {
			Bundle databundle = (Bundle) mbundlemap.get("key_data");
			if (databundle != null) {
				// A missing key reads as 0, so the page is then treated as not owned.
				isHost = databundle.getInt("PARA_IS_FROM_OWN") == 1;
			}
		}
		if (isHost) {
			// The fetch starts before the view exists; if the radios are not built when it
			// returns, only mPriStatus is stored and initSwitcher picks it up.
			getPriStatus();
		}
		return super.onCreateView(inflater, paramViewGroup, paramBundle);
	}

	@Override
	public void initCardListView(View parent, boolean isLoading) {
		super.initCardListView(parent, isLoading);
		// If getContext is null the header is skipped, and because the flag stays false it is
		// added on a later call.
		if (isHost && !isSwitcherAdded && getContext() != null) {
			final View interactView = LayoutInflater.from(getContext())
					.inflate(R.layout.interaction_switcher, null);
			initSwitcher(interactView);
			mXListView.addHeaderView(interactView);
			isSwitcherAdded = true;
		}
		// The tip row is shown to every viewer, owner or not, and sits below the switch because it
		// is added after it.
		if (!isTipAdded && getContext() != null) {
			mXListView.addHeaderView(this.generateTipView(getContext()));
			isTipAdded = true;
		}
	}

	@Override
	public void reLoadData() {
		super.reLoadData();
		if (isHost) {
			getPriStatus();
		}
	}

	private View generateTipView(final Context activity) {
		TextView tipView = new TextView(activity);
		AbsListView.LayoutParams ly = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				DisplayUtils.dip2px(50.0F));
		tipView.setLayoutParams(ly);
		int border = activity.getResources().getDimensionPixelOffset(
				R.dimen.common_left_right_margin);
		tipView.setGravity(Gravity.CENTER_VERTICAL);
		tipView.setPadding(border, 0, border, 0);
		// COMPLEX_UNIT_PX is used because getDimension already returns pixels; passing sp here
		// would scale the size twice.
		tipView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				activity.getResources().getDimension(R.dimen.text_size_class_2));
		tipView.setTextColor(ContextCompat.getColor(activity,
				R.color.text_color_c103));
		tipView.setText(R.string.inter_action_tip);
		return tipView;
	}

	private void initSwitcher(View interactSwitcher) {
		final RadioGroup radioGroup = (RadioGroup) interactSwitcher
				.findViewById(R.id.rg_show_interactive);
		rb_interactive_public = (RadioButton) interactSwitcher
				.findViewById(R.id.rb_show_interactive_public);
		rb_interactive_private = (RadioButton) interactSwitcher
				.findViewById(R.id.rb_show_interactive_private);
		radioGroup.setVisibility(View.VISIBLE);// 可以显示了
		RDM.stat("event_C290", null, ReaderApplication.getApplicationImp());

		// Any value other than 0 or 1 leaves both buttons as the layout defines them.
		if (mPriStatus == 0) {
			rb_interactive_public.setChecked(true);
			rb_interactive_private.setChecked(false);
		} else if (mPriStatus == 1) {
			rb_interactive_public.setChecked(false);
			rb_interactive_private.setChecked(true);
		}
		// This is read after the initial check, so a first click on the already-shown option sends
		// no update.
		mLastCheckedId = radioGroup.getCheckedRadioButtonId();

		rb_interactive_private.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("origin", "1");
				RDM.stat("event_C291", map,
						ReaderApplication.getApplicationImp());
				// The button is already checked when onClick runs, so setPrivacyStatus compares
				// the new checked id with mLastCheckedId.
				setPrivacyStatus(radioGroup, v.getId());
				StatProxy.onClick(v);
			}
		});

		rb_interactive_public.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("origin", "0");
				RDM.stat("event_C291", map,
						ReaderApplication.getApplicationImp());
				setPrivacyStatus(radioGroup, v.getId());
				StatProxy.onClick(v);
			}
		});
	}

	/**
	 * Sends the requested status and reports back by message code: 10002514 carries the server's
	 * priStatus on code 0, 10002515 carries the requested status on any other code, and 10002516
	 * carries the requested status on connection failure. A response that is not valid JSON is
	 * only logged.
	 */
	private void solvePriStatusUpdate(final int status) {
		UpdateUserInteractivePrivacyStateTask updateSetPriTask = new UpdateUserInteractivePrivacyStateTask(
				new ReaderTaskCallback() {
					@Override
					public void onConnectionRecieveData(
							ReaderProtocolTask task, String jsonStr, long flag) {
						try {
							JSONObject dataJson = new JSONObject(jsonStr);
							int code = dataJson.optInt("code");
							if (code == 0) {
								int priStatus = dataJson.optInt("priStatus");
								handleThingsInMainThread(10002514, priStatus);
							} else {
								handleThingsInMainThread(10002515, status);
							}

						} catch (Exception e) {
							Logger.e("Err", e.getMessage());
						}
					}

					@Override
					public void onConnectionError(ReaderProtocolTask task,
							Exception exception) {
						handleThingsInMainThread(10002516, status);
					}

				}, status);
		TaskScheduler.getInstance().addTask(updateSetPriTask);
	}

	/**
	 * Fetches the owner's current status. Only a code 0 response reaches the UI, through 10002517;
	 * errors or bad JSON leave everything unchanged.
	 */
	private void getPriStatus() {
		GUserInteractivePrivacyStateGetTask task = new GUserInteractivePrivacyStateGetTask(
				new ReaderTaskCallback() {
					@Override
					public void onConnectionRecieveData(
							ReaderProtocolTask task, String result, long flag) {
						try {
							JSONObject dataJson = new JSONObject(result);
							int code = dataJson.optInt("code");
							if (code == 0) {
								int priStatus = dataJson.optInt("priStatus");
								handleThingsInMainThread(10002517, priStatus);
							}
						} catch (Exception e) {
							Logger.e("Err", e.getMessage());
						}
					}

					@Override
					public void onConnectionError(ReaderProtocolTask task,
							Exception exception) {

					}

				});
		TaskScheduler.getInstance().addTask(task);
	}

	/**
	 * Gives the label for the success toast: 1 returns the private label, and any other value
	 * returns the public one.
	 */
	private String getPrivacyStr(int priStatus) {
		if (priStatus == 1) {
			return "私密";
		}
		return "公开";
	}

	/**
	 * Receives the status that failed to apply and checks the opposite button. For example, a
	 * failed switch to 0 (public) re-checks private. It records that id so the revert itself does
	 * not count as a change.
	 */
	private void failSetBackCheckOption(int priStatus) {
		View interactSwitcher = getView();
		int checkId;
		if (priStatus == 0) {
			checkId = R.id.rb_show_interactive_private;
		} else {
			checkId = R.id.rb_show_interactive_public;
		}
		if (interactSwitcher != null) {
			final RadioGroup radioGroup = (RadioGroup) interactSwitcher
					.findViewById(R.id.rg_show_interactive);
			if (radioGroup != null) {
				radioGroup.check(checkId);
				mLastCheckedId = checkId;
			}
		}
	}

	/**
	 * A new Handler on the main looper is built for each call, so callbacks from worker threads
	 * can touch views. The data travels as the message object and is read back as an Integer.
	 */
	private void handleThingsInMainThread(int msgId, final Object data) {
		Handler mainHandle = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 10002514:
					// The view may be gone if the fragment was destroyed while the request ran;
					// the toast still shows because it uses the application context.
					if (getView() != null) {
						RadioGroup radioGroup = (RadioGroup) getView()
								.findViewById(R.id.rg_show_interactive);
						if (radioGroup != null) {
							// On success, whatever button is now checked becomes the last known
							// state.
							mLastCheckedId = radioGroup
									.getCheckedRadioButtonId();
						}
					}
					String updateSucTip = String
							.format(ReaderApplication.getApplicationImp()
									.getResources()
									.getString(
											R.string.user_interactive_privacy_update_succ_tip),
									getPrivacyStr((Integer) msg.obj));
					CustomToast.makeToast(
							ReaderApplication.getApplicationImp(), updateSucTip,
							Toast.LENGTH_SHORT).show();
					break;
				case 10002515:
					failSetBackCheckOption((Integer) msg.obj);
					String updateFailTip = ReaderApplication
							.getApplicationImp()
							.getString(
									R.string.user_interactive_privacy_update_server_error);
					CustomToast.makeToast(
							ReaderApplication.getApplicationImp(), updateFailTip,
							Toast.LENGTH_SHORT).show();
					break;
				case 10002516:
					failSetBackCheckOption((Integer) msg.obj);
					String updateFailTip2 = ReaderApplication
							.getApplicationImp().getString(
									R.string.net_not_available);
					CustomToast.makeToast(
							ReaderApplication.getApplicationImp(), updateFailTip2,
							Toast.LENGTH_SHORT).show();
					break;
				case 10002517:
					// Only the fetch path updates mPriStatus; the radios are set only if
					// initSwitcher has already run.
					mPriStatus = (Integer) data;
					if (rb_interactive_public != null
							&& rb_interactive_private != null) {
						if (mPriStatus == 0) {
							rb_interactive_public.setChecked(true);
							rb_interactive_private.setChecked(false);
						} else if (mPriStatus == 1) {
							rb_interactive_public.setChecked(false);
							rb_interactive_private.setChecked(true);
						}
					}
					break;
				default:

					break;
				}
			}
		};
		Message msg = mainHandle.obtainMessage(msgId, data);
		mainHandle.sendMessage(msg);
	}

	private void setPrivacyStatus(final RadioGroup radioGroup, int checkId) {
		// Equal ids mean the click hit the option already confirmed, so nothing is sent.
		if (radioGroup.getCheckedRadioButtonId() != mLastCheckedId) {
			// If checkId matches neither button, the status stays 0 and public is sent.
			int priStatus = 0;
			if (checkId == R.id.rb_show_interactive_public) {
				priStatus = 0;
			} else if (checkId == R.id.rb_show_interactive_private) {
				priStatus = 1;
			}
			// the privacy tip dialog is shown only once, before the first switch to private
			if (priStatus == 1
					&& !AppConfig.Setting.hasShownInteractivePrivacyTip(
							ReaderApplication.getApplicationImp())) {
				AlertDialog alertDialog = new AlertDialog.AlertDialogBuilder(
						this.getActivity())
						.setTitle(R.string.exit)
						.setMessage(R.string.user_interactive_privacy_tip)
						.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								solvePriStatusUpdate(1);
							}
						})
						.setNegativeButton(R.string.cancel,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										// Cancel reverts the group to public without sending a
										// request, and mLastCheckedId is left as it was.
										radioGroup
												.check(R.id.rb_show_interactive_public);
									}
								}).create();
				// The tip is marked as shown when the dialog is built, before the user answers, so
				// a cancel does not bring it back on the next switch to private.
				AppConfig.Setting.setInteractivePrivacyTipShown(
						ReaderApplication.getApplicationImp(), true);
				if (alertDialog != null) {
					alertDialog.show();
				}
			} else {
				solvePriStatusUpdate(priStatus);
			}
		}
	}

}
