/*
 * Hosts the barrage comment overlays for comic pages, keeping one BarrageController per page,
 * keyed by comic id and picture id. displayPic starts or resumes the controller for the page the
 * reader has selected. submitBarrage adds one comment to an existing controller, or starts a new
 * controller seeded with it. removePicBarrage stops a controller and queues it for reuse.
 * Controllers position their views during onLayout, and visibility changes are forwarded to every
 * started controller. Drawing appends an external transform matrix to the canvas matrix, and
 * displayPic relies on setInitScale having recorded the selected picture id.
 */
package com.torratro.widget.barrage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.support.v4.util.ArrayMap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.torratro.activity.reader.TorraTroReadingBaseActivity;
import com.torratro.core.CommonConstants;
import com.torratro.entity.ComicBarrageInfo;
import com.torratro.entity.ComicSectionPicInfo;
import com.torratro.util.DimenUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * 漫画阅读弹幕容器
 * 
 * 
 */
public class TorraTroBarrageContainer extends ViewGroup {
	private static final String TAG = TorraTroBarrageContainer.class.getSimpleName();
	/**
	 * The value stays -1 until displayPic accepts a page.
	 */
	public int currentIndex = -1;// 弹幕展示的图片index

	private String selectedPicId;
	/**
	 * Divides the horizontal clip edges in onDraw; it stays 1 until setInitScale receives a
	 * nonzero scale.
	 */
	private float initScale = 1;
	private ArrayMap<String, BarrageController> barrageMap;
	private TorraTroReadingBaseActivity activity;
	private Queue<BarrageController> recycledBarrages;
	private Matrix transformMatrix;
	private Matrix canvasMatrix;

	public TorraTroBarrageContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TorraTroBarrageContainer(Context context) {
		this(context, null);
	}

