/*
 * Renders reading-engine pages onto a Canvas: it holds the page size, a background paint and
 * bitmap, and a text paint whose typeface comes from the configured font file. The render methods
 * draw the background first, then drawPageContent decides whether a pay page replaces the text,
 * picks a laid-out page from the engine's layout and hands it to the subclass's drawPageLayers and
 * drawTextLayer. The background bitmap is kept as a private RGB_565 copy and is scaled to page
 * size lazily. setSize, setColor and setBitmap discard the cached bitmaps so that the next draw
 * rebuilds them.
 */
package com.qq.reader.readengine.page;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.qq.reader.module.readpage.business.paypage.view.PayPageView;
import com.qq.reader.module.readpage.readerui.layer.overlay.LayerManager;
import com.qq.reader.readengine.ReadEngine;
import com.qq.reader.readengine.interaction.CommandListener;
import com.qq.reader.readengine.interaction.TouchArea;
import com.qq.reader.readengine.interaction.TouchAreaManager;
import com.qq.reader.readengine.kernel.BaseReadEngine;
import com.qq.reader.readengine.kernel.PageIndex;
import com.qq.reader.readengine.kernel.TextPage;
import com.qq.reader.readengine.layout.TextMetrics;
import com.qq.reader.readengine.model.BookInfo;
import com.qq.reader.readengine.textselect.TextSelector;
import com.qq.reader.view.CustomToast;
import com.qq.reader.view.TextDrawer;

