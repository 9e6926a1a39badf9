/*
 * Builds and shows a popup menu of actions for one paragraph comment passed in a Bundle, then
 * carries out the chosen action. initMenu picks the items from the comment's pub flag, whether its
 * uin matches the logged-in user, whether it is a reply, and a user type from the bundle. It logs
 * exposure stats and installs a click listener before showing the menu. Actions either open
 * dialogs (reply, note, delete confirmation, comment dialog) or queue server tasks on
 * TaskScheduler. The task callbacks update the comment, notify the two listeners and post toasts
 * to the UI thread. initMenu must run before any action, since every handler reads the stored
 * arguments and paragraphComment.
 */
package com.qq.reader.module.readpage.business.paragraphcomment.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.Toast;

import com.qq.reader.R;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.common.login.account.LoginUser;
import com.qq.reader.common.login.define.LoginDefine;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.readertask.TaskScheduler;
import com.qq.reader.common.readertask.ordinal.ReaderProtocolTask;
import com.qq.reader.common.readertask.ordinal.ReaderTaskCallback;
import com.qq.reader.common.readertask.protocol.CommentDetailSetBanCommentTask;
import com.qq.reader.common.readertask.protocol.NoteDeleteTask;
import com.qq.reader.common.readertask.protocol.ParaCommentReplyTask;
import com.qq.reader.module.readpage.business.paragraphcomment.callback.ParagraphCommentCallback;
import com.qq.reader.module.readpage.business.paragraphcomment.callback.ParagraphCommentViewCallback;
import com.qq.reader.module.readpage.business.paragraphcomment.model.ParagraphComment;
import com.qq.reader.module.readpage.readerui.ReaderTextPageView;
import com.qq.reader.module.sns.helper.CommentDialogHelper;
import com.qq.reader.readengine.model.ReaderNote;
import com.qq.reader.view.AlertDialog;
import com.qq.reader.view.CustomToast;
import com.qq.reader.view.NoteDialog;
import com.qq.reader.view.RemarkDialog;
import com.qq.reader.view.linearmenu.BaseLinearMenu;
import com.qq.reader.view.linearmenu.DefaultLinearMenu;

import org.json.JSONException;
import org.json.JSONObject;

public class ParagraphCommentMenu extends DefaultLinearMenu {
	/**
	 * Kept from initMenu; later read for "bookrealid" and "key_view_height", which come back as 0
	 * when absent.
	 */
	private Bundle arguments = null;
	private ParagraphComment paragraphComment;
	/**
	 * Gets the local note on edit and the comment on delete; when null, deletion always goes
	 * through the server task.
	 */
	private ParagraphCommentCallback noteListener;

	public ParagraphCommentMenu(Activity activity) {
		super(activity);
	}

	/**
	 * Told about the reply built from a successful response, or asked to reset after a failed
	 * reply.
	 */
	private ParagraphCommentViewCallback commentSink;

	/**
	 * Does nothing when arguments is null or holds no "paragraph_key" comment, so the menu only
	 * appears for a real comment; clearItems drops items from an earlier call so a reused menu
	 * does not stack them.
	 */
	public void initMenu(Bundle arguments) {
		if (arguments != null) {
			this.arguments = arguments;
			paragraphComment = (ParagraphComment) arguments.getSerializable("paragraph_key");
			if (paragraphComment != null) {
				clearItems();
				// Any nonzero "paragraph_key_user_type" unlocks the moderation items; a missing
				// key reads as 0.
				boolean hasBookModule = arguments.getInt("paragraph_key_user_type") != 0;
				// Compares the uin as a decimal string, so uin 12345 matches a guid of "12345"
				// only.
				boolean isMine = String.valueOf(paragraphComment.uin).equals(LoginDefine.getYwGuid(context));// 是否自己的段评
				boolean isReply = paragraphComment.isReply != 0;// 是否回复

				// A pub value of 0 gets share, edit and delete whatever the owner; every other
				// value goes through the ownership checks below.
				if (paragraphComment.pub == 0) {
					addItem(105, "分享", null);
					addItem(109, "编辑", null);
					addItem(106, "删除", null);
				} else {
					if (isMine || hasBookModule) {
						// The owner's top-level comment can be replied to, shared and deleted; the
						// owner's reply loses share.
						if (isMine && !isReply) {
							addItem(104, "回复", null);
							addItem(105, "分享", null);
							addItem(106, "删除", null);
						} else if (isMine) {
							addItem(104, "回复", null);
							addItem(106, "删除", null);
						} else {
							// A moderator on someone else's comment gets reply, delete and one
							// toggle: isLocked 1 shows unban (108), any other value shows the
							// seven-day mute (107).
							addItem(104, "回复", null);
							addItem(106, "删除", null);
							if (paragraphComment.isLocked == 1)
								addItem(108, "解禁", null);
							else
								addItem(107, "禁言七天", null);
						}
					} else {
						// Anyone else's public comment only offers reply and report.
						addItem(104, "回复", null);
						addItem(103, "举报", null);
					}
				}

				// Exposure stats are logged only for items that were actually added, detected by a
				// non-empty label.
				if (!TextUtils.isEmpty(getItemText(103))) {
					RDM.stat("event_Z50",null,context);
				}
				if (!TextUtils.isEmpty(getItemText(104))) {
					RDM.stat("event_Z52",null,context);
				}
				if (!TextUtils.isEmpty(getItemText(105))) {
					RDM.stat("event_Z54",null,context);
				}

				setItemClickListener(new BaseLinearMenu.ItemClickListener() {
					@Override
					public boolean onItemClick(int id, Bundle extras) {
						// Ids map to handlers as written: 103 (report) calls shareParagraph and
						// 105 (share) calls showNoteDialog.
						switch (id) {
							case 103:
								shareParagraph();
								RDM.stat("event_Z51",null,context);
								break;
							case 104:
								showReplyDialog();
								RDM.stat("event_Z53",null,context);
								break;
							case 105:
								showNoteDialog();
								RDM.stat("event_Z55",null,context);
								break;
							case 106:
								showDeleteDialog();
								break;
							case 107:
								setUserBanned(true);
								break;
							case 108:
								setUserBanned(false);
								break;
							case 109:
								saveToNote();
								break;
							default:
								break;
						}
						// Every id, unknown ones included, counts as handled.
						return true;
					}
				});

				show();
			}
		}
	}

