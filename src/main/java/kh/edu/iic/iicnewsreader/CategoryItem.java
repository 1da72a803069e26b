/*
 * A drawer entry made of a title and a url that can travel in a Parcel. writeToParcel writes the
 * title and then the url, and CREATOR reads them back into a new item.
 */
package kh.edu.iic.iicnewsreader;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A drawer entry; the form of its url (rss:, json:, web: or &json=1) picks the content fragment.
 */
public class CategoryItem implements Category {
	private final String title;
	private final String url;

	public CategoryItem(String title, String url) {
		this.title = title;
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	@Override
	public boolean isHeader() {
		// False marks a selectable entry, so readers of a Category cast it to CategoryItem to get
		// its url.
		return false;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeString(url);
	}

	public static final Parcelable.Creator<CategoryItem> CREATOR = new Parcelable.Creator<CategoryItem>() {
		public CategoryItem createFromParcel(Parcel in) {
			// Java evaluates arguments left to right, so the first readString gives the title and
			// the second the url, matching the write order; writing them in another order would
			// swap the two fields.
			return new CategoryItem(in.readString(), in.readString());
		}

		public CategoryItem[] newArray(int size) {
			return new CategoryItem[size];
		}
	};
}
