/*
 * Handles clicks on TvActivity's main menu, its no-channels panel and its first-start screen. Menu
 * entries set activity.animationCode, attach the shared animation listener to fadeOutAnim, fade
 * the menu out, and then start their own action at once. TvActivityAnimationListener finishes the
 * menu change when the fade ends. Switching between live TV and radio releases the player,
 * requests the other channel type, clears the list and stores the mode in the activity
 * preferences.
 */
package quavebex.sk.tvklan.listeners;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import quavebex.sk.tvklan.ChannelInterfaceFragment;
import quavebex.sk.tvklan.R;
import quavebex.sk.tvklan.TvActivity;
import quavebex.sk.tvklan.VoucherFragment;
import quavebex.sk.tvklan.logic.Constants;
import quavebex.sk.tvklan.networking.ChannelNetworking;
import quavebex.sk.tvklan.networking.Networking;

public class TvActivityOnClickListener implements View.OnClickListener{

    private TvActivity activity;

    public TvActivityOnClickListener(Context context) {
        activity = (TvActivity) context;
    }

    @Override
    public void onClick(View v) {
        //if animation playing, exit method
        if (activity.animRun){
            return;
        }

        switch (v.getId()) {
            case R.id.app_textView:
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Opens the app's store page through the market: scheme. startActivity throws
                // ActivityNotFoundException when nothing on the device handles that intent.
                intent.setData(Uri.parse("market://details?id=sk.quavebex.tvklan"));
                activity.startActivity(intent);
                break;
            case R.id.settings_relativeLayout:
                // The listener is attached on every click because fadeOutAnim is shared. The code
                // must be set before startAnimation, since onAnimationStart reads it.
                activity.fadeOutAnim.setAnimationListener(activity.animationListener);
                activity.animationCode = Constants.CODE_SETTINGS;
                activity.menuInclude.startAnimation(activity.fadeOutAnim);

                // Settings open while the menu is still fading. The animation's end then sets
                // isIpMenu and hides the menu.
                activity.openSettings();
                break;
            case R.id.voucher_relativeLayout:
                activity.fadeOutAnim.setAnimationListener(activity.animationListener);
                activity.animationCode = Constants.CODE_VOUCHER;
                activity.menuInclude.startAnimation(activity.fadeOutAnim);

                // A new VoucherFragment is added on top of content_frame on each click rather than
                // replacing what is there.
                VoucherFragment fragment = new VoucherFragment();
                activity.getFragmentManager().beginTransaction().add(R.id.content_frame,fragment).commit();
                break;
            case R.id.live_tv_relativeLayout:
                activity.fadeOutAnim.setAnimationListener(activity.animationListener);
                activity.animationCode = Constants.CODE_MENU_TV_CLOSE;
                // The fade starts before the channel check, so the menu closes even when there is
                // nothing to play.
                activity.menuInclude.startAnimation(activity.fadeOutAnim);
                //if there are no channels, exit
                if (!activity.channelList.hasChannels()){
                    return;
                }
                // Coming from radio: stop playback, fetch the TV list and persist the new mode.
                // Already on TV: just open the channel overlay and mark the list as new.
                if (!activity.isTv) {
                    activity.releasePlayer(true);
                    ChannelNetworking.getChannelsMaxim(activity, Constants.TYPE_TV);
                    activity.isTv = true;
                    activity.clearChannelList();
                    activity.getPreferences(Context.MODE_PRIVATE).edit().putBoolean(Constants.PREF_PLAY_TV, activity.isTv).apply();
                } else {
                    if (activity.channelList == null || !activity.channelList.hasChannels()) {
                        return;
                    }
                    ChannelInterfaceFragment channelFragment = new ChannelInterfaceFragment();
                    activity.getFragmentManager().beginTransaction().add(R.id.content_frame, channelFragment).commit();
                    activity.isNewChannelList = true;

                }
                break;
            case R.id.live_radio_relativeLayout: {
                activity.fadeOutAnim.setAnimationListener(activity.animationListener);
                activity.animationCode = Constants.CODE_MENU_TV_CLOSE;
                activity.menuInclude.startAnimation(activity.fadeOutAnim);
                //if there are no channels, exit
                if (!activity.channelList.hasChannels()){
                    return;
                }
                // Mirror of the live TV branch with the test reversed: isTv true here means
                // switching from TV to radio.
                if (activity.isTv) {
                    activity.releasePlayer(true);
                    ChannelNetworking.getChannelsMaxim(activity, Constants.TYPE_RADIO);
                    activity.isTv = false;
                    activity.clearChannelList();
                    activity.getPreferences(Context.MODE_PRIVATE).edit().putBoolean(Constants.PREF_PLAY_TV, activity.isTv).apply();
                } else {
                    if (activity.channelList == null || !activity.channelList.hasChannels()) {
                        return;
                    }
                    ChannelInterfaceFragment channelFragment = new ChannelInterfaceFragment();
                    activity.getFragmentManager().beginTransaction().add(R.id.content_frame, channelFragment).commit();
                    activity.isNewChannelList = true;

                }
                break;
            }
            case R.id.archive_relativeLayout:
                activity.fadeOutAnim.setAnimationListener(activity.animationListener);
                activity.animationCode = Constants.CODE_ARCHIVE;
                activity.menuInclude.startAnimation(activity.fadeOutAnim);
                //if there are no channels, exit
                if (!activity.channelList.hasChannels()){
                    return;
                }
                activity.showArchive();
                break;
            case R.id.refresh_channels_button:
                // An unregistered device registers first; otherwise settings are fetched again
                // with the flag set to true. In both cases the no-channels panel is closed.
                activity.isNoChannels = false;
                if (!activity.registered) {
                    Networking.register(activity);
                } else {
                    Networking.getSetting(activity, true);
                }
                activity.closeNoChannelsTab();
                break;
            case R.id.voucher_no_channels_button:
                //hide notification
                activity.closeNoChannelsTab();
                // No fade runs on this path, so the voucher flag is set directly rather than by
                // the animation listener.
                activity.isVoucherMenu = true;

                VoucherFragment voucherFragment = new VoucherFragment();
                activity.getFragmentManager().beginTransaction().add(R.id.content_frame,voucherFragment).commit();
                break;
            case R.id.button:
                //if first start button clicked, hide
                activity.isFirstStart = false;
                // Saved under PREF_FIRST_START in the activity preferences so the false value
                // outlives the activity.
                activity.getPreferences(Context.MODE_PRIVATE).edit().putBoolean(Constants.PREF_FIRST_START,false).apply();
                activity.findViewById(R.id.start_include).setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
    }

}
