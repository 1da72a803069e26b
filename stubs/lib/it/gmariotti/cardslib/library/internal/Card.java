/*
 * Stand-in for the card library's Card (it.gmariotti.cardslib), which no registry serves: a card
 * with an inner layout that CardArrayAdapter inflates and hands to setupInnerViewElements, and a
 * click listener for taps on it.
 */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class Card {
	protected Context mContext;
	protected int mInnerLayout;
	protected String mTitle;
	protected OnCardClickListener mOnClickListener;

	public interface OnCardClickListener {
		void onClick(Card card, View view);
	}

	public Card(Context context, int innerLayout) {
		mContext = context;
		mInnerLayout = innerLayout;
	}

	public Context getContext() {
		return mContext;
	}

	public int getInnerLayout() {
		return mInnerLayout;
	}

	public void setOnClickListener(OnCardClickListener onClickListener) {
		mOnClickListener = onClickListener;
	}

	public OnCardClickListener getOnClickListener() {
		return mOnClickListener;
	}

	/**
	 * Binds the card to its inflated inner layout; parent is the layout's root.
	 */
	public void setupInnerViewElements(ViewGroup parent, View view) {
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}
}
