/*
 * Shows a signature page for page type 107. The page holds a signature image, a stamp image, a
 * greeting with the logged-in user's nickname, and a date line, with separate landscape and
 * portrait layouts. A PageLoadPresenter fills the page through the PageLoadCallback methods, and a
 * HeaderPageRenderer draws over the layer's overlay. The layout is rebuilt only when the
 * orientation, computed from display metrics, changes. Message 1000513 reapplies the stored
 * colours, runs a measure and layout pass, and stops the presenter.
 */
package com.qq.reader.module.readpage.readerui.layer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.config.AppConfig;
import com.qq.reader.common.login.LoginManager;
import com.qq.reader.module.readpage.business.pageload.greeting.model.PageRecord;
import com.qq.reader.module.readpage.business.pageload.contract.PageLoadContract;
import com.qq.reader.module.readpage.business.pageload.presenter.PageLoadPresenter;
import com.qq.reader.module.readpage.header.HeaderPageRenderer;
import com.qq.reader.module.readpage.readerui.layer.overlay.PageLayer;
import com.qq.reader.readengine.kernel.TextPage;
import com.qq.reader.readengine.kernel.LineHolder;

/**
 * 作者签名层
 * 
 */
public class AuthorSignatureLayer extends PageLayer implements PageLoadContract.PageLoadCallback {
	/**
	 * The presenter receives this layer as its callback. pageView must exist before
	 * updateLayoutForOrientation, which adds the inflated layout into it.
	 */
	public AuthorSignatureLayer(Context context) {
		this.context = context;
		presenter = new PageLoadPresenter(context, this);
		signatureRenderer = new HeaderPageRenderer(context);
		pageView = new RelativeLayout(this.context);
		updateLayoutForOrientation();
	}

