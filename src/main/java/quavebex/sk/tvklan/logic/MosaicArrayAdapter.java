/*
 * Binds each Channel in a mosaic grid to an inflated item_mosaic row, showing its name, its logo
 * and a snapshot image loaded through the shared ImageLoader singleton. Logo and snapshot loads
 * use two option sets built once in the constructor. Both loads report to one listener that runs
 * the fade-in only the first time a URI finishes loading. A public hoverItem index, set by the
 * caller, decides which row's overlay becomes partly opaque on the next getView pass.
 */
package quavebex.sk.tvklan.logic;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import quavebex.sk.tvklan.R;
import quavebex.sk.tvklan.data.Colors;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class MosaicArrayAdapter extends ArrayAdapter<Channel> {
	
	private Context context;
	/**
	 * Position of the hovered row; it starts at 0, so the first row gets the hover overlay until
	 * the caller sets another index.
	 */
	public int hoverItem;
	private DisplayImageOptions optionsLogo;
	private DisplayImageOptions optionsSnapshot;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	
	public MosaicArrayAdapter(Context context, ArrayList<Channel> objects) {
		super(context, 0, objects);
		
		this.context = context;
		
		// Logos are cached in memory and on disk, so a recycled row that shows the same channel
		// again is filled from the cache without a new download.
		optionsLogo = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.resetViewBeforeLoading(false)
		.displayer(new SimpleBitmapDisplayer())
		.build();
		
		// Snapshots skip both caches, so each bind downloads the image again; a failed load shows
		// the black background color, and the old image stays in the view until the new one
		// arrives.
		optionsSnapshot = new DisplayImageOptions.Builder()
		.cacheInMemory(false)
		.cacheOnDisk(false)
		.considerExifParams(true)
		.resetViewBeforeLoading(false)
		.showImageOnFail(R.color.color_black_background)
		.displayer(new SimpleBitmapDisplayer())
		.build();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row keeps its old views and contents, so every step below sets its value
		// again rather than relying on the layout's defaults.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_mosaic, parent, false);
		}

		Channel channel = getItem(position);

		RelativeLayout mosaicInfoLayout = (RelativeLayout) convertView.findViewById(R.id.info_layout);
		mosaicInfoLayout.setBackgroundColor(Colors.mosaicBgDark);
		
		// selected mosaic item
		View selectedView = convertView.findViewById(R.id.selected_view);
		selectedView.setBackgroundColor(Colors.mosaicBgHover);
		// The overlay color is set on every bind and its alpha is set in both branches, so a
		// recycled row that was hovered loses its overlay once it moves to another position.
		if(position == hoverItem){
			selectedView.getBackground().setAlpha(Colors.alpha_30);
		}else {
			selectedView.getBackground().setAlpha(0);
		}

		// channel object not null pointer exception workaround
		if (channel != null) {
			TextView nameTextView = (TextView) convertView.findViewById(R.id.channel_name_textView);
			nameTextView.setText(channel.getName());
			nameTextView.setTextColor(Colors.mosaicTextDark);
			
			// logo
			ImageView logoImageView = (ImageView) convertView.findViewById(R.id.channel_logo_imageView);
			ImageLoader.getInstance().displayImage(channel.getLogoUrl(), logoImageView, optionsLogo, animateFirstListener);
			
			// snapshot
			ImageView snapshotImageView = (ImageView) convertView.findViewById(R.id.snapshot_imageView);			
			// Adult channels never request a snapshot and show the bundled placeholder drawable
			// instead.
			if (!channel.isAdult()) {
				ImageLoader.getInstance().displayImage(channel.getSnapshotUrl(), snapshotImageView, optionsSnapshot, animateFirstListener);
			} else {
				snapshotImageView.setImageResource(R.drawable.adult_snapshot);
			}
		}
		return convertView;
	}
	
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * The list is static, so it is shared by logo and snapshot loads and by every adapter
		 * instance for as long as the class is loaded; the synchronized wrapper lets loader
		 * callbacks from other threads add to it.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Only loads that return a bitmap count: the first one for a URI runs the fade
				// call with duration 0 and records the URI, so later loads of the same URI skip
				// it.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 0);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