import format.epub.view.ZLRectNoteArrayList;
import format.epub.view.ZLTextElementAreaArrayList;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class BasePageDrawer implements PageStyle{
	
	/**
	 * Starts from the engine's layout config and is changed only by setSize; a width of 0 makes
	 * getContentWidth return 0.
	 */
	private int width = 0;
	private int height = 0;
	
	/**
	 * Owned copy made in setBitmap; scaledBitmap is derived from it and rebuilt whenever it is
	 * null.
	 */
	private Bitmap pageBitmap;
	protected Paint paint;
	private TextPaint textPaint;
	private Context context;
	
	
	private BaseReadEngine readContext;
	protected TextDrawer headerView;

	
	protected TextSelector textSelector;
	protected Bitmap scaledBitmap;
	private PayPageView payPageView;
	protected LayerManager layerHost;
	
	
	protected CommandListener decorator;
	
    /**
     * Created lazily by getLineDrawers; collectHighlights iterates the field directly, so
     * getLineDrawers must have run before it.
     */
    protected List<TouchArea> lineDrawers;
	
	
	/**
	 * Reads page size, background colour and font from the ReadEngine singleton, then registers
	 * itself with the engine through setDisplayInfo so the engine can query page metrics through
	 * PageStyle. If the font file is missing or createFromFile throws, the text paint falls back
	 * to SANS_SERIF.
	 */
	public BasePageDrawer(Context context,BaseReadEngine readContext) {
		this.context = context;
		this.width = ReadEngine.getInstance().getLayoutConfig().getPageWidth(); 
		this.height = ReadEngine.getInstance().getLayoutConfig().getPageHeight();
		
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(ReadEngine.getInstance().getStyleConfig().getBackgroundColor());
		
		textPaint = new TextPaint();
		textPaint.setAntiAlias(true);
		textPaint.setDither(false);

		File font = ReadEngine.getInstance().getStyleConfig().getFontFile();
		if (font != null && font.exists()) {
			try {
				textPaint.setTypeface(Typeface.createFromFile(font));
			} catch (Exception e) {
				textPaint.setTypeface(Typeface.SANS_SERIF);
			}
		} else {
			textPaint.setTypeface(Typeface.SANS_SERIF);
		}
		
		textPaint.setColor(Color.BLACK);
		textPaint.setTextAlign(Paint.Align.LEFT);
		
		
		this.readContext = readContext;
		this.readContext.setDisplayInfo(this);
		
		headerView = new TextDrawer(this.context);
		
		payPageView = new PayPageView(this.context,this.readContext);
		
		
	}
	
	
	
	
	public void setDecorator(CommandListener decorator)
	{
		this.decorator = decorator;
	}
	
	public void setTextSelector(TextSelector textSelector)
	{
		this.textSelector = textSelector;
	}
	
	

	private PageCache listener;
	
	public void setListener(PageCache listener)
	{
		this.listener = listener;
	}
	
	public PageCache getListener()
	{
		return this.listener;
	}
	

	
	/**
	 * The scaled cache is dropped only when the size actually changes, so setSize(1080, 1920) on a
	 * 1080x1920 drawer keeps it. It is not recycled when it is the same object as pageBitmap,
	 * because createScaledBitmap can return its source when the sizes already match.
	 */
	public void setSize(int width, int height)
	{
		if(this.width != width || this.height != height)
		{
			if(scaledBitmap != null)
			{
				if(scaledBitmap != this.pageBitmap)
				{
					scaledBitmap.recycle();
				}
				this.scaledBitmap = null;
				System.gc();
			}
		}
		
		this.width = width;
		this.height = height;
	}
	
	
	public void setColor(int color)
	{
		// With both bitmaps released, drawBackground falls back to filling the page with this
		// paint colour.
		this.recycleBitmaps();
		paint.setColor(color);
	}
	
	
	public int getColor()
	{
		// Returns -1 as a sentinel when no paint exists.
		if(paint == null)
			return -1;
		
		return paint.getColor();
	}
	
	
	/**
	 * Releases the previous bitmaps first, then stores an immutable RGB_565 copy, so the caller
	 * keeps ownership of the bitmap it passed in. Any Throwable, including running out of memory
	 * or a null argument, shows a toast and ends the process.
	 */
	public void setBitmap(Bitmap pageBackgroundBitmap)
	{
		try {
			this.recycleBitmaps();
			this.pageBitmap = pageBackgroundBitmap.copy(Bitmap.Config.RGB_565, false);
		
		} catch (Throwable e) {

			CustomToast.makeToast(context, "好像出问题了，请再试试", 0).show();						  
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}
	
	
	public void recycleBitmaps()
	{
		// Garbage collection is requested only when at least one bitmap was actually released.
		boolean recyc = false;
		if(this.pageBitmap != null)
		{
			this.pageBitmap.recycle();
			this.pageBitmap = null;
			recyc = true;
		}
		
		if(scaledBitmap != null)
		{
			scaledBitmap.recycle();
			this.scaledBitmap = null;
			recyc = true;
		}
		
		if(recyc)
		{
			System.gc();
		}
	}
	
	
	
	
	/**
	 * Only offset 0 paints anything; other offsets leave the canvas as it is. The scaled copy is
	 * created on the first draw and reused afterwards. Exceptions are printed and swallowed, which
	 * leaves the background unpainted.
	 */
	public void drawBackground(Canvas canvas, int pageOffset)
	{
		
	
		switch(pageOffset)
		{
			case 0:
				try 
		        {
					if(this.pageBitmap != null)
					{
						if(scaledBitmap == null)
						{
							scaledBitmap = Bitmap.createScaledBitmap(this.pageBitmap, width, height, false);
						}
						
						canvas.drawBitmap(scaledBitmap, 0, 0, paint);
						
					}
					else

					{
						if(paint != null)
							canvas.drawRect(0, 0, this.getPageWidth(), this.getPageHeight(), paint);
					}
				}
		        catch (Exception e)
		        {
		        	e.printStackTrace();
		        }
				break;
			default:
				break;
		}
	}
	
		
	
	public static int getMarginLeft2()
	{
		return ReadEngine.getInstance().getLayoutConfig().getLeftPadding();
	}
	
	public static int getMarginRight()
	{
		return ReadEngine.getInstance().getLayoutConfig().getRightPadding();
	}
	
	public static int getMarginTop2()
	{
		return ReadEngine.getInstance().getLayoutConfig().getTopPadding();
	}
	
	
	public static int getMarginBottom()
	{
		return ReadEngine.getInstance().getLayoutConfig().getBottomPadding();
	}
	
	@Override
	public int getContentHeight() {
		
		// For example, height 1920, top 60 and bottom 40 give 1820. Unlike the width, a zero
		// height is not special-cased.
		int contentHeight = this.height - getMarginTop2() - getMarginBottom();
		return contentHeight;
	}

	@Override
	public int getContentWidth() {
		
		if(this.width == 0 )
			return 0;
		
		// For example, width 1080 with left and right padding of 48 gives 984.
		int contentWidth = this.width -  getMarginLeft2() - getMarginRight();
		return contentWidth;
	}
	
	@Override
	public float getLineHeight()
	{
		// Derived from textPaint, so it follows setTextSize and updateTextSize.
		float lineSize = TextMetrics.lineHeight(textPaint);
		return lineSize;
		
	}
	
	@Override
	public int getPageWidth()
	{
		return width;
	}
	
	@Override
	public int getPageHeight()
	{
		return height;
	}
	
    public void setTextSize(float tsize)
    {
    	textPaint.setTextSize(tsize);
    }
    
    public void updateTextSize(float tsize)
    {
    	textPaint.setTextSize(tsize);
    }
    

	/**
	 * The body paint and the pay page share the text colour.
	 */
	public void setTextColor(int tcolor)
	{
		textPaint.setColor(tcolor);
		payPageView.setTextColor(tcolor);
	}
	
	public void setTitleColor(int tcolor)
	{
		payPageView.setTitleColor(tcolor);
	}
   
	
	public void setHeaderColor(int tcolor)
	{
		headerView.setColor(tcolor);
		payPageView.setPageHeaderColor(tcolor);
	}
	
	/**
	 * Re-reads the configured font. If the file exists but fails to load, the current typefaces
	 * are kept rather than falling back as the constructor does.
	 */
	public void applyTypeface() {
		File font = ReadEngine.getInstance().getStyleConfig().getFontFile();
		if (font != null && font.exists()) {
			Typeface typeface = null;
			try {
				typeface = Typeface.createFromFile(font);
			} catch (Exception e) {
				typeface = null;
			}
			if (typeface != null) {
				payPageView.setTypeface(typeface);
				getPaint().setTypeface(typeface);
			}
		} else {
			payPageView.setTypeface(Typeface.SANS_SERIF);
			getPaint().setTypeface(Typeface.SANS_SERIF);
		}
	}
   
	
    /**
     * When a payment is pending, menus are shown, highlights are cleared, the pay page is drawn
     * and no text page is chosen, so drawTextLayer receives a null page and false. Otherwise the
     * current index with pageOffset 1 prefers the layout's first page and falls back to the last
     * page if the first is null or fails checkState. Every other case uses the last page.
     */
    protected void drawPageContent(Canvas canvas, PageIndex pageIndex,
			ZLTextElementAreaArrayList highList, ZLRectNoteArrayList adList,
			TouchAreaManager adm, PageCursor cursor,
			ArrayList<CountBadge> arrayList, int pageOffset) {

		boolean isShowHeader = true;

		TextPage page = null;
		
		// offset 2 skips the pay page check
		if(pageOffset != 2)
		{
		
			boolean isPayPage = readContext.getPayState().isPayPending();
			
			if(isPayPage)
			{
				isShowHeader = false;
				layerHost.setAllMenuShown(true);
				highList.clear();
				
				this.payPageView.drawPage(canvas);
			}
			else
			{
				isShowHeader = true;
				layerHost.setAllMenuShown(false);
			}
		}

		if (isShowHeader) {

			switch (pageIndex) {
			case current:
				if (pageOffset == 1) {
					page = readContext.getLayout().getFirstPage();
					if (page == null || !page.checkState()) {
						page = readContext.getLayout().getLastPage();
					}
				} else
					page = readContext.getLayout().getLastPage();
				break;
			default:
				page = readContext.getLayout().getLastPage();
				break;
			}
			
			// An unusable page stops the whole draw, so drawTextLayer is skipped as well.
			if(page == null || !page.checkState())
			{
				return;
			}
				
			drawPageLayers(canvas, page, highList, adList, adm,
					cursor, arrayList);
		}
		
		// The text layer is drawn only when the engine has a book loaded.
		if(this.getReadContext().getBook() != null)
		{
			drawTextLayer(canvas, this.getReadContext().getBook().getBookModel(), page, isShowHeader);
		}
		
	}

	
	
	
	
	public abstract int getLayoutType();


	/**
	 * Called only with a page that is non-null and has passed checkState.
	 */
	protected abstract void drawPageLayers(Canvas canvas, TextPage currentPage,
			ZLTextElementAreaArrayList highList, ZLRectNoteArrayList adList,
			TouchAreaManager adm, PageCursor cursor,
			ArrayList<CountBadge> customBadges);
	
	
	/**
	 * isTxtPage is false, and page is null, when the pay page has been drawn instead of text.
	 */
	protected abstract void drawTextLayer(Canvas canvas, BookInfo book, TextPage page, boolean isTxtPage);


	
	public boolean canFlip()
	{
		return false;
	}

	
	/**
	 * Drives only the background offset used by the render methods; it is separate from the
	 * pageOffset argument that drawPageContent takes.
	 */
	private int pageOffset;
	
	
	
	/**
	 * Each touch area tests itself against the mode, highlight list, book and y position; only the
	 * areas that report a hit are registered with adm for drawHighlights.
	 */
	protected void collectHighlights(TouchAreaManager adm, int mode,
			ZLTextElementAreaArrayList highList, BaseReadEngine rc,
			float highlightY) {

		for (TouchArea ad : this.lineDrawers) {

			boolean isHit = ad.processElement(mode, highList, rc.getBook(),
					highlightY);

			if (isHit) {
				adm.addArea(ad);
			}

		}
	}
	
	protected void drawHighlights(TouchAreaManager adm, Canvas canvas) {

		// Draws every area registered in adm, including those added by collectHighlights.
		adm.drawAll(canvas);
	}

	abstract public boolean handleTouch(int x, int y);
	
	public boolean canScroll()
	{
		return false;
	}
	

	

	public int getPageOffset()
	{
		return pageOffset;
	}
	
	public void setPageOffset(int offset)
	{
		this.pageOffset = offset;
	}
	
	@Override
	public TextPaint getPaint()
	{
		return textPaint;
	}

	public BaseReadEngine getReadContext()
	{
		return this.readContext;
	}
	
	public Bitmap getPageBitmap()
	{
		return this.pageBitmap;
	}
	


	
	
	public void drawPage(Canvas canvas, PageIndex pageIndex,
			ZLTextElementAreaArrayList highList, ZLRectNoteArrayList adList,
			ArrayList<CountBadge> arrayList) {
		// Offset 2 bypasses the pay-page branch, and the touch-area manager and cursor are passed
		// as null. No background is drawn.
		drawPageContent(canvas, pageIndex, highList, adList, null, null, arrayList, 2);
	}
	
	
	/**
	 * Draws the background and the page content into the given bitmap.
	 */
	public void renderPageWithOptions(Bitmap bit, PageIndex pageIndex,
			ZLTextElementAreaArrayList highList, ZLRectNoteArrayList adList,
			TouchAreaManager adm, PageCursor cursor,
			ArrayList<CountBadge> arrayList, int pageOffset) {
		
		// The background uses the stored pageOffset field while the content uses the argument, so
		// the background is painted only when the field is 0.
		Canvas canvas = new Canvas(bit); 
		drawBackground(canvas, this.getPageOffset());
		drawPageContent(canvas, pageIndex, highList, adList, adm, cursor, arrayList, pageOffset);
	}
	
	public void renderPage(Bitmap bit, PageIndex pageIndex)
	{
		// Draws only the background, according to the stored page offset.
		Canvas canvas = new Canvas(bit); 
		drawBackground(canvas, this.getPageOffset());
	}
	
	
	
	
	
	
	public abstract void refresh();	
	
	public LayerManager getLayerHost() {
		return layerHost;
	}

	public void setLayerHost(LayerManager layerHost) {
		this.layerHost = layerHost;
	}
	
	public List<TouchArea> getLineDrawers() {
		
		// Creates the list on first access; callers fill this same instance, which
		// collectHighlights later reads.
		if(this.lineDrawers == null)
		{
			this.lineDrawers = new ArrayList<TouchArea>();
		}
		
		return this.lineDrawers;
	}
	
	public Context getContext() {
		return this.context;
	}

}
