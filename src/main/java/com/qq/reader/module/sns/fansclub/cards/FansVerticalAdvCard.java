/*
 * Shows a title over a vertical ticker of notices that scrolls by itself. parseData maps the JSON
 * into a NoticeEntity with Gson, and attachView sets the title, configures the looping pager,
 * reuses or creates a NoticePagerAdapter, loads the items, moves to page 50000 and starts the
 * loop. The adapter keeps a pool of inflated views, one per item or four for two looping items,
 * and maps pager positions onto them by modulo. When looping over more than one item it reports
 * 100000 pages. A click anywhere on the card opens the qurl of the item shown on the current page.
 */
package com.qq.reader.module.sns.fansclub.cards;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qq.reader.R;
import com.qq.reader.ReaderApplication;
import com.qq.reader.common.emotion.EmotionParser;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.common.monitor.RDM;
import com.qq.reader.common.qurl.URLCenter;
import com.qq.reader.common.utils.ViewHolderUtils;
import com.qq.reader.module.bookstore.qnative.card.BaseCommentCard;
import com.qq.reader.module.bookstore.qnative.page.BaseNativePage;
import com.qq.reader.module.sns.bookcomment.entity.NoticeEntity;
import com.qq.reader.module.sns.bookcomment.entity.NoticeItem;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.view.AdvLoopVerticalViewPager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FansVerticalAdvCard extends BaseCommentCard {
	/**
	 * Handed to the pager's setIntervalTime as the gap between automatic page changes.
	 */
	private final static int CIRCLE_DELAYED_TIME = 2000;
	/**
	 * Null until parseData succeeds; while it is null, attachView binds nothing.
	 */
	private NoticeEntity noticeEntity;
	
	public FansVerticalAdvCard(BaseNativePage bindPage,
			String magicName, int ctype) {
		super(bindPage, magicName, ctype);
	}

	@Override
	public int getResLayoutId() {
		return R.layout.localstore_card_comment_verticle_adv_1;
	}

	@SuppressWarnings("serial")
	@Override
	protected boolean parseData(JSONObject jsonObject) throws Exception {
		Gson gson = new Gson();
		noticeEntity = gson.fromJson(jsonObject.toString(), new TypeToken<NoticeEntity>(){}.getType());
		return true;
	}

	@Override
	public void attachView() {
		if(noticeEntity!= null){

			TextView title = (TextView)ViewHolderUtils.findCachedView(getCardRootView(), R.id.tv_vertical_adv_title);
			title.setText(noticeEntity.getTitle());

			final AdvLoopVerticalViewPager viewPager = (AdvLoopVerticalViewPager)ViewHolderUtils.findCachedView(getCardRootView(), R.id.vp_text_advs);
			viewPager.setIntervalTime(CIRCLE_DELAYED_TIME);

			/**
			 * 每次切换页面后重新开始循环滚动
			 */
			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
			    public void onPageScrolled(int travel, float arg1, int arg2) {}

				@Override
			    public void onPageSelected(int row) {
					if( viewPager != null ){
						viewPager.startLoop();
					}
			    }

				@Override
			    public void onPageScrollStateChanged(int arg0) {}
			});
			// An adapter already on the pager is reused when attachView runs again; the cast
			// assumes any existing adapter is a NoticePagerAdapter.
			NoticePagerAdapter adapter = (NoticePagerAdapter)viewPager.getAdapter();
			if(adapter == null){
				adapter = new NoticePagerAdapter();
			}
			// loop must be set before setItems, because syncViews reads it to choose four views
			// for two items.
			adapter.loop = true;
			adapter.setItems(noticeEntity.getItems());
			viewPager.setAdapter(adapter);
			
			adapter.notifyDataSetChanged();
			// With more than one looping item the count is 100000, so 50000 is its middle and
			// leaves room to scroll either way; with 3 items it starts on item 50000 % 3 = 2.
			viewPager.setCurrentItem(50000);
			viewPager.startLoop();
			
			getCardRootView().setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View clickView) {
		        	int count = noticeEntity.getItems().size();
		        	// With no items the click returns before any statistics are recorded.
		        	if(count == 0){
		        		return;
		        	}
		        	// Maps the page to an item the same way setItems binds views; for example,
		        	// page 50001 with 3 items opens item 0.
		        	final int row = viewPager.getCurrentItem() % count;
		        	// A failure to run the URL is printed and swallowed, so the statistics below
		        	// still run.
		        	try {
		        		URLCenter.excuteURL(getEvnetListener().getFromActivity(), noticeEntity.getItems().get(row).getQurl());
		        	} catch (Exception e1) {
		        		e1.printStackTrace();
		        	}
		        	RDM.stat("event_Z279", null, ReaderApplication.getApplicationImp());
		        	StatProxy.onClick(clickView);
		        }
		    });
	    }
	}
	
	/**
	 * 循环消息适配器
	 */
	private class NoticePagerAdapter extends PagerAdapter {
		/**
		 * Incremented once per page that getItemPosition marks POSITION_NONE; destroyItem removes
		 * a view only while this is positive, and decrements it each time.
		 */
		int pendingCount = 0;
	    /**
	     * Pool of item views reused by position modulo its size; syncViews resizes it to match the
	     * items.
	     */
	    private ArrayList<View> views = new ArrayList<View>();
	    private List<NoticeItem> items = new ArrayList<NoticeItem>();
	    public boolean loop = false;
	    
		private ViewGroup getViewPager(){
	    	// Looks the pager up from the card root on each call instead of keeping a reference.
	    	return  (ViewGroup)ViewHolderUtils.findCachedView(getCardRootView(), R.id.vp_text_advs);
	    }
		
		protected int getItemLayoutId(){
			return R.layout.comment_vertical_single_notice_layout_1;
		}

	    private void addViews(int counter) {
	    	for(int i = 0; i < counter; i++) {
		    	View view = View.inflate(ReaderApplication.getApplicationImp().getApplicationContext(), getItemLayoutId(), null);
		    	// Inflated without a parent, so layout params are set here to make each view fill
		    	// the page.
		    	view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		    	views.add(view);
	    	}
	    }
	
	    private void removeViews(int counter){
	    	for(int i = 0; i < counter; i++) {
	    		// Views are trimmed from the front of the pool.
	    		views.remove(0);
	    	}
	    }
	    
	    private void bindItem(View view, final NoticeItem data, final int position){
		    if(view == null) return;
		    final ImageView avatar = (ImageView)view.findViewById(R.id.iv_user_header);
		    final TextView prefix = (TextView)view.findViewById(R.id.tv_prefix_content);
		    final TextView suffix = (TextView)view.findViewById(R.id.tv_suffix_content);
		    // If a text view is missing or the data is null, the view keeps its previous contents.
		    if(prefix == null || suffix == null || data == null) return;

		    final String prefixTxt = data.getPrefixContent();
		    final String suffixTxt = data.getSuffixContent();
		    
		    ImageLoader.getInstance(getEvnetListener().getFromActivity()).displayImage(data.getAvatarUrl(), avatar, ImageOptionsProvider.getInstance().getAuthorPageOptions(), new RequestListener<String, GlideDrawable>() {
		            @Override
		            public boolean onException(Exception ex, String digest, Target<GlideDrawable> target, boolean isFirst) {
		                // On a load failure a default author head is shown, and returning true
		                // tells Glide the failure is handled so it skips its own error handling.
		                avatar.setImageResource(R.drawable.detail_default_author_head);
		                return true;
		            }

		            @Override
		            public boolean onResourceReady(GlideDrawable resource, String digest, Target<GlideDrawable> target, boolean isMemory, boolean isFirst) {
		                // Returning false lets Glide put the loaded image on the view itself.
		                return false;
		            }
		        });
		    prefix.setText(EmotionParser.parse(getEvnetListener().getFromActivity(), prefixTxt.trim(),  prefix.getTextSize()));
		    suffix.setText(EmotionParser.parse(getEvnetListener().getFromActivity(), suffixTxt.trim(),  suffix.getTextSize()));
	    }
	    
	    public void setItems(List<NoticeItem> items) {
	    	// Items are copied into the adapter's own list, so later changes to the caller's list
	    	// do not reach the adapter.
	    	this.items.clear();
	    	this.items.addAll(items);
	    	// Views are detached from the pager, and the view list is resized to one view per
	    	// item (two per item when looping over two items), before binding. This way view i
	    	// always shows item i % item count.
	    	getViewPager().removeAllViews();
	    	syncViews();
	    	// With two looping items and four views, views 0 to 3 get items 0, 1, 0, 1.
	    	for(int i = 0; this.items != null && this.views != null && !this.items.isEmpty() && i < this.views.size(); i++){
	    		bindItem(views.get(i), this.items.get(i % this.items.size()),i);
	    	}
	    }
	    
	    private void syncViews(){
	    	int itemCount = items.size();
	    	// Looping over two items needs four views, so the pages on both sides get distinct views.
	    	if(loop && itemCount == 2){
	    		itemCount = 4;
	    	}
	    	int viewCount = views.size();

	    	// The pool is resized to the exact count; for example, 5 views and 3 items removes 2
	    	// views from the front.
	    	if(itemCount > viewCount) {
	    		addViews(itemCount - viewCount);
	    	} else if(itemCount < viewCount) {
	    		removeViews(viewCount - itemCount);
	    	}
	    }
	    
	    @Override
	    public int getCount() {		    	
	        // Looping with at least two items gives a fixed 100000 pages; otherwise the count is
	        // the real item count, so a single item does not scroll.
	        return loop && items != null && items.size() > 1 ? 100000 : items.size();
	    }
	    
	    @Override
	    public boolean isViewFromObject(View paramView, Object paramObject){
		    return paramView == paramObject; 
	    }
	    
	    @Override
	    public int getItemPosition(Object object) {
	    	// Reporting POSITION_NONE for every page makes notifyDataSetChanged destroy and
	    	// rebuild every page, and pendingCount records how many destroyItem calls should
	    	// remove a view.
	    	pendingCount++;
	        return POSITION_NONE;
	    }
	    
	    @Override
	    public void destroyItem(ViewGroup container, int position, Object object) {
	    	// Once pendingCount is used up, destroyItem calls leave the view attached to the
	    	// container.
	    	if(pendingCount > 0){
	    		pendingCount--;
	    		container.removeView((View) object);
	    	}
	    }

	    @Override
	    public Object instantiateItem(ViewGroup container, int position) {		    	
		 	// In loop mode views.size() equals the item count (twice it for two items), so
		 	// position 50000 with 3 views uses view 2.
		 	int index = loop ? (position % views.size()) : position;
		 	// Outside loop mode the position indexes the pool directly, which depends on getCount
		 	// matching the number of views.
		 	View view = views.get(index);
		 	if(view.getParent() == null){ container.addView(view); }
		 	else {
		 		//子View已有Parent时先移除,避免addView时崩溃
		 		((ViewGroup) view.getParent()).removeView(view);
		 		container.addView(view);
		 	}
	        return view;
	    }   
    }
}