	private void updateLayoutForOrientation() {
		int orientation = getScreenOrientation();
		// The field starts at 0 and the helper returns only 1 or -1, so the first call always
		// inflates a layout. Later calls rebuild only when the orientation actually changes.
		if (this.orientation != orientation) {
			this.orientation = orientation;
			if (orientation == 1) {
				signatureView = (ViewGroup) View.inflate(
						this.context,
						R.layout.readerpage_author_signature_layer_land,
						null);
			} else {
				signatureView = (ViewGroup) View.inflate(
						this.context,
						R.layout.readerpage_author_signature_layer_prot,
						null);
			}
			((ViewGroup) pageView).removeAllViews();
			((ViewGroup) pageView).addView(signatureView,
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT));
			// View references must be looked up again because the earlier ones belong to the
			// removed layout.
			bindViews();
		}
	}

	// 1 = landscape, -1 = portrait
	private int getScreenOrientation() {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		int screentHeight = dm.heightPixels;
		int orientation;
		// Landscape requires height strictly less than width, so a square screen counts as
		// portrait. For example, 1080 wide by 1920 high gives -1.
		if (screentHeight < screenWidth) {
			orientation = 1;
		} else {
			orientation = -1;
		}
		return orientation;
	}

	private void bindViews() {
		signatureImage = (ImageView) signatureView
				.findViewById(R.id.author_signature_img);
		stamperImage = (ImageView) signatureView.findViewById(R.id.reader_stamper);
		// The stamp is drawn at 80% opacity.
		stamperImage.setAlpha(0.8f);
		nameText = (TextView) signatureView.findViewById(R.id.username);
		dateText = (TextView) signatureView.findViewById(R.id.tv_date);
		String author = LoginManager.getLoginState().getNickName();
		// A null or empty nickname leaves the greeting without a name.
		if (TextUtils.isEmpty(author)) {
			author = "";
		}
		nameText.setText("亲爱的" + author + "同学：");
		loadingMsg = (TextView) signatureView.findViewById(R.id.signature_loading_msg);
		pageView.setVisibility(View.GONE);
		// Needs the orientation field already updated, because the sizing branch reads it.
		updateImageSize();
	}

	@Override
	protected boolean acceptsPage(int type) {
		return type == 107;
	}

	@Override
	protected void drawOverlay(Canvas canvas) {
		// The parent overlay is drawn first, so the renderer draws on top of it.
		super.drawOverlay(canvas);
		signatureRenderer.draw(canvas);
	}

	@Override
	protected void applyPageLayout(TextPage page, LineHolder holder) {
		// The page flags are set before the parent's layout logic runs.
		page.setDrawByLayer(true);
		page.setLayerActive(true);
		super.applyPageLayout(page, holder);
	}

	@Override
	public void refreshVisibility() {
		pageView.setVisibility(View.INVISIBLE);
	}

	@Override
	public void setTitle(String subTitle) {
		dateText.setText(subTitle);
	}

	@Override
	public void setImage(Bitmap image) {
		signatureImage.setImageBitmap(image);
		// Once an image arrives, the loading message is replaced by the image.
		loadingMsg.setVisibility(View.GONE);
		signatureImage.setVisibility(View.VISIBLE);
	}

	@Override
	public void setBackground(Bitmap background) {
		stamperImage.setImageBitmap(background);
	}

	/**
	 * The argument is a colour, because setTextColor forwards here. A zero value is ignored, so
	 * the previous colour stays. LightingColorFilter(c, 0) multiplies each channel by c/255; for
	 * example, 0xFF808080 roughly halves the image's RGB values.
	 */
	public void setViewVisibility(int visibility) {
		if (visibility != 0) {
			signatureImage.setColorFilter(new LightingColorFilter(visibility,
					0));
			stamperImage.setColorFilter(new LightingColorFilter(visibility, 0));
			loadingMsg.setTextColor(visibility);
			this.textColor = visibility;
		}
	}

	/**
	 * Zero is ignored here as well. A non-zero colour is stored so refreshSignature can reapply it
	 * after a layout rebuild.
	 */
	public void setInfoColor(int infoColor) {
		if (infoColor != 0) {
			nameText.setTextColor(infoColor);
			dateText.setTextColor(infoColor);
			this.titleColor = infoColor;
		}
	}

	@Override
	public void setTextColor(int textColor) {
		setViewVisibility(textColor);
	}

	@Override
	public void setTitleColor(int titleColor) {
		setInfoColor(titleColor);
	}

	/**
	 * INVISIBLE keeps the layer's space in the layout. Message 1249 is posted with zero delay, so
	 * it is handled on a later loop pass rather than inline, and only if a handler exists.
	 */
	@Override
	public void onLoadComplete() {
		pageView.setVisibility(View.INVISIBLE);
		Handler handler = getHandler2();
		if (handler != null) {
			handler.sendEmptyMessageDelayed(1249, 0L);
		}
	}

	@Override
	public boolean handleLayerMessage(Message msg) {
		boolean handled = true;
		switch (msg.what) {
		case 1000513:
			refreshSignature();
			break;
		default:
			handled = super.handleLayerMessage(msg);
			break;
		}
		return handled;
	}
	
	/**
	 * The layout is rebuilt first so the stored colours land on the current views. Zero colours
	 * are skipped. The measure bounds come from two AppConfig values used as AT_MOST limits.
	 */
	public void refreshSignature() {
		updateLayoutForOrientation();
		setInfoColor(titleColor);
		setViewVisibility(textColor);
		pageView.measure(View.MeasureSpec.makeMeasureSpec(AppConfig.failCount, View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(AppConfig.pendingTaskCount, View.MeasureSpec.AT_MOST));
		// The inner layout is placed at the origin with its measured size.
		signatureView.layout(0, 0, signatureView.getMeasuredWidth(), signatureView.getMeasuredHeight());

		PageLoadPresenter presenter = this.presenter;
		if(presenter != null) {
			presenter.stop();
		}
	}

	private void updateImageSize() {
		// Width and height are scaled by fixed fractions per orientation, then truncated to int.
		// Portrait 1080x1920 gives 1080×0.719=776.52→776 and 1920×0.469=900.48→900. Landscape
		// 1920x1080 gives 545 by 629.
		if (orientation != 1) {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			imageSize[0] = dm.widthPixels * 0.719f;
			imageSize[1] = dm.heightPixels * 0.469f;
		} else {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			imageSize[0] = dm.widthPixels * 0.284f;
			imageSize[1] = dm.heightPixels * 0.583f;
		}
		ViewGroup.LayoutParams params = signatureImage.getLayoutParams();
		params.width = (int) imageSize[0];
		params.height = (int) imageSize[1];
		signatureImage.setLayoutParams(params);
	}

	/**
	 * Only hands over the record; loading begins when requestSignature starts the presenter.
	 */
	public void setSignatureSource(PageRecord pageInfo) {
		if (presenter != null) {
			presenter.setRecord(pageInfo);
		}
	}

	public void requestSignature() {
		if (presenter != null) {
			presenter.start();
		}
	}

	@Override
	public void release() {
		super.release();
		requestSignature();
	}

	@Override
	public void setSubtitle(String subTitle) {
		// Replaces the whole greeting line, including the nickname set in bindViews.
		nameText.setText(subTitle);
	}

	@Override
	public void onPrepare(TextPage pageInfo) {
		super.onPrepare(pageInfo);
	}

	private Context context;
	private ViewGroup signatureView;
	private ImageView signatureImage;
	private ImageView stamperImage;
	private TextView nameText;
	private TextView dateText;
	private TextView loadingMsg;
	private int textColor;
	private int titleColor;
	private int orientation;
	private float[] imageSize = new float[2];
	private HeaderPageRenderer signatureRenderer;
	private PageLoadPresenter presenter;
}
