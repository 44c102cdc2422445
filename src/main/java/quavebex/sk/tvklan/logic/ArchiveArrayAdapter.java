/*
 * Builds the archive grid cells from a list of ArchiveItem objects, reusing a recycled view when
 * the list passes one in. Each call looks up the title and image views, sets the title text and
 * its colour, then hands the image URL to the shared Universal Image Loader instance. The display
 * options are built once in the constructor and shared by every cell, and the library loads and
 * caches the image asynchronously.
 */
package quavebex.sk.tvklan.logic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import quavebex.sk.tvklan.R;
import quavebex.sk.tvklan.data.Colors;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;

/**
 * Archive grid cells: the item's image and its title, or for a season its number and the season
 * word.
 */
public class ArchiveArrayAdapter extends ArrayAdapter<ArchiveItem> {

	private Context context;
	private DisplayImageOptions options;

	public ArchiveArrayAdapter(Context context, ArrayList<ArchiveItem> items) {
		super(context, 0, items);
		this.context = context;

		// resetViewBeforeLoading clears a recycled cell, so it never shows the previous item's image.
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.resetViewBeforeLoading(true)
		.displayer(new SimpleBitmapDisplayer())
		.build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflating only when no recycled view is given keeps scrolling cheap; passing the parent
		// with false gives layout params without attaching the view.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_archive, parent, false);
		}

		ArchiveItem item = getItem(position);

		TextView titleTextView = (TextView) convertView.findViewById(R.id.archive_item_title_textView);
		titleTextView.setTextColor(Colors.archiveTextDark);
		ImageView imageView = (ImageView) convertView.findViewById(R.id.archive_item_imageView);

		if (item != null) {
			if (item.isSeason()) {
				// For a season numbered 3, this gives "3. " followed by the localised season word
				// from resources.
				titleTextView.setText(item.getSeasonNumber() + ". " + context.getResources().getString(R.string.text_archive_season));
			} else {
				titleTextView.setText(item.getTitle());
			}
			ImageLoader.getInstance().displayImage(item.getImage(), imageView, options);
		}

		return convertView;
	}
}
