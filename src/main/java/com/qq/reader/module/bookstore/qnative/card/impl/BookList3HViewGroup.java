/*
 * Shows three books side by side from one inflated layout. The constructor inflates the layout
 * into this view and then collects each slot's views into a holder, in slot order. setBookInfo
 * binds the first three items to those holders by index, showing either the author or a
 * struck-through price with a free label. A click on a slot passes the item and its index to the
 * current listener and then reports the click to StatProxy.
 */
package com.qq.reader.module.bookstore.qnative.card.impl;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.common.imageloader.ImageLoader;
import com.qq.reader.common.imageloader.ImageOptionsProvider;
import com.qq.reader.module.bookstore.qnative.item.BookItem;
import com.qq.reader.module.bookstore.qnative.item.BookItem2;
import com.qq.reader.statistics.StatProxy;
import com.qq.reader.statistics.hook.view.HookLinearLayout;

import java.util.ArrayList;
import java.util.List;

public class BookList3HViewGroup extends HookLinearLayout
{

	public interface ItemClickListener {
		public void onItemClick(View v, BookItem item, int pos);
	}

	private static class BookViewHolder
	{
		private RelativeLayout bookLayout;
		private ImageView coverImage;
		private ImageView listenIcon;
		private TextView nameText;
		private TextView authorText;
		private TextView priceText;
		private TextView freeText;
		private ImageView conceptCoverTag;
	}
	
	/**
	 * Holders are stored in slot order 1, 2, 3, so list index i is both the slot used by
	 * setBookInfo and the pos handed to the click listener.
	 */
	private List<BookViewHolder> bookHolders = new ArrayList<BookViewHolder>();
	private List<BookItem> bookItems = new ArrayList<BookItem>();
	private ItemClickListener itemClickListener;

	public BookList3HViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflating with attachToRoot true adds the layout's children to this view, which is what
		// lets the findViewById calls in initBookViews find the slot ids.
		LayoutInflater.from(context).inflate(R.layout.localstore_card_bookinfo_type_3,this,true);
		initBookViews();		
	}
	
	/**
	 * Every holder field is filled here, and bindBook uses each of them without a null check, so
	 * the layout must contain every one of these ids.
	 */
	private void initBookViews(){
		
	    
		BookViewHolder book1 = new BookViewHolder();
		book1.bookLayout = (RelativeLayout)findViewById(R.id.bookinfo_book_1);
		book1.coverImage = (ImageView)findViewById(R.id.bookinfo_cover_1);
		book1.listenIcon = (ImageView)findViewById(R.id.bookinfo_listen_1);
		book1.nameText = (TextView)findViewById(R.id.bookinfo_name_1);
		book1.authorText = (TextView)findViewById(R.id.bookinfo_author_1);
		book1.priceText = (TextView)findViewById(R.id.bookinfo_price_1);
		book1.freeText = (TextView)findViewById(R.id.bookinfo_free_1);
		book1.conceptCoverTag = (ImageView)findViewById(R.id.concept_cover_tag1);
		bookHolders.add(book1);
		
		BookViewHolder book2 = new BookViewHolder();
		book2.bookLayout = (RelativeLayout)findViewById(R.id.bookinfo_book_2);
		book2.coverImage = (ImageView)findViewById(R.id.bookinfo_cover_2);
		book2.listenIcon = (ImageView)findViewById(R.id.bookinfo_listen_2);
		book2.nameText = (TextView)findViewById(R.id.bookinfo_name_2);
		book2.authorText = (TextView)findViewById(R.id.bookinfo_author_2);
		book2.priceText = (TextView)findViewById(R.id.bookinfo_price_2);
		book2.freeText = (TextView)findViewById(R.id.bookinfo_free_2);
		book2.conceptCoverTag = (ImageView)findViewById(R.id.concept_cover_tag2);
		bookHolders.add(book2);

		BookViewHolder book3 = new BookViewHolder();
		book3.bookLayout = (RelativeLayout)findViewById(R.id.bookinfo_book_3);
		book3.coverImage = (ImageView)findViewById(R.id.bookinfo_cover_3);
		book3.listenIcon = (ImageView)findViewById(R.id.bookinfo_listen_3);
		book3.nameText = (TextView)findViewById(R.id.bookinfo_name_3);
		book3.authorText = (TextView)findViewById(R.id.bookinfo_author_3);
		book3.priceText = (TextView)findViewById(R.id.bookinfo_price_3);
		book3.freeText = (TextView)findViewById(R.id.bookinfo_free_3);
		book3.conceptCoverTag = (ImageView)findViewById(R.id.concept_cover_tag3);
		bookHolders.add(book3);

	}	
	
	/**
	 * Binds every part of one slot each time it is called, so a reused slot never keeps visibility
	 * or text from a book it showed before.
	 */
	private void bindBook(final BookItem item, BookViewHolder holder, boolean showPrice, final int pos)
	{
		ImageLoader.getInstance(getContext()).displayImage(item.getCoverUrl(), holder.coverImage, ImageOptionsProvider.getInstance().getImageLoadingOptions());
		holder.nameText.setText(item.getBookName());

        holder.conceptCoverTag.setVisibility(View.VISIBLE);
        // The tag is first made visible and then hidden again unless the free type is 2, so only
        // books of that free type show the month-free badge.
        if (item.getFreeType() == 2) {
            holder.conceptCoverTag.setImageResource(R.drawable.detail_status_bg_month_free);
        } else {
            holder.conceptCoverTag.setVisibility(View.GONE);
        }		
		// With showPrice false only the author line shows. With showPrice true the item is cast to
		// BookItem2, so every item passed in that mode must be a BookItem2 or a ClassCastException
		// is thrown.
		if(!showPrice)
		{
			holder.authorText.setVisibility(View.VISIBLE);
			holder.authorText.setText(item.getAuthor());
			holder.priceText.setVisibility(View.GONE);
			holder.freeText.setVisibility(View.GONE);
		}else
		{
			holder.authorText.setVisibility(View.GONE);
			holder.priceText.setVisibility(View.VISIBLE);
			holder.priceText.setText(((BookItem2) item).getPrice());
			// original price is shown struck through
			holder.priceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			// Paint.setFlags replaces all existing flags with strike-through alone, so
			// anti-aliasing has to be switched back on afterwards.
			holder.priceText.getPaint().setAntiAlias(true);
			holder.freeText.setVisibility(View.VISIBLE);
			holder.freeText.setText(((BookItem2) item).getFreeLabel());
		}
		
		// The listen icon shows only for a positive duration; a duration of 0 or below hides it.
		holder.listenIcon.setVisibility(item.getListenDuration() > 0 ? View.VISIBLE : View.GONE);
		// A new listener replaces the old one on each bind. The item and pos are captured now, but
		// the listener field is read at click time, so a listener set after binding still gets the
		// clicks.
		holder.bookLayout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(itemClickListener != null){
					itemClickListener.onItemClick(v, item, pos);
				}
                StatProxy.onClick(v);
			}
		});
	}
	
	/**
	 * The loop always reads indexes 0 to 2, so books must hold at least three items or List.get
	 * throws IndexOutOfBoundsException. Any items after the third are ignored.
	 */
	public void setBookInfo(List<BookItem> books,boolean showPrice){
		for(int i = 0; i < 3; i++){
			bindBook(books.get(i), bookHolders.get(i), showPrice, i);
		}
	}
	
	/**
	 * Both setters write the same field, so whichever is called last decides the listener.
	 */
	public void setOnItemClickListener(ItemClickListener listener)
	{
		this.itemClickListener = listener;
	}

	public void setItemClickListener(ItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

}
