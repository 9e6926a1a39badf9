/*
 * Inflates an empty-state layout into this relative layout and offers chainable text setters, an
 * avatar loader and one call that chooses which regions are shown. Every constructor chains to the
 * three-argument form, which inflates and looks up the child views, so every setter relies on
 * those lookups having found each id. setViewsVisibility also moves the title's top padding from
 * 15dp to 74dp when the avatar block is hidden.
 */
package com.qq.reader.module.sns.question.card.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.utils.DisplayUtils;
import com.qq.reader.statistics.hook.view.HookRelativeLayout;

public class AudioStateEmptyView extends HookRelativeLayout {

	/**
	 * Stored by setVisibleFlag and set to true during construction.
	 */
	private boolean visibleFlag = true;
	private View rootView;

	private TextView contentView;
	private TextView titleView;
	private TextView bottomTipView;
	private TextView secondView;
	private ImageView avatarView;
	private View avatarContainer;
	private Context context;



	public AudioStateEmptyView(Context context){
		this(context, null);
	}
	public AudioStateEmptyView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AudioStateEmptyView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initViews();
		setVisibleFlag(true);
		// On Android, passing null still marks the view clickable, so this view takes taps without
		// acting on them and they do not reach views behind it.
		setOnClickListener(null);
	}

	private void initViews(){
		// Passing this as the root attaches the layout's children directly to this view and
		// returns this same view, so the findViewById calls below search those children.
		rootView = View.inflate(context, R.layout.audio_empty_layout,this);
		contentView = (TextView)findViewById(R.id.empty_page_content);
		titleView = (TextView)findViewById(R.id.empty_page_content_title);
		bottomTipView = (TextView)findViewById(R.id.empty_page_bottom_tip);
		secondView = (TextView)findViewById(R.id.empty_page_content_second);
		avatarView = (ImageView)findViewById(R.id.img_author_avatar);
		avatarContainer = findViewById(R.id.empty_avatar_container);
	}


	public AudioStateEmptyView setContent(CharSequence content) {
		contentView.setText(content);
		return this;
	}

	public AudioStateEmptyView setTitle(CharSequence content) {
		titleView.setText(content);
		return this;
	}

	public AudioStateEmptyView setBottomTip(CharSequence content) {
		bottomTipView.setText(content);
		return this;
	}

	public AudioStateEmptyView setSecondContent(CharSequence content) {
		secondView.setText(content);
		return this;
	}

	/**
	 * Loads through the shared image loader with small-avatar options; the avatar only appears
	 * once setViewsVisibility has been called with avatarContainer true.
	 */
	public void loadAvatar(String avatar){
		ImageLoader.getInstance(getContext()).displayImage(avatar,avatarView, ImageOptionsProvider.getInstance().getSmallAvatarOptions());
	}

	/**
	 * Each flag controls one region: true makes it VISIBLE and false makes it GONE, so hidden
	 * regions take no space. Example: (false, true, true, false, false) hides the avatar block,
	 * pads the title 74dp from the top and shows only title and content.
	 */
	public void setViewsVisibility(boolean avatarContainer,boolean title,
								   boolean content,boolean second,boolean bottom){
		if (avatarContainer){
			this.avatarContainer.setVisibility(View.VISIBLE);
			titleView.setPadding(0,DisplayUtils.dp(15),0,0);
		}else{
			this.avatarContainer.setVisibility(View.GONE);
			titleView.setPadding(0,DisplayUtils.dp(74),0,0);
		}
		if (title){
			 titleView.setVisibility(View.VISIBLE);
		}else {
			titleView.setVisibility(View.GONE);
		}

		if (content){
			contentView.setVisibility(View.VISIBLE);
		}else{
			contentView.setVisibility(View.GONE);
		}
		if (second){
			secondView.setVisibility(View.VISIBLE);
		}else{
			secondView.setVisibility(View.GONE);
		}
		if (bottom){
			bottomTipView.setVisibility(View.VISIBLE);
		}else{
			bottomTipView.setVisibility(View.GONE);
		}
	}

	public AudioStateEmptyView setVisibleFlag(boolean flag) {
		visibleFlag = flag;
		return this;
	}

}