	private void init() {
		// Children may draw past their own bounds. setWillNotDraw(false) is needed because a
		// ViewGroup skips onDraw by default.
		setClipChildren(false);
		setWillNotDraw(false);
		// barrageViews is declared further down; in this class it is only created here and emptied
		// in clearBarrages.
		this.barrageViews = new LinkedList();
		this.barrageMap = new ArrayMap();
		this.recycledBarrages = new LinkedList();
		transformMatrix = new Matrix();
		canvasMatrix = new Matrix();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The current canvas matrix is read, the page transform is appended with preConcat, and
		// the result is written back. The matrix and clip are not restored, so they still apply
		// when dispatchDraw draws the children afterwards.
		canvas.getMatrix(canvasMatrix);
		canvasMatrix.preConcat(transformMatrix);
		canvas.setMatrix(canvasMatrix);
		// Only the horizontal edges are divided by initScale; for example, with initScale 2 and
		// right 1080, the clip ends at 540.
		canvas.clipRect(getLeft() / initScale, getTop(), getRight() / initScale, getBottom());

		super.onDraw(canvas);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		try {
			// Any exception thrown while drawing the children is printed and swallowed.
			super.dispatchDraw(canvas);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// 这个神奇的回调保证了view的layout更新在绘制开始前
		if (barrageMap != null) {
			for (int i = 0; i < barrageMap.size(); i++) {
				barrageMap.valueAt(i).refreshViewsData(changed, l, t, r, b);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Every child is measured with the container's own specs before super sets the container's
		// size.
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void setVisibility(int visibility) {
		// Started controllers are updated before the container's own visibility changes; INVISIBLE
		// leaves the controllers untouched.
		updateVisibility(visibility);// 手动显示、隐藏弹幕
		super.setVisibility(visibility);
	}

	/**
	 * 手动切换弹幕的显示、隐藏
	 * 
	 * @param visibility
	 */
	public void updateVisibility(int visibility) {
		if (barrageMap != null) {
			for (int i = 0; i < barrageMap.size(); i++) {
				BarrageController controller = barrageMap.valueAt(i);
				if (controller.isStarted()) {
					if (visibility == VISIBLE) {
						controller.showViews();
					} else if (visibility == GONE) {
						controller.hideViews();
					}
				}
			}
		}
	}

	public void setActivity(TorraTroReadingBaseActivity activity) {
		this.activity = activity;
	}

	public TorraTroReadingBaseActivity getActivity() {
		return activity;
	}

	public void offsetBarrages(int offset, int isHorizontal) {
		// When isHorizontal is 0, every child moves vertically by offset pixels; any other value
		// scrolls the whole container horizontally instead.
		if (isHorizontal == 0) {
			for (int i = 0; i < getChildCount(); i++) {
				getChildAt(i).offsetTopAndBottom(offset);
			}
		} else {
			scrollBy(offset, 0);
		}
	}

	public void setTransformMatrix(Matrix transformMatrix) {
		// The matrix is copied into the container's own instance, so later changes made by the
		// caller take effect only on the next call.
		this.transformMatrix.set(transformMatrix);
		invalidate();
	}

	public Queue<TorraTroBarrageView> barrageViews;

	/**
	 * 显示当前阅读图片的弹幕：已有的弹幕继续播放，否则为选中的图片新建弹幕。
	 * 
	 * @param picInfo
	 *            当前阅读图片信息
	 * @param index
	 *            当前阅读图片的index
	 */
	public void displayPic(final ComicSectionPicInfo picInfo, int index) {
		try {
			// Nothing happens while the container is not visible, while the activity asks to hide
			// barrages, or on a recommendation page. The activity must already be set.
			if (getVisibility() != View.VISIBLE || activity.shouldHideBarrage() || picInfo.mComicRecommendPageInfo != null) {
				return;
			}
			this.currentIndex = index;
			if (barrageMap != null) {
				String mapKey = buildKey(picInfo);
				BarrageController controller = barrageMap.get(mapKey);
				if (controller != null) {
					// A controller for a page that is no longer selected is stopped and recycled.
					// For the selected page it is resumed if paused, or started if it has not
					// started yet.
					if (!getSelectedPicId().equals(picInfo.picId)) {
						removePicBarrage(picInfo);
					} else if (controller.isStarted()) {
						if (controller.isPaused()) {
							controller.resume();
						}
					} else {
						controller.start();
					}
				} else {
					// Only the selected picture gets a new controller, and a recycled controller
					// is taken before a new one is built.
					if (getSelectedPicId().equals(picInfo.picId)) {
						BarrageController barrage = recycledBarrages.poll();
						if (barrage == null) {
							barrage = new BarrageController(this);
						}
						barrage.setDataSource(picInfo);
						barrageMap.put(mapKey, barrage);
						barrage.start();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 停止并移除指定图片的弹幕，弹幕控制器放回复用队列
	 */
	public void removePicBarrage(final ComicSectionPicInfo picInfo) {

		if (picInfo != null && barrageMap != null && barrageMap.size() > 0) {
			String mapKey = buildKey(picInfo);
			BarrageController controller = barrageMap.get(mapKey);
			if (controller != null) {
				controller.stop();
				barrageMap.remove(mapKey);
				// The stopped controller is queued for reuse by a later displayPic or
				// submitBarrage.
				recycledBarrages.offer(controller);
			}
		}
	}

	private String buildKey(ComicSectionPicInfo picInfo) {
		// For example, comicId 12 and picId 3 give the key "12-3".
		return picInfo.comicId + "-" + picInfo.picId;
	}

	/**
	 * 清空所有弹幕
	 */
	public void clearBarrages() {
		if (barrageMap != null) {
			for (int i = 0; i < barrageMap.size(); i++) {
				// Every controller is stopped before the map is cleared. The reuse queue is
				// emptied too, so later pages build new controllers.
				barrageMap.valueAt(i).stop();
			}
			barrageMap.clear();
		}
		if (barrageViews != null) {
			barrageViews.clear();
		}
		if (recycledBarrages != null) {
			recycledBarrages.clear();
		}
	}

	public void restartBarrages() {
		if (getVisibility() == View.VISIBLE && barrageMap != null) {
			for (int i = 0; i < barrageMap.size(); i++) {
				// Every controller is paused while the container is visible; displayPic resumes
				// any paused controller for the selected page.
				barrageMap.valueAt(i).pause();
			}
		}
	}

	public void submitBarrage(ComicSectionPicInfo picInfo, ComicBarrageInfo barrageInfo) {
		if (picInfo == null || barrageInfo == null) {
			// picInfo is checked first, so the message names picInfo when both are null.
			throw new IllegalArgumentException("submitBarrage : " + (picInfo == null ? "picInfo = null" : "barrageInfo = null"));
		}
		// The text is measured with the page's initScale and the barrage text size converted to
		// pixels, before any controller sees the comment.
		TorraTroBarrageView.measureText(barrageInfo.content, picInfo.initScale, DimenUtil.Converter.toPixels(getContext(), CommonConstants.BARRAGE_TEXT_SIZE));
		if (barrageMap != null) {
			String mapKey = buildKey(picInfo);
			BarrageController barrage = barrageMap.get(mapKey);
			if (barrage != null) {
				barrage.submitBarrage(barrageInfo);
			} else {
				barrage = recycledBarrages.poll();
				if (barrage == null) {
					barrage = new BarrageController(this);
				}
				List<ComicBarrageInfo> barrages = new ArrayList<ComicBarrageInfo>();
				barrages.add(barrageInfo);
				// With no controller for the page, the page's barrage list is replaced by a
				// one-item list holding just this comment.
				picInfo.barrageList = barrages;
				barrage.setDataSource(picInfo);
				barrageMap.put(mapKey, barrage);
				barrage.start();
			}
		}
	}

	public String getSelectedPicId() {
		return selectedPicId;
	}

	public void setInitScale(float scale, String picId) {
		// A zero scale is ignored, so onDraw never divides by zero; the picture id is not recorded
		// in that case either.
		if (scale != 0){
			this.selectedPicId = picId;
			this.initScale = scale;
		}
		
	}

}
