package quavebex.sk.tvklan.listeners;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;

import quavebex.sk.tvklan.TvActivity;

/**
 * One listener is shared by several animations. animationCode, set before startAnimation, selects
 * the work. The click listener sets 0 for settings, 1 for voucher, 2 for archive, and 17 for live
 * TV and radio.
 */
public class TvActivityAnimationListener implements Animation.AnimationListener{

    private TvActivity activity;

    public TvActivityAnimationListener(Context context) {
        activity = (TvActivity) context;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // While animRun is true, TvActivityOnClickListener ignores clicks.
        activity.animRun = true;
        // In hospitality mode, the hospitality menu fades out together with the main menu.
        if (activity.animationCode == 0 || activity.animationCode == 1 || activity.animationCode == 2 || activity.animationCode == 3){
            if ("hospitality".equals(activity.mode)){
                activity.hospitalityMenuInclude.startAnimation(activity.fadeOutHospAnim);
            }
        } else if (activity.animationCode == 6 || activity.animationCode == 7){
            // Codes 6 and 7 close the quality list. Focus returns to the menu item matching the
            // code.
            activity.subMenu.qualityListView.clearFocus();
            if (activity.animationCode == 6){
                activity.streamQualityRelativeLayout.requestFocus();
            } else if (activity.animationCode == 7){
                activity.languageMenuRelativeLayout.requestFocus();
            }
        } else if (activity.animationCode == 11){
            // Code 11 shows the menu, so the hospitality menu fades back in alongside it.
            if ("hospitality".equals(activity.mode)){
                activity.hospitalityMenuInclude.startAnimation(activity.fadeInHospAnim);
            }
        } else if (activity.animationCode == 17){
            if ("hospitality".equals(activity.mode)){
                activity.hospitalityMenuInclude.startAnimation(activity.fadeOutHospAnim);
            }
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Codes without a case here still get the reset below.
        switch (activity.animationCode){
            case 4:
                activity.isLeftMenu = false;
                activity.subMenu.leftMenuInclude.setVisibility(View.INVISIBLE);
                break;
            case 5:
                activity.subMenu.channelInfoInclude.setVisibility(View.INVISIBLE);
                break;
            case 0:
                activity.changeIpRelativeLayout.clearFocus();
                activity.isIpMenu = true;
                break;
            case 1:
                activity.voucherRelativeLayout.clearFocus();
                activity.isVoucherMenu = true;
                break;
            case 2:
                activity.archiveRelativeLayout.clearFocus();
                activity.isArchive = true;
                break;
            case 3:
                activity.changeIpRelativeLayout.clearFocus();
                activity.voucherRelativeLayout.clearFocus();
                break;
            case 12:
                activity.isLeftMenu = true;
                activity.subMenu.leftMenuInclude.setVisibility(View.VISIBLE);
                activity.streamQualityRelativeLayout.requestFocus();
                break;
            case 11:
                activity.menuInclude.setVisibility(View.VISIBLE);
                if ("hospitality".equals(activity.mode)){
                    activity.hospitalityMenuInclude.setVisibility(View.VISIBLE);
                }
                if (activity.isTv) {
                    activity.liveTvRelativeLayout.requestFocus();
                } else {
                    activity.radioRelativeLayout.requestFocus();
                }
                break;
            case 14:
                activity.subMenu.qualityListView.setVisibility(View.VISIBLE);
                activity.subMenu.qualityListView.requestFocus();
                break;
            case 8:
                activity.hospitalityWelcomeScreen.hospitalityInclude.setVisibility(View.INVISIBLE);
                activity.isHospWelcomeScreen = false;
                // Channels are fetched once the welcome screen has faded out.
                activity.getChannels();
                break;
            case 15:
                activity.hospitalityWelcomeScreen.leftLanguageArrowImageView.setVisibility(View.VISIBLE);
                break;
            case 16:
                activity.hospitalityWelcomeScreen.rightLanguageArrowImageView.setVisibility(View.VISIBLE);
                break;
            case 9:
                activity.hospitalityWelcomeScreen.leftLanguageArrowImageView.setVisibility(View.INVISIBLE);
                break;
            case 10:
                activity.hospitalityWelcomeScreen.rightLanguageArrowImageView.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }

        // These codes hide the menu only after its fade-out has finished.
        if (activity.animationCode == 0 || activity.animationCode == 1 || activity.animationCode == 2 || activity.animationCode == 3 || activity.animationCode == 17){
            activity.hideMenu();
        }else if (activity.animationCode == 6 || activity.animationCode == 7){
            activity.subMenu.qualityListView.setVisibility(View.INVISIBLE);
        }
        // Resetting the code stops a later animation started without a code from repeating this
        // work. Clearing animRun re-enables clicks.
        activity.animationCode = -1;
        activity.animRun = false;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
