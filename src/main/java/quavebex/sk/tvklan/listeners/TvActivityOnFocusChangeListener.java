/*
 * Highlights TvActivity menu items as focus moves between them. The focused view's id picks its
 * companion views. Main menu entries show or hide a side view and a background image. The stream
 * quality, channel info and language entries recolor their label between the hover and dark colors
 * from Colors. Views are looked up by id on every focus change.
 */
package quavebex.sk.tvklan.listeners;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import quavebex.sk.tvklan.R;
import quavebex.sk.tvklan.TvActivity;
import quavebex.sk.tvklan.data.Colors;

public class TvActivityOnFocusChangeListener implements View.OnFocusChangeListener {

    private TvActivity activity;

    public TvActivityOnFocusChangeListener(Context context) {
        activity = (TvActivity) context;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The id is saved so the two checks below can run after the lookup. An id not listed
        // leaves every reference null and matches neither check, so nothing changes.
        int resource = v.getId();
        View view = null;
        TextView textView = null;
        ImageView imageView = null;
        //join right side view of selected menu item and background of selected image
        switch (v.getId()){
            case R.id.settings_relativeLayout:
                view = activity.findViewById(R.id.settings_view);
                imageView = (ImageView) activity.findViewById(R.id.settings_background_imageView);
                break;
            case R.id.voucher_relativeLayout:
                view = activity.findViewById(R.id.voucher_view);
                imageView = (ImageView) activity.findViewById(R.id.voucher_background_imageView);
                break;
            case R.id.live_tv_relativeLayout:
                view = activity.findViewById(R.id.live_tv_view);
                imageView = (ImageView) activity.findViewById(R.id.live_tv_background_imageView);
                break;
            case R.id.live_radio_relativeLayout:
                view = activity.findViewById(R.id.live_radio_view);
                imageView = (ImageView) activity.findViewById(R.id.live_radio_background_imageView);
                break;
            case R.id.archive_relativeLayout:
                view = activity.findViewById(R.id.archive_view);
                imageView = (ImageView) activity.findViewById(R.id.archive_background_imageView);
                break;
            case R.id.stream_quality_relativeLayout:
                view = activity.findViewById(R.id.stream_quality_view);
                textView = (TextView) activity.findViewById(R.id.stream_quality_textView);
                imageView = (ImageView) activity.findViewById(R.id.stream_quality_arrow_imageView);
                break;
            case R.id.channel_info_menu_relativeLayout:
                view = activity.findViewById(R.id.channel_info_view);
                textView = (TextView) activity.findViewById(R.id.channel_info_textView);
                imageView = (ImageView) activity.findViewById(R.id.channel_info_arrow_imageView);
                break;
            // This case has no break and falls into default, which only breaks, so the three
            // lookups stand.
            case R.id.language_menu_relativeLayout:
                view = activity.findViewById(R.id.language_view);
                textView = (TextView) activity.findViewById(R.id.language_textView);
                imageView = (ImageView) activity.findViewById(R.id.language_arrow_imageView);
            default:
                break;
        }
        //main menu items: show or hide the side view and background image
        if (resource == R.id.settings_relativeLayout
                || resource == R.id.voucher_relativeLayout
                || resource == R.id.live_tv_relativeLayout
                || resource == R.id.live_radio_relativeLayout
                || resource == R.id.archive_relativeLayout) {

            // Gaining focus shows the pair and losing it hides the pair, so the highlight follows
            // focus from entry to entry.
            if (hasFocus) {
                view.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.INVISIBLE);
                imageView.setVisibility(View.INVISIBLE);
            }
        }

        // These three ids assign textView in the switch, so the label can be recolored here.
        if (resource == R.id.stream_quality_relativeLayout ||
                resource == R.id.channel_info_menu_relativeLayout ||
                resource == R.id.language_menu_relativeLayout){

            if (hasFocus){
                // The alpha is set again after each color change, so the hover and dark states
                // share the same translucency within Drawable's 0 to 255 range.
                textView.setBackgroundColor(Colors.liveTvBgHover);
                textView.getBackground().setAlpha(Colors.alpha_75);
                textView.setTextColor(Colors.liveTvTextHover);
            } else {
                textView.setBackgroundColor(Colors.liveTvBgDark);
                textView.getBackground().setAlpha(Colors.alpha_75);
                textView.setTextColor(Colors.liveTvTextDark);
            }
        }


    }
}