	/**
	 * Silent unless both the listener and the comment's note exist.
	 */
	private void saveToNote() {
		if (noteListener == null || paragraphComment.mNote == null)
			return;
		noteListener.onNoteUpdated(paragraphComment.mNote);
	}

	private void shareParagraph() {
		if (getActivity() == null || paragraphComment == null)
			return;
		long bookrealid = arguments.getLong("bookrealid");
		// isReply 1 selects dialog type 8, any other value type 7.
		int type = paragraphComment.isReply == 1 ? 8 : 7;
		CommentDialogHelper.getInstance().showCommentDialog(getActivity(), type, paragraphComment.id, bookrealid);
	}

	private void showDeleteDialog() {
		// The comment is deleted only from the positive button; the negative button just closes
		// the dialog.
		AlertDialog deleteConfirmDialog = new AlertDialog.AlertDialogBuilder(context)
				.setTitle("删除").setMessage("删除本想法吗？")
				.setPositiveButton(R.string.delete_btn, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						deleteComment();
					}
				})
				.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {

					}
				}).create();

		deleteConfirmDialog.setDialogHeight(context.getResources().getDimensionPixelOffset(R.dimen.main_back_dialog_height));
		deleteConfirmDialog.show();
	}

	private void showReplyDialog() {
		// A note whose id is zero or negative is passed to the dialog as local.
		boolean isLocalNote = paragraphComment.mNote != null && paragraphComment.mNote.getId() <= 0;
		RemarkDialog remarkDialog = new RemarkDialog((Activity) context, true, isLocalNote);
		remarkDialog.adjustWindowHeight(arguments.getInt("key_view_height"));
		remarkDialog.setLineText(paragraphComment.lineContent);
		remarkDialog.setReplyTo(paragraphComment.userName);
		remarkDialog.setListener(new RemarkDialog.RemarkListener() {

			@Override
			public void onSubmit(String content, boolean pub) {
				submitReply(content);
			}

			@Override
			public void onExit() {
				// Clears the page's text selection whenever the dialog closes.
				ReaderTextPageView.resetSelection();
			}
		});
		remarkDialog.show();
	}

	private void showNoteDialog() {
		ReaderNote readerNote = paragraphComment.mNote;
		if (readerNote != null) {
			NoteDialog noteDialog = new NoteDialog((Activity) context, readerNote, 2);
			noteDialog.show();
		}
	}

	/**
	 * true mutes, false unbans; on code 0 isLocked is updated so the next initMenu offers the
	 * opposite toggle.
	 */
	private void setUserBanned(final boolean enable) {
		long bookrealid = arguments.getLong("bookrealid");
		TaskScheduler.getInstance().addTask(new CommentDetailSetBanCommentTask(new ReaderTaskCallback() {

			@Override
			public void onConnectionRecieveData(ReaderProtocolTask task, String result,
												long requestId) {
				try {
					// Unparseable JSON or any nonzero code gives the generic error toast.
					JSONObject json = new JSONObject(result);
					if (json.optInt("code") == 0) {
						if (enable) {
							showToast("已禁言");
							paragraphComment.isLocked = 1;
						} else {
							showToast("已解禁");
							paragraphComment.isLocked = 0;
						}
					} else {
						showError();
					}
				} catch (Exception e) {
					showError();
				}
			}

			@Override
			public void onConnectionError(ReaderProtocolTask task, Exception exception) {
				showNetworkError();
			}
		}, String.valueOf(paragraphComment.uin), bookrealid, enable));
	}

	private void submitReply(final String content) {
		// Server codes mapped to messages: not logged in, generic error, muted, limits of 500 a
		// day, 50 per book, 5 per chapter and 20 books, book closed to public comments, and a
		// level requirement; any other code falls back to showError.
		final SparseArray<String> errors = new SparseArray<String>();
		errors.put(-111, "未登录");
		errors.put(-1, "出错啦，请稍后重试");
		errors.put(-7, "已禁言");
		errors.put(-20, "每天最多发表500条想法");
		errors.put(-21, "单书每天最多发表50条想法");
		errors.put(-22, "单章每天最多发表5条想法");
		errors.put(-23, "每天最多在20本书发表想法");
		errors.put(-24, "书籍不允许发布公开段评");
		errors.put(-25, "LV2及以上可发表公开想法");

		ParaCommentReplyTask task = new ParaCommentReplyTask(paragraphComment.id,
				content, new ReaderTaskCallback() {
			@Override
			public void onConnectionRecieveData(ReaderProtocolTask task, String result, long requestId) {
				try {
					JSONObject json = new JSONObject(result);
					int code = json.optInt("code");
					if (code == 0) {
						// Builds a local reply from the response plus the login user so the view
						// can insert it; isAuthor is 1 only when showAuthorTag is 1, and a missing
						// tag defaults to 2, giving 0.
						ParagraphComment comment = new ParagraphComment();
						comment.id = json.optString("paraCmtId");
						comment.isReply = 1;
						comment.pub = 1;
						comment.fansLevel = json.optInt("fansLevel");
						comment.activityLevel = json.optInt("activeLevel");
						comment.uin = json.optLong("authorId");
						comment.isAuthor = json.optInt("showAuthorTag", 2) == 1 ? 1 : 0;
						comment.replyContent = content;

						LoginUser loginUser = LoginManager.getLoginState();
						if (loginUser != null) {
							comment.userName = loginUser.getNickName();
							comment.userIcon = loginUser.getAvatarUrl();
						}
						comment.replyNickName = paragraphComment.userName;
						// Replaces the authorId read above with the logged-in guid parsed as a
						// long.
						comment.uin = Long.parseLong(LoginDefine.getYwGuid(context));
						comment.creatTime = System.currentTimeMillis();
						if (commentSink != null)
							commentSink.onViewCommentInserted(comment);

						showToast("已回复");
					} else {
						// The view is reset before the toast on every nonzero code.
						if (commentSink != null)
							commentSink.onViewReset();
						if (errors.get(code) != null) {
							showToast(errors.get(code));
						} else {
							showError();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showError();
				}
			}

			@Override
			public void onConnectionError(ReaderProtocolTask task, Exception exception) {
				commentSink.onViewReset();
				showNetworkError();
			}
		});
		TaskScheduler.getInstance().addTask(task);
	}

	private void deleteComment() {
		// With no note or no listener the comment is deleted on the server, and success needs code
		// 0 (a missing code defaults to 1 and fails); otherwise it is handed to the listener
		// locally with no request.
		if (paragraphComment.mNote == null || noteListener == null) {
			NoteDeleteTask noteDeleteTask = new NoteDeleteTask(paragraphComment.id,
					new ReaderTaskCallback() {
						@Override
						public void onConnectionRecieveData(ReaderProtocolTask task, String result, long requestId) {
							try {
								JSONObject json = new JSONObject(result);
								if (json.optInt("code", 1) == 0) {
									if (noteListener != null)
										noteListener.onCommentAdded(paragraphComment);
									showToast("已删除");
								} else {
									showError();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								showError();
							}
						}

						@Override
						public void onConnectionError(ReaderProtocolTask task, Exception exception) {
							showNetworkError();
						}
					});
			TaskScheduler.getInstance().addTask(noteDeleteTask);
		} else {
			noteListener.onCommentAdded(paragraphComment);
			showToast("已删除");
		}
	}

	public void setNoteListener(ParagraphCommentCallback noteListener) {
		this.noteListener = noteListener;
	}

	public void setCommentListener(ParagraphCommentViewCallback commentListener) {
		this.commentSink = commentListener;
	}

	/**
	 * Casts context to Activity and posts the toast to the UI thread, so the task callbacks can
	 * call it.
	 */
	private void showToast(final String text) {
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				CustomToast.makeToast(context, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void showNetworkError() {
		showToast("网络异常，请稍后重试");
	}

	private void showError() {
		showToast("出错啦，请稍后重试");
	}
}
