/*
 * A section title for the drawer list that can travel in a Parcel. writeToParcel writes only the
 * title, and CREATOR rebuilds the header from that one string, so the two must keep the same
 * single field.
 */
package kh.edu.iic.iicnewsreader;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A section title in the drawer list.
 */
public class CategoryHeader implements Category {
	private final String title;

	public CategoryHeader(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	@Override
	public boolean isHeader() {
		// Returning true lets code holding a Category cast it to CategoryHeader, as
		// SplashActivityTest does when it reads the entries back.
		return true;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
	}

	public static final Parcelable.Creator<CategoryHeader> CREATOR = new Parcelable.Creator<CategoryHeader>() {
		public CategoryHeader createFromParcel(Parcel in) {
			return new CategoryHeader(in.readString());
		}

		public CategoryHeader[] newArray(int size) {
			return new CategoryHeader[size];
		}
	};
}
