/*
 * Feeds a list of cards to an Android list view. setCards copies the given cards into the
 * adapter's own list. getView lets the card at a position inflate a row only when no recycled view
 * is supplied, and then binds that card onto the row with setCardRootView and attachView.
 */
package com.qq.reader.module.booklist.mybooklist.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.qq.reader.common.monitor.debug.Logger;
import com.qq.reader.module.bookstore.qnative.card.BaseCard;

import java.util.ArrayList;
import java.util.List;

public class BookListAdapter extends BaseAdapter
{
	private ArrayList<BaseCard> cards;
	
	private Context context;
	
	public BookListAdapter(Context context) {
		this.context = context;
	}
	
	/**
	 * The internal list is created on first use and then emptied and refilled. The caller's list
	 * is copied, not kept.
	 */
	public void setCards(List<BaseCard> cards) {
		if(this.cards == null) {
			this.cards = new ArrayList<BaseCard>();
		}
		this.cards.clear();
		this.cards.addAll(cards);
	}
	
	@Override
	public int getCount() {
		return cards == null ? 0 : cards.size(); 
	}
	
	public BaseCard getCard(int position) {
		// Returns null only while no cards are held. Otherwise the position goes straight to
		// ArrayList.get.
		if(cards == null || cards.size() == 0) {
			return null;
		}
		return cards.get(position);
	}
	
	@Override
	public Object getItem(int position) {
		return getCard(position);
	}
	
	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they change whenever setCards reorders the cards.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BaseCard card = getCard(position);
		card.setPosition(position);
		if (convertView == null) {
			convertView = card.inflateView(context, parent);
		}
		// A binding exception is only logged, and the row is still returned, so the rest of the
		// list keeps drawing.
		try {
			card.setCardRootView(convertView);
			card.attachView();
		} catch (Exception e) {
			Logger.e("ronaldo", e.getMessage());
		}
		return convertView;
	}
	
	/**
	 * Does not call notifyDataSetChanged, so the caller must do it.
	 */
	public void clear() {
		if(cards != null) {
			cards.clear();
		}
	}
	
	/**
	 * Returns the live internal list itself, or null before the first setCards.
	 */
	public ArrayList<BaseCard> getCards() {
		return cards;		
	}

}
