/*
 * Builds a dialog from one shared layout, ywlogin_qd_alertdialog, which is inflated once per
 * builder and handed to the AlertDialog wrapper as its content. Title, message, sub-message, edit
 * fields, buttons and custom views are parts of that layout; each setter fills one part, makes it
 * visible and returns the builder so calls can be chained. Window settings are forwarded to the
 * AlertDialog and applied when it shows. The show variants adjust spacing and background before
 * showing. A button click runs its listener, then dismisses unless told not to, then passes the
 * clicked view to StatProxy.onClick.
 */
package com.ixlefen.ywlogin.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.reader.statistics.StatProxy;
import com.ixlefen.ywlogin.ui.R;
import com.ixlefen.ywlogin.ui.utils.DPUtil;

public class DialogBuilder {
	public static final int BACKGROUND_STYLE_RECTANGLE = 0;
	public static final int BACKGROUND_STYLE_RECTANGLE_RADIUS = 1;
	/**
	 * Read only by the show variants. BACKGROUND_STYLE_RECTANGLE_RADIUS swaps in the rounded
	 * drawable there; the plain style leaves bgView's current background as it is.
	 */
	private int mBackGroundStyle = BACKGROUND_STYLE_RECTANGLE;

	/**
	 * Public so that BaseDialog can choose between setView2 and setView. Set it through
	 * setTransparent, which also forwards the flag to the dialog.
	 */
	public boolean transparent = false;
	protected AlertDialog dialog;
	/**
	 * Root of the inflated layout. Every lookup by id below searches this tree, and the same view
	 * is the dialog's content.
	 */
	protected View v;

	protected Context context;
	/**
	 * bgView (R.id.lin) receives the rounded background. bottomButtonView (sureOrNeutralLayout) is
	 * made visible whenever any button is set or restyled.
	 */
	private View bgView;
	private View nightView;
	private View bottomButtonView;
	private boolean forcedShown = false; // 为 true 时点击确定按钮不关闭对话框

	/**
	 * initView must run first because the AlertDialog takes the inflated view v at construction.
	 */
	public DialogBuilder(Context context) {
		initView(context);
		dialog = new AlertDialog(context, v);
	}

	/**
	 * Same as above, but also passes a theme resource to the platform dialog.
	 */
	public DialogBuilder(Context context, int theme) {
		initView(context);
		dialog = new AlertDialog(context, theme, v);
	}

	private void initView(Context context) {
		this.context = context;
		v = LayoutInflater.from(context).inflate(R.layout.ywlogin_qd_alertdialog,
				null);
		bgView = v.findViewById(R.id.lin);
		bottomButtonView = v.findViewById(R.id.sureOrNeutralLayout);
		nightView = v.findViewById(R.id.night);
	}

	public void setGravity(int gravity) {
		if (dialog != null) {
			dialog.setGravity(gravity);
		}
	}

	public void setWidth(int width) {
		if (dialog != null) {
			dialog.setWidth(width);
		}
	}

	public void setWindowAnimations(int resId) {
		if (dialog != null) {
			dialog.setWindowAnimations(resId);
		}
	}

	public void setTransparent(boolean isTransparent) {
		transparent = isTransparent;
		if (dialog != null) {
			dialog.setDialogBackgroundTransparent(isTransparent);
		}
	}

	/**
	 * <p>Title: 设置背景样式 </p>
	 * @param backGroundStyle
	 * <p> BACKGROUND_STYLE_RECTANGLE - 背景为矩形样式
	 * <p> BACKGROUND_STYLE_RECTANGLE_RADIUS - 背景为矩形圆角样式
	 */
	public void setBackGroundStyle(int backGroundStyle) {
		mBackGroundStyle = backGroundStyle;
	}

