/*
 * Supplies the channel column of the programme guide. Each row shows a channel logo loaded through
 * Universal Image Loader, a hover tint, a selection marker and an archive icon. Selection and
 * hover are row positions set from outside through the two setters, and the new state appears only
 * when rows are next drawn. A logo fades in only the first time its URI loads successfully,
 * tracked in one static list shared by every instance.
 */
package quavebex.sk.tvklan.logic;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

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

public class EpgChannelArrayAdapter extends ArrayAdapter<Channel> {

	private Context context;
	/**
	 * Row positions. No constructor sets them, so both start at 0, and row 0 draws as both
	 * selected and hovered until the setters change them.
	 */
	private int selectedChannel;
	private int hoverChannel;
	private DisplayImageOptions options;
	
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	
	public EpgChannelArrayAdapter(Context context, ArrayList<Channel> channels) {
		super(context, 0, channels);
		this.context = context;
		
		// Logos are cached in memory and on disk. The ImageView is cleared before each load, so a
		// recycled row never shows the previous channel's logo while the new one loads.
		this.options = new DisplayImageOptions.Builder()
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .considerExifParams(true)
        .resetViewBeforeLoading(true)
        .displayer(new SimpleBitmapDisplayer())
        .build();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so every visual state below is set in both branches to keep a reused
		// row from carrying over anything from its last position.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_channel_epg_list, parent, false);
		}
		
		Channel channel = getItem(position);
		
		ImageView imageView = (ImageView) convertView.findViewById(R.id.channel_logo_imageView);
		ImageLoader.getInstance().displayImage(channel.getLogoUrl(), imageView, options, animateFirstListener);
		
		View view = convertView.findViewById(R.id.actual_selection_view);
		view.setBackgroundColor(Colors.epgBgHover);
		
		// The hovered row gets alpha_30 on the hover color. Every other row gets alpha 0, which
		// hides the tint but keeps the view in place.
		if (position == hoverChannel) {
			view.getBackground().setAlpha(Colors.alpha_30);
		} else {
			view.getBackground().setAlpha(0);
		}
		
		view = convertView.findViewById(R.id.selected_view);
		view.setBackgroundColor(Colors.epgBgHover);
		
		// The selection marker uses INVISIBLE rather than GONE, so it keeps its space and rows do
		// not shift when the selection moves.
		if (selectedChannel == position) {
			view.setVisibility(View.VISIBLE);
		} else {
			view.setVisibility(View.INVISIBLE);
		}
		
		imageView = (ImageView) convertView.findViewById(R.id.archive_imageView);
		
		if (channel.isArchiveAvailable()) {
			imageView.setVisibility(View.VISIBLE);
		} else {
			imageView.setVisibility(View.INVISIBLE);
		}
		
		return convertView;
	}

	public void setSelectedChannel(int selectedChannel) {
		this.selectedChannel = selectedChannel;
	}

	public void setHoverChannel(int hoverChannel) {
		this.hoverChannel = hoverChannel;
	}

	/**
	 * Fades a logo in only on the first successful load of each URI. displayedImages is static, so
	 * it outlives any one adapter and is shared by all of them. Nothing here removes entries, so
	 * the list grows by one per distinct URI.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

	    static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

	    @Override
	    public void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap) {
	        // A failed load with a null bitmap is neither animated nor recorded, so a later
	        // successful load of the same URI still fades in.
	        if (loadedBitmap != null) {
	            ImageView imageView = (ImageView) view;
	            boolean firstDisplay = !displayedImages.contains(imageUri);
	            if (firstDisplay) {
	                FadeInBitmapDisplayer.animate(imageView, 0);
	                displayedImages.add(imageUri);
	            }
	        }
	    }
	}
}
