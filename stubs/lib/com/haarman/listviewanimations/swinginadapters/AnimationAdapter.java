/*
 * Stand-in for ListViewAnimations' AnimationAdapter under its old package (com.haarman), which no
 * registry serves: it hands on to the same class of ListViewAnimations 2.6.0 (com.nhaarman).
 */
package com.haarman.listviewanimations.swinginadapters;

import android.widget.BaseAdapter;

public abstract class AnimationAdapter extends com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter {

	public AnimationAdapter(BaseAdapter baseAdapter) {
		super(baseAdapter);
	}
}