	/**
	 * Requires the title's layout params to be LinearLayout.LayoutParams, since they are cast
	 * before the margin is set.
	 */
	public void setTitleMarginLeft(int leftMargin){
		TextView titleView = (TextView) v.findViewById(R.id.title);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) titleView.getLayoutParams();
		layoutParams.leftMargin = leftMargin;
		titleView.setLayoutParams(layoutParams);
	}

	/**
	 * textsize goes to TextView.setTextSize(float), so it is read as scaled pixels (sp).
	 */
	public DialogBuilder setTitle(int titleId,int textColor,int textsize) {
		TextView titleView = (TextView) v.findViewById(R.id.title);
		if (titleView != null) {
			titleView.setText(titleId);
			titleView.setTextColor(textColor);
			titleView.setTextSize(textsize);
			titleView.setVisibility(View.VISIBLE);
		}
		return this;
	}
	/**
	 * A null or empty title is ignored and the title view stays as it was; the int overloads have
	 * no such check.
	 */
	public DialogBuilder setTitle(CharSequence title,int textColor,int textsize) {
		if (!TextUtils.isEmpty(title)) {
			TextView titleView = (TextView) v.findViewById(R.id.title);
			if (titleView != null) {
				titleView.setText(title);
				titleView.setTextColor(textColor);
				titleView.setTextSize(textsize);
				titleView.setVisibility(View.VISIBLE);
			}
		}
		return this;
	}
	public DialogBuilder setTitle(int titleId) {
		TextView titleView = (TextView) v.findViewById(R.id.title);
		if (titleView != null) {
			titleView.setText(titleId);
			titleView.setVisibility(View.VISIBLE);
		}
		return this;
	}

	public DialogBuilder setTitle(CharSequence title) {
		if (!TextUtils.isEmpty(title)) {
			TextView titleView = (TextView) v.findViewById(R.id.title);
			if (titleView != null) {
				titleView.setText(title);
				titleView.setVisibility(View.VISIBLE);
			}
		}
		return this;
	}

	/**
	 * Hides the title and shows the topmargin spacer with a bottom margin from
	 * DPUtil.dip2px(23.0F). The spacer's params change only when it is not yet visible, so
	 * repeated calls leave it alone.
	 */
	public void hideTitle(){
		TextView titleView = (TextView) v.findViewById(R.id.title);
		View v1 = v.findViewById(R.id.topmargin);
		if (titleView != null){
			if (titleView.getVisibility() == View.VISIBLE) {
				titleView.setVisibility(View.GONE);
			}
		}
		if (v1 != null){
			if (v1.getVisibility() != View.VISIBLE){
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) v1.getLayoutParams();
				layoutParams.setMargins(0, 0, 0, DPUtil.dip2px(23.0F));
				v1.setLayoutParams(layoutParams);
				v1.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 获取title TextView
	 * @return TextView title
	 */
	public TextView getTitleTextView(){
		TextView titleView = (TextView) v.findViewById(R.id.title);
		return titleView;
	}

	/**
	 * 获取Message TextView
	 * @return TextView Message
	 */
	public TextView getMessageTextView(){
		TextView messageView = (TextView) v.findViewById(R.id.desc);
		return messageView;
	}

	/**
	 * ScrollingMovementMethod lets a long message scroll inside its TextView.
	 */
	public DialogBuilder setMessage(int messageId) {
		TextView descView = (TextView) v.findViewById(R.id.desc);
		if (descView != null) {
			descView.setMovementMethod(new ScrollingMovementMethod());
			descView.setText(messageId);
			descView.setVisibility(View.VISIBLE);
		}
		return this;
	}

	public DialogBuilder setMessage(CharSequence message) {
		if (!TextUtils.isEmpty(message)) {
			TextView descView = (TextView) v.findViewById(R.id.desc);
			if (descView != null) {
				descView.setMovementMethod(new ScrollingMovementMethod());
				descView.setText(message);
				descView.setVisibility(View.VISIBLE);
			}
		}
		return this;
	}

	/**
	 * Same as setMessage, but fills the second text view, desc2.
	 */
	public DialogBuilder setSubMessage(int messageId) {
		TextView descView = (TextView) v.findViewById(R.id.desc2);
		if (descView != null) {
			descView.setMovementMethod(new ScrollingMovementMethod());
			descView.setText(messageId);
			descView.setVisibility(View.VISIBLE);
		}
		return this;
	}

	public DialogBuilder setSubMessage(CharSequence message) {
		if (!TextUtils.isEmpty(message)) {
			TextView descView = (TextView) v.findViewById(R.id.desc2);
			if (descView != null) {
				descView.setMovementMethod(new ScrollingMovementMethod());
				descView.setText(message);
				descView.setVisibility(View.VISIBLE);
			}
		}
		return this;
	}

	/**
	 * Requires the layout to contain mEditText. The hint and text setters make the field visible
	 * along with its content.
	 */
	public DialogBuilder setHintText(int messageId) {
		EditText mEditText = (EditText) v.findViewById(R.id.mEditText);
		mEditText.setHint(messageId);
		mEditText.setVisibility(View.VISIBLE);
		return this;
	}

	public DialogBuilder setHintText(CharSequence message) {
		EditText mEditText = (EditText) v.findViewById(R.id.mEditText);
		mEditText.setHint(message);
		mEditText.setVisibility(View.VISIBLE);
		return this;
	}

	public DialogBuilder setHintText2(CharSequence message) {
		EditText mEditText = (EditText) v.findViewById(R.id.mEditText2);
		mEditText.setHint(message);
		mEditText.setVisibility(View.VISIBLE);
		return this;
	}

	public DialogBuilder setText(CharSequence message) {
		EditText mEditText = (EditText) v.findViewById(R.id.mEditText);
		mEditText.setText(message);
		mEditText.setVisibility(View.VISIBLE);
		return this;
	}

	/**
	 * Returns an empty string when the field is absent, so callers need no null check.
	 */
	public String getEditTextString() {
		EditText mEditText = (EditText) v.findViewById(R.id.mEditText);
		return mEditText == null ? "" : mEditText.getText().toString();
	}

	public String getEditText2String() {
		EditText mEditText = (EditText) v.findViewById(R.id.mEditText2);
		return mEditText == null ? "" : mEditText.getText().toString();
	}

	/**
	 * 获取输入框，并将其设为可见
	 * 
	 * @return 输入框，不存在时为 null
	 */
	public EditText getEditText() {
		EditText mEditText = (EditText) v.findViewById(R.id.mEditText);
		if (mEditText != null) {
			mEditText.setVisibility(View.VISIBLE);
		}
		return mEditText;
	}
	
	public void setEditTextMaxEms( int ems) {
		EditText et_dialog = (EditText) v.findViewById(R.id.mEditText);
		if(et_dialog!=null){
			et_dialog.setMaxEms(ems);
		}
	}
	/**
	 * 获取第二个输入框，并将其设为可见
	 * 
	 * @return 输入框，不存在时为 null
	 */
	public EditText getEditText2() {
		EditText mEditText = (EditText) v.findViewById(R.id.mEditText2);
		if (mEditText != null) {
			mEditText.setVisibility(View.VISIBLE);
		}
		return mEditText;
	}

	/**
	 * getEditText has already made the field visible, so only a missing field skips this block.
	 * The keyboard request is posted to run on a later pass of the UI thread, after requestFocus
	 * and the current setup calls.
	 */
	public DialogBuilder showInputKeyboard() {
		final EditText editText = getEditText();
		if (editText != null && editText.getVisibility() == View.VISIBLE) {
			editText.requestFocus();
			editText.post(new Runnable() {
				@Override
				public void run() {
					InputMethodManager inputManager = (InputMethodManager) editText
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					if (inputManager != null) {
						inputManager.showSoftInput(editText, 0);
					}
				}
			});
		}
		return this;
	}

	public DialogBuilder setIcon(int resId) {

		return this;
	}

	public DialogBuilder setIcon(Drawable icon) {

		return this;
	}

	/**
	 * Only restyles the sure button and shows the button row; its text and click handling come
	 * from setPositiveButton.
	 */
	public DialogBuilder setPositiveButtonBG(int resId, int textColor) {
		TextView button = (TextView) v.findViewById(R.id.sure);
		button.setTextColor(textColor);
		button.setBackgroundResource(resId);
		bottomButtonView.setVisibility(View.VISIBLE);
		return this;
	}

	public DialogBuilder setPositiveButtonBG(Drawable icon, int textColor) {
		TextView button = (TextView) v.findViewById(R.id.sure);
		button.setTextColor(textColor);
		button.setBackgroundDrawable(icon);
		bottomButtonView.setVisibility(View.VISIBLE);
		return this;
	}
	
	/**
	 * Clicks always dismiss the dialog through the three-argument initClickListener, unless
	 * forceDialogShown(true) was set.
	 */
	public DialogBuilder setPositiveButton(int textId,
			final DialogInterface.OnClickListener listener) {
			TextView button = (TextView) v.findViewById(R.id.sure);
			button.setText(textId);
			button.setVisibility(View.VISIBLE);
			bottomButtonView.setVisibility(View.VISIBLE);
			initClickListener(button, listener, DialogInterface.BUTTON_POSITIVE);
		return this;
	}

	public DialogBuilder setPositiveButton(final CharSequence text,
			final DialogInterface.OnClickListener listener) {
		setPositiveButton(text, listener, true);
		return this;
	}

	/**
	 * Passing false for dismiss keeps the dialog open after the click. Passing true still yields
	 * to forceDialogShown.
	 */
	public DialogBuilder setPositiveButton(final CharSequence text,
			final DialogInterface.OnClickListener listener, boolean dismiss) {
		TextView button = (TextView) v.findViewById(R.id.sure);
		button.setText(text);
		button.setVisibility(View.VISIBLE);
		bottomButtonView.setVisibility(View.VISIBLE);
		initClickListener(button, listener, DialogInterface.BUTTON_POSITIVE,
				dismiss);
		return this;
	}

	/**
	 * The negative button uses R.id.cancel and always dismisses after its listener runs;
	 * forcedShown does not apply to it.
	 */
	public DialogBuilder setNegativeButton(int cancelId,
			final DialogInterface.OnClickListener listener) {
		TextView button = (TextView) v.findViewById(R.id.cancel);
		button.setText(cancelId);
		button.setVisibility(View.VISIBLE);
		bottomButtonView.setVisibility(View.VISIBLE);
		initClickListener(button, listener, DialogInterface.BUTTON_NEGATIVE);
		return this;
	}

	public DialogBuilder setNegativeButton(CharSequence cancelId,
			final DialogInterface.OnClickListener listener) {
		TextView button = (TextView) v.findViewById(R.id.cancel);
		button.setText(cancelId);
		button.setVisibility(View.VISIBLE);
		bottomButtonView.setVisibility(View.VISIBLE);
		initClickListener(button, listener, DialogInterface.BUTTON_NEGATIVE);
		return this;
	}

	public DialogBuilder setNeutralButton(int textId,
			final DialogInterface.OnClickListener listener) {
		TextView button = (TextView) v.findViewById(R.id.neutral);
		button.setText(textId);
		button.setVisibility(View.VISIBLE);
		bottomButtonView.setVisibility(View.VISIBLE);
		initClickListener(button, listener, DialogInterface.BUTTON_NEUTRAL);
		return this;
	}

	public DialogBuilder setNeutralButton(CharSequence text,
			final DialogInterface.OnClickListener listener) {
		TextView button = (TextView) v.findViewById(R.id.neutral);
		button.setText(text);
		button.setVisibility(View.VISIBLE);
		bottomButtonView.setVisibility(View.VISIBLE);
		initClickListener(button, listener, DialogInterface.BUTTON_NEUTRAL);
		return this;
	}

	private void initClickListener(final View view,
			final DialogInterface.OnClickListener listener, final int type) {
		initClickListener(view, listener, type, true);
	}

	/**
	 * On click, the listener runs first and receives the AlertDialog and the button constant. Then
	 * comes dismissal, then StatProxy.onClick. Inside onClick, the parameter v is the clicked
	 * button and shadows the layout field.
	 */
	private void initClickListener(final View view,
			final DialogInterface.OnClickListener listener, final int type,
			final boolean closed) {
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(dialog, type);
				}
				// Dismisses only if closed is set, the dialog is still showing (the listener may
				// already have closed it), and not (forcedShown on the positive button). For
				// example, with forcedShown true, the sure button keeps the dialog open but the
				// cancel button still closes it.
				if (closed && dialog.isShowing()
						&& !(forcedShown && (type == DialogInterface.BUTTON_POSITIVE))) {

					dialog.dismiss();
				}
				StatProxy.onClick(v);
			}
		});
	}

	/**
	 * These call the platform dialog directly; both constructors set dialog, so it is non-null
	 * here.
	 */
	public DialogBuilder setCancelable(boolean cancelable) {
		dialog.setCancelable(cancelable);
		return this;
	}

	public DialogBuilder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
		dialog.setOnCancelListener(onCancelListener);
		return this;
	}

	public DialogBuilder setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
		dialog.setOnKeyListener(onKeyListener);
		return this;
	}

	/**
	 * 设置触摸对话框外部区域是否解散对话框
	 * @param canceledOnTouchOutside
	 */
	public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside){
		dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
	}

	/**
	 * 添加自定义view，左右边距为 length_20
	 *
	 * @param view
	 * @return
	 */
	public DialogBuilder setView(View view) {
		// Both margins come from R.dimen.length_20; getDimension returns pixels as a float, and
		// the cast drops any fraction.
		return setView(view, (int)context.getResources().getDimension(R.dimen.length_20),(int)context.getResources().getDimension(R.dimen.length_20));
	}

	/**
	 * 添加自定义view，无左右边距
	 *
	 * @param view
	 * @return
	 */
	public DialogBuilder setViewNoPadding(View view) {
		return setView(view, 0,0);
	}

	/**
	 * 添加自定义view
	 *
	 * @param view
	 * @param padding_left
	 * @param padding_right
	 * @return
	 */
	public DialogBuilder setView(View view, int padding_left, int padding_right) {
		// Each call adds another child to custom_view and removes nothing, so calling it twice
		// shows both views.
		ViewGroup custom_view = (ViewGroup) v.findViewById(R.id.custom_view);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = padding_left;
		lp.rightMargin = padding_right;
		custom_view.addView(view, lp);
		custom_view.setVisibility(View.VISIBLE);
		return this;
	}

	/**
	 * 添加自定义view
	 *
	 * @param view
	 * @param padding_left
	 * @param padding_right
	 * @param height
     * @return
     */
	public DialogBuilder setView(View view, int padding_left, int padding_right,int height) {
		// height is a pixel value or a LayoutParams constant used as the child's height.
		ViewGroup custom_view = (ViewGroup) v.findViewById(R.id.custom_view);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
		lp.leftMargin = padding_left;
		lp.rightMargin = padding_right;
		custom_view.addView(view, lp);
		custom_view.setVisibility(View.VISIBLE);
		return this;
	}

	/**
	 * 添加自定义view，透明背景时使用
	 * @param view
	 * @param padding_left
	 * @param padding_right
     * @return
     */
	public DialogBuilder setView2(View view, int padding_left, int padding_right) {
		// Targets custom_view2, the container BaseDialog uses when transparent is set.
		ViewGroup custom_view = (ViewGroup) v.findViewById(R.id.custom_view2);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = padding_left;
		lp.rightMargin = padding_right;
		custom_view.addView(view, lp);
		custom_view.setVisibility(View.VISIBLE);
		return this;
	}

	/**
	 * 添加自定义view，边距参数不生效
	 * 
	 * @param view
	 * @param paddingLeft
	 * @param paddingTop
	 * @param paddingRight
	 * @param paddingBottom
	 * @return
	 */
	public DialogBuilder setView(View view, int paddingLeft, int paddingTop,
			int paddingRight, int paddingBottom) {
		// Adds the view to layoutContainer rather than custom_view.
		RelativeLayout layoutContainer = (RelativeLayout) v
				.findViewById(R.id.layoutContainer);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutContainer.addView(view, lp);
		layoutContainer.setVisibility(View.VISIBLE);
		return this;
	}

	/**
	 * When a message shows without a title, the topmargin spacer is shown in place of the title.
	 * The rounded drawable is set only for the radius style; choosing the plain style after a
	 * rounded show does not change bgView back.
	 */
	public DialogBuilder show() {
		TextView desc = (TextView) v.findViewById(R.id.desc);
		TextView title = (TextView) v.findViewById(R.id.title);
		if(desc.getVisibility() == View.VISIBLE && title.getVisibility() == View.GONE) {
			v.findViewById(R.id.topmargin).setVisibility(View.VISIBLE);
		}
		if (mBackGroundStyle == BACKGROUND_STYLE_RECTANGLE_RADIUS) {
			bgView.setBackgroundResource(R.drawable.ywlogin_qd_dialog_background);
		}
		dialog.show();
		return this;
	}

	/**
	 * Centers the dialog at WRAP_CONTENT width (70% of the display in AlertDialog). Unlike
	 * showAtCenter(), it keeps whatever background style was already chosen.
	 */
	public DialogBuilder showAtCenter(boolean isCentered) {
		TextView desc = (TextView) v.findViewById(R.id.desc);
		TextView title = (TextView) v.findViewById(R.id.title);
		if(desc.getVisibility() == View.VISIBLE && title.getVisibility() == View.GONE) {
			v.findViewById(R.id.topmargin).setVisibility(View.VISIBLE);
		}
		setGravity(Gravity.CENTER);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setWindowAnimations(android.R.style.Animation_Dialog);
		if (mBackGroundStyle == BACKGROUND_STYLE_RECTANGLE_RADIUS) {
			bgView.setBackgroundResource(R.drawable.ywlogin_qd_dialog_background);
		}
		dialog.show();
		return this;
	}

	/**
	 * Forces the radius style, so the background check below always passes.
	 */
	public DialogBuilder showAtCenter() {
		TextView desc = (TextView) v.findViewById(R.id.desc);
		TextView title = (TextView) v.findViewById(R.id.title);
		if(desc.getVisibility() == View.VISIBLE && title.getVisibility() == View.GONE) {
			v.findViewById(R.id.topmargin).setVisibility(View.VISIBLE);
		}

		setGravity(Gravity.CENTER);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackGroundStyle(BACKGROUND_STYLE_RECTANGLE_RADIUS);
		setWindowAnimations(android.R.style.Animation_Dialog);
		if (mBackGroundStyle == BACKGROUND_STYLE_RECTANGLE_RADIUS) {
			bgView.setBackgroundResource(R.drawable.ywlogin_qd_dialog_background);
		}
		dialog.show();
		return this;
	}

	/**
	 * width goes to AlertDialog.setWidth: a pixel count or MATCH_PARENT, with WRAP_CONTENT meaning
	 * 70% of the display width.
	 */
	public DialogBuilder showAtCenter(int width) {
		TextView desc = (TextView) v.findViewById(R.id.desc);
		TextView title = (TextView) v.findViewById(R.id.title);
		if(desc.getVisibility() == View.VISIBLE && title.getVisibility() == View.GONE) {
			v.findViewById(R.id.topmargin).setVisibility(View.VISIBLE);
		}
		setGravity(Gravity.CENTER);
		setWidth(width);
		setBackGroundStyle(BACKGROUND_STYLE_RECTANGLE_RADIUS);
		setWindowAnimations(android.R.style.Animation_Dialog);
		if (mBackGroundStyle == BACKGROUND_STYLE_RECTANGLE_RADIUS) {
			bgView.setBackgroundResource(R.drawable.ywlogin_qd_dialog_background);
		}
		dialog.show();
		return this;
	}

	/**
	 * Returns the builder unchanged; the dialog already exists from the constructor.
	 */
	public DialogBuilder create() {
		return this;
	}

	public boolean isShowing() {
		return dialog.isShowing();
	}

	/**
	 * Dismisses only a showing dialog, and prints any exception from dismiss instead of throwing
	 * it.
	 */
	public void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			try{
				dialog.dismiss();
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}

	public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
		if (null != dialog){
			dialog.setOnDismissListener(onDismissListener);
		}
	}

	/**
	 * Both constructors set v through initView, so this normally returns the same layout the
	 * dialog shows. The inflate branch runs only when v is null.
	 */
	public View getCommonView() {
		if (v == null) {
			v = LayoutInflater.from(context).inflate(
					R.layout.ywlogin_qd_alertdialog, null);
		}
		return v;
	}

	
	public AlertDialog getDialog() {
		return dialog;
	}
	
	/**
	* 强制显示dialog：为 true 时点击确定按钮(DialogInterface.BUTTON_POSITIVE)不会关闭对话框
	* @param show
	*/
	public void forceDialogShown(boolean show) {
		// Read at click time, so it can be changed while the dialog is open.
		forcedShown = show;
	}
}
