/*
 * Runs the side effects of TvActivity's menu, submenu and welcome-screen animations, reading and
 * writing the activity's fields directly. Before starting an animation, the caller stores a code
 * in activity.animationCode. onAnimationStart uses that code to fade the hospitality menu or move
 * focus. onAnimationEnd uses it to change visibility, focus and menu flags. animRun stays true
 * from start to end, and TvActivityOnClickListener ignores clicks while it is set.
 */
package quavebex.sk.tvklan.listeners;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;

import quavebex.sk.tvklan.TvActivity;
import quavebex.sk.tvklan.logic.Constants;

/**
 * One listener is shared by several animations. animationCode, set before startAnimation, selects
 * the work. The click listener sets CODE_SETTINGS, CODE_VOUCHER, CODE_ARCHIVE, and
 * CODE_MENU_TV_CLOSE for live TV and radio.
 */
public class TvActivityAnimationListener implements Animation.AnimationListener{

    private TvActivity activity;

    /**
     * The context must be a TvActivity; any other context makes this cast throw
     * ClassCastException.
     */
    public TvActivityAnimationListener(Context context) {
        activity = (TvActivity) context;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        activity.animRun = true;
        // These codes go with fading out the main menu, and the end handler calls hideMenu for
        // them. In hospitality mode the hospitality menu fades out alongside it.
        if (activity.animationCode == Constants.CODE_SETTINGS || activity.animationCode == Constants.CODE_VOUCHER || activity.animationCode == Constants.CODE_ARCHIVE || activity.animationCode == Constants.CODE_MENU_CLOSE){
            if (Constants.MODE_HOSPITALITY.equals(activity.mode)){
                activity.hospitalityMenuInclude.startAnimation(activity.fadeOutHospAnim);
            }
        } else if (activity.animationCode == Constants.CODE_QUALITY_CLOSE || activity.animationCode == Constants.CODE_LANGUAGE_CLOSE){
            // These codes close the quality list. Focus returns to the menu item matching the
            // code.
            activity.subMenu.qualityListView.clearFocus();
            if (activity.animationCode == Constants.CODE_QUALITY_CLOSE){
                activity.streamQualityRelativeLayout.requestFocus();
            } else if (activity.animationCode == Constants.CODE_LANGUAGE_CLOSE){
                activity.languageMenuRelativeLayout.requestFocus();
            }
        } else if (activity.animationCode == Constants.CODE_MENU_OPEN){
            // This code shows the menu, so the hospitality menu fades back in alongside it.
            if (Constants.MODE_HOSPITALITY.equals(activity.mode)){
                activity.hospitalityMenuInclude.startAnimation(activity.fadeInHospAnim);
            }
        } else if (activity.animationCode == Constants.CODE_MENU_TV_CLOSE){
            if (Constants.MODE_HOSPITALITY.equals(activity.mode)){
                activity.hospitalityMenuInclude.startAnimation(activity.fadeOutHospAnim);
            }
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Codes with no case here are handled only by the checks after the switch. These include
        // CODE_MENU_TV_CLOSE and the quality and language close codes.
        switch (activity.animationCode){
            case Constants.CODE_LEFT_MENU_CLOSE:
                activity.isLeftMenu = false;
                activity.subMenu.leftMenuInclude.setVisibility(View.INVISIBLE);
                break;
            case Constants.CODE_INFO_CLOSE:
                activity.subMenu.channelInfoInclude.setVisibility(View.INVISIBLE);
                break;
            // Focus leaves the chosen entry and the matching flag is set before hideMenu runs
            // below.
            case Constants.CODE_SETTINGS:
                activity.changeIpRelativeLayout.clearFocus();
                activity.isIpMenu = true;
                break;
            case Constants.CODE_VOUCHER:
                activity.voucherRelativeLayout.clearFocus();
                activity.isVoucherMenu = true;
                break;
            case Constants.CODE_ARCHIVE:
                activity.archiveRelativeLayout.clearFocus();
                activity.isArchive = true;
                break;
            case Constants.CODE_MENU_CLOSE:
                activity.changeIpRelativeLayout.clearFocus();
                activity.voucherRelativeLayout.clearFocus();
                break;
            case Constants.CODE_LEFT_MENU_OPEN:
                activity.isLeftMenu = true;
                activity.subMenu.leftMenuInclude.setVisibility(View.VISIBLE);
                activity.streamQualityRelativeLayout.requestFocus();
                break;
            // Focus goes to the entry for the current mode: live TV when isTv is true, radio
            // otherwise.
            case Constants.CODE_MENU_OPEN:
                activity.menuInclude.setVisibility(View.VISIBLE);
                if (Constants.MODE_HOSPITALITY.equals(activity.mode)){
                    activity.hospitalityMenuInclude.setVisibility(View.VISIBLE);
                }
                if (activity.isTv) {
                    activity.liveTvRelativeLayout.requestFocus();
                } else {
                    activity.radioRelativeLayout.requestFocus();
                }
                break;
            case Constants.CODE_QUALITY_LANG_OPEN:
                activity.subMenu.qualityListView.setVisibility(View.VISIBLE);
                activity.subMenu.qualityListView.requestFocus();
                break;
            // Leaving the welcome screen clears its flag and starts channel loading through
            // getChannels.
            case Constants.CODE_HOSPITALITY_CLOSE:
                activity.hospitalityWelcomeScreen.hospitalityInclude.setVisibility(View.INVISIBLE);
                activity.isHospWelcomeScreen = false;
                activity.getChannels();
                break;
            // The _IN codes make an arrow visible when their animation ends. CODE_ARROW_LEFT and
            // CODE_ARROW_RIGHT hide it.
            case Constants.CODE_ARROW_LEFT_IN:
                activity.hospitalityWelcomeScreen.leftLanguageArrowImageView.setVisibility(View.VISIBLE);
                break;
            case Constants.CODE_ARROW_RIGHT_IN:
                activity.hospitalityWelcomeScreen.rightLanguageArrowImageView.setVisibility(View.VISIBLE);
                break;
            case Constants.CODE_ARROW_LEFT:
                activity.hospitalityWelcomeScreen.leftLanguageArrowImageView.setVisibility(View.INVISIBLE);
                break;
            case Constants.CODE_ARROW_RIGHT:
                activity.hospitalityWelcomeScreen.rightLanguageArrowImageView.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }

        // Hiding the menu and the quality list runs after the switch, so the per-code focus and
        // flag changes are made first.
        if (activity.animationCode == Constants.CODE_SETTINGS || activity.animationCode == Constants.CODE_VOUCHER || activity.animationCode == Constants.CODE_ARCHIVE || activity.animationCode == Constants.CODE_MENU_CLOSE || activity.animationCode == Constants.CODE_MENU_TV_CLOSE){
            activity.hideMenu();
        }else if (activity.animationCode == Constants.CODE_QUALITY_CLOSE || activity.animationCode == Constants.CODE_LANGUAGE_CLOSE){
            activity.subMenu.qualityListView.setVisibility(View.INVISIBLE);
        }
        // The code is reset and animRun cleared, so the next click is accepted and must set its
        // own code before starting an animation.
        activity.animationCode = -1;
        activity.animRun = false;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
