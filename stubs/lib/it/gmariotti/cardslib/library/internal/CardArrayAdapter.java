/*
 * Stand-in for the card library's CardArrayAdapter (it.gmariotti.cardslib), which no registry
 * serves: each row is the card's inner layout, bound by the card and handing taps to its listener.
 */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

public class CardArrayAdapter extends ArrayAdapter<Card> {

	public CardArrayAdapter(Context context, List<Card> cards) {
		super(context, 0, cards);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Card card = getItem(position);
		ViewGroup view = (ViewGroup) LayoutInflater.from(getContext()).inflate(card.getInnerLayout(), parent, false);
		card.setupInnerViewElements(view, view);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (card.getOnClickListener() != null)
					card.getOnClickListener().onClick(card, v);
			}
		});
		return view;
	}
}
