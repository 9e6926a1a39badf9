/*
 * Holds the content of one share, filled through chainable setters, plus a load state and the
 * channel code that ShareHelper reads. Subclasses supply loadShareData, which either reports ready
 * data at once or calls the ShareDataListener later. They may override shareLocally and
 * onShareFinished, which ShareHelper calls during dispatch. getShareText builds a shortened text
 * from the title and summary, and makeSquare pads a bitmap to a square on white.
 */
package com.qq.reader.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.qq.greader.wxapi.WXAppShareConfig;
import com.qq.reader.R;

/**
 * Func: 分享基类，记录分享的基本信息
 */
public abstract class ShareInfo
{

	/* 分享状态 */
	protected int state = 0;

	private String tid;

	private int flag = 0;

	private String title;
	private String summary;
	private Bitmap image;// 分享图标
	private String thumbUrl;// 封面图标
	private String webUrl;// 分享链接
	private String sourceUrl;// 原文地址
	private String extraData = null;
	/**
	 * Set only by setWxShareEnum and never reset; ShareHelper checks it to choose the WeChat app
	 * share for channel 1.
	 */
	private boolean shareEnumSet = false;
	private WXAppShareConfig.WXAppShareEnum wxShareEnum = WXAppShareConfig.WXAppShareEnum.NONE;

	/**
	 * Stays -1 until setShareType is called, a value that matches none of ShareHelper's channel
	 * cases.
	 */
	protected int shareType = -1;

	public ShareInfo setWxShareEnum(WXAppShareConfig.WXAppShareEnum wxShareEnum){
		this.shareEnumSet = true;
		this.wxShareEnum = wxShareEnum;
		return this;
	}

	public boolean isShareEnumSet(){
		return this.shareEnumSet;
	}

	public WXAppShareConfig.WXAppShareEnum getWxShareEnum(){
		return  this.wxShareEnum;
	}

	/**
	 * 设置分享类型
	 * @param shareType 分享类型
	 */
	public ShareInfo setShareType(int shareType){
		this.shareType = shareType;
		return this;
	}

	public int getShareType(){
		return this.shareType;
	}

	/**
	 * 获取分享tid
	 * 
	 * @return tid
	 */
	public String getTid() {
		return tid;
	}

	/**
	 * 设置分享tid
	 * 
	 * @param tid
	 *            tid
	 * @return ShareInfo
	 */
	public ShareInfo setTid(String tid) {
		this.tid = tid;
		return this;
	}

	public String getTitle() {
		return title;
	}

	public ShareInfo setTitle(String title) {
		this.title = title;
		return this;
	}

	public String getSummary() {
		return summary;
	}

	public ShareInfo setSummary(String summary) {
		this.summary = summary;
		return this;
	}

	public Bitmap getImage() {
		return image;
	}

	public boolean hasImage() {
		return image != null;
	}

	public ShareInfo setImage(Bitmap image) {
		this.image = image;
		return this;
	}

	/** the share's picture by its address (a local file's too): the share shows it as its cover */
	public ShareInfo setImage(String imageUrl) {
		// Writes the same field as setThumbUrl, so whichever of the two is called last decides
		// getThumbUrl.
		this.thumbUrl = imageUrl;
		return this;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}

	public ShareInfo setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
		return this;
	}

	public String getWebUrl() {
		return webUrl;
	}

	public ShareInfo setWebUrl(String webUrl) {
		this.webUrl = webUrl;
		return this;
	}

	public String getSourceUrl() {
		return sourceUrl;
	}

	public ShareInfo setSourceUrl(String sourceUrl) {
		this.sourceUrl = sourceUrl;
		return this;
	}

	public int getFlag() {
		return flag;
	}

	public ShareInfo setFlag(int flag) {
		this.flag = flag;
		return this;
	}

	public String getExtraData() {
		return extraData;
	}
	
	public ShareInfo setExtraData(String extraData){
		this.extraData = extraData;
		return this;
	}

	/**
	 * 加载必要的分享信息
	 * 
	 * @param listener
	 *            数据加载完成或出错时回调
	 * @return 数据是否已就绪，true时直接分享，否则等待回调
	 */
	public abstract boolean loadShareData(Activity activity,
			ShareDataListener listener);

	/**
	 * 单独的分享逻辑实现分享请求方法
	 * 
	 * @param activity
	 *            分享页面
	 * @return 本条分享是否能够在本地完成分享处理
	 */
	public boolean shareLocally(Activity activity) {
		// The default false makes ShareHelper fall back to a plain text share for channel 5.
		return false;
	}

	/**
	 * 获取分享内容
	 */
	public String getShareText(Activity activity) {

		// Summary must be non-null. A summary longer than 40 characters is cut to its first 39
		// plus "...", so 50 characters become 42; one of exactly 40 stays whole. The template also
		// gets the title and the app name.
		return String.format(activity
				.getString(R.string.weibo_share_default_text_template),
				getTitle(), (getSummary().length() > 40 ? getSummary()
						.substring(0, 39) + "..." : getSummary()), activity
						.getString(R.string.app_name));
	}

	/**
	 * 数据加载监听接口
	 */
	public interface ShareDataListener {
		public void onLoaded(ShareInfo info);

		public void onError();
	}

	/**
	 * 分享流程结束后的回调
	 */
	public void onShareFinished() {

	}

	/**
	 * 获取分享状态
	 */
	public int getState() {
		return state;
	}

	/**
	 * 设置分享状态
	 */
	public void setState(int state){
		this.state = state;
	}

	/**
	 * 将图片补白为正方形
	 */
	public static Bitmap makeSquare(Bitmap bitmap){
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		// A non-empty square bitmap is returned as is; any other size gets a new bitmap.
		if(width > 0 && width == height){
			return bitmap;
		}

		//起始x,y坐标
		float xStart = 0,yStart = 0;
		//终点x,y坐标
		float xEnd = xStart + width,yEnd = yStart  + height;
		//新边长
		int sideLength = width;


		// The shorter side is offset by half the difference, using integer division. A 100x160
		// bitmap gets side 160 and is drawn at x 30; a 101x160 one is drawn at x 29.
		if(width < height){
			xStart = (height - width)/2;
			xEnd = width;
			yStart = 0;
			yEnd = height;
			sideLength = height;
		}else{
			xStart = 0;
			xEnd = width;
			// For example, a 160x100 bitmap gets side 160 and is drawn at y 30.
			yStart = (width - height)/2;
			yEnd = height;
			sideLength = width;
		}



		Bitmap dest = Bitmap.createBitmap(sideLength, sideLength, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(dest);

		Rect srcRect = new Rect(0,0,width,height);
		Rect destRect = new Rect((int)xStart,(int)yStart,(int)xEnd,(int)yEnd);

		//绘制白色背景
		canvas.drawColor(Color.WHITE);
		// A recycled source is skipped, leaving a plain white square.
		if(!bitmap.isRecycled()){
			canvas.drawBitmap(bitmap,xStart,yStart,null);

		}

		return dest;
	}
}
