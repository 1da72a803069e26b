/*
 * Stand-in for the card library's CardListView (it.gmariotti.cardslib), which no registry serves:
 * a ListView that shows cards through an outer adapter wrapping the CardArrayAdapter.
 */
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

import it.gmariotti.cardslib.library.internal.CardArrayAdapter;

public class CardListView extends ListView {

	public CardListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setExternalAdapter(ListAdapter adapter, CardArrayAdapter cardArrayAdapter) {
		setAdapter(adapter);
	}
}
