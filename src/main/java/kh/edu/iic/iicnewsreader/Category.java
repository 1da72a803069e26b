/*
 * Parcelable drawer entry type that tells section headers apart from selectable items.
 */
package kh.edu.iic.iicnewsreader;

import android.os.Parcelable;

public interface Category extends Parcelable {
	boolean isHeader();
}
