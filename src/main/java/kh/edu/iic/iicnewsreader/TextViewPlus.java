package kh.edu.iic.iicnewsreader;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView whose typeface can be set from a font in the assets.
 */
public class TextViewPlus extends TextView {

	public TextViewPlus(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCustomFont(Context ctx, String asset) {
		setTypeface(Typeface.createFromAsset(ctx.getAssets(), asset));
	}
}
