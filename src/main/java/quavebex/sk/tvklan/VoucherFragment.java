/*
 * Voucher entry screen hosted by TvActivity. The code is typed into four fields; a field reaching
 * four characters moves focus to the next, and the last one to the verify button, which joins the
 * parts and passes them to Networking.getVoucher. voucherActivated and voucherWrong cross-fade the
 * menu panel to an info panel with a result message, whose OK button closes the screen or returns
 * to the menu. Two shared 300 ms fades serve every transition, each re-installing their listeners,
 * and animRun blocks clicks while one runs.
 */
package quavebex.sk.tvklan;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import quavebex.sk.tvklan.data.Colors;
import quavebex.sk.tvklan.networking.Networking;

public class VoucherFragment extends Fragment {

    private EditText firstVoucherEditText, secondVoucherEditText, thirdVoucherEditText, fourthVoucherEditText;
    private TextView voucherActivationTitle, voucherActivationInfo;
    private Button verifyVoucherButton, okButton;
    private Animation fadeOutAnim, fadeInAnim;
    /**
     * animRun blocks clicks during fades; isActivated, false until voucherActivated runs, decides
     * whether OK closes the screen; isInfoWindow records which panel is showing so closeVoucher
     * fades out the right one.
     */
    private boolean animRun, isActivated, isInfoWindow;
    private TvActivity tvActivity;
    private RelativeLayout voucherMenuRelativeLayout, voucherInfoRelativeLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment must be attached to a TvActivity, otherwise this cast throws
        // ClassCastException.
        tvActivity = (TvActivity) getActivity();

        // Starts on the menu panel, so closeVoucher fades the menu unless a result panel has been
        // shown.
        isInfoWindow = false;
        animRun = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_voucher, container, false);

        fadeInAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_animation);
        fadeOutAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_animation);
        // setDuration after loading overrides the resource's duration, making each fade 300 ms.
        fadeInAnim.setDuration(300);
        fadeOutAnim.setDuration(300);

        firstVoucherEditText = (EditText) v.findViewById(R.id.first_editText);
        secondVoucherEditText = (EditText) v.findViewById(R.id.second_editText);
        thirdVoucherEditText = (EditText) v.findViewById(R.id.third_editText);
        fourthVoucherEditText = (EditText) v.findViewById(R.id.fourth_editText);

        // One watcher serves all four fields; it tells them apart by comparing the Editable it
        // receives with each field's own Editable.
        firstVoucherEditText.addTextChangedListener(textWatcher);
        secondVoucherEditText.addTextChangedListener(textWatcher);
        thirdVoucherEditText.addTextChangedListener(textWatcher);
        fourthVoucherEditText.addTextChangedListener(textWatcher);

        // One focus listener recolours whichever field or button gains or loses focus, switching
        // on the view id.
        firstVoucherEditText.setOnFocusChangeListener(focusChangeListener);
        secondVoucherEditText.setOnFocusChangeListener(focusChangeListener);
        thirdVoucherEditText.setOnFocusChangeListener(focusChangeListener);
        fourthVoucherEditText.setOnFocusChangeListener(focusChangeListener);

        verifyVoucherButton = (Button) v.findViewById(R.id.activate_voucher_button);
        verifyVoucherButton.setOnClickListener(clickListener);
        verifyVoucherButton.setOnFocusChangeListener(focusChangeListener);

        voucherActivationTitle = (TextView) v.findViewById(R.id.voucher_activated_title_textView);
        voucherActivationInfo = (TextView) v.findViewById(R.id.voucher_activation_info_textView);

        voucherInfoRelativeLayout = (RelativeLayout) v.findViewById(R.id.voucher_info_relativeLayout);
        voucherMenuRelativeLayout = (RelativeLayout) v.findViewById(R.id.voucher_menu_relativeLayout);


        // This first fade-in listener only toggles animRun; later transitions replace it with
        // their own.
        fadeInAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animRun = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animRun = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // The menu fades in on open, so clicks are ignored for the first 300 ms.
        voucherMenuRelativeLayout.startAnimation(fadeInAnim);

        okButton = (Button) v.findViewById(R.id.voucher_activation_button);
        okButton.setOnClickListener(clickListener);
        okButton.setOnFocusChangeListener(focusChangeListener);

        firstVoucherEditText.requestFocus();

        TextView vDescription1TextView = (TextView) v.findViewById(R.id.voucher_text_info1_textView);

        // Anonymous users cannot verify: the button is disabled and greyed and a different
        // description string is shown, while the focus listener keeps the button in grey shades.
        if (tvActivity.isAnonymous) {
            verifyVoucherButton.setEnabled(false);
            verifyVoucherButton.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.color_gray));
            vDescription1TextView.setText(R.string.voucher_description_unsigned);
        } else {
            verifyVoucherButton.setEnabled(true);
            vDescription1TextView.setText(R.string.text_voucher_info1);
        }

        return v;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Clicks are dropped while any fade runs, so a transition cannot be started twice
            // over.
            if (!animRun) {
                switch (view.getId()) {
                    case R.id.activate_voucher_button:
                        activateVoucher();
                        break;
                    case R.id.voucher_activation_button:
                        // After a successful activation OK closes the whole voucher screen;
                        // otherwise it leads back to the menu so another code can be entered.
                        if (isActivated) {
                            closeVoucher();
                        } else {
                            // Marks the menu as the current panel, which closeVoucher reads to
                            // pick the view it fades out.
                            isInfoWindow = false;

                            // Chain: the info panel fades out, its end hides it and starts the
                            // menu's fade-in, and that fade-in's end makes the menu visible. Both
                            // listeners are installed before the first animation starts, so the
                            // whole chain uses them.
                            fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                    animRun = true;
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    voucherInfoRelativeLayout.setVisibility(View.INVISIBLE);
                                    voucherMenuRelativeLayout.startAnimation(fadeInAnim);
                                    animRun = false;
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });

                            fadeInAnim.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                    animRun = true;
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    voucherMenuRelativeLayout.setVisibility(View.VISIBLE);
                                    animRun = false;
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });

                            voucherInfoRelativeLayout.startAnimation(fadeOutAnim);
                            // Focus moves to verify at once, not when the fades finish, and the
                            // four fields are not cleared.
                            verifyVoucherButton.requestFocus();
                        }
                        break;
                }
            }
        }
    };

    private void activateVoucher() {

        // Joined without separators: fields "1234", "5678", "9012", "3456" give
        // "1234567890123456". Empty or short fields are joined as they are, with no length check
        // here.
        String voucherCode = firstVoucherEditText.getText().toString()
                + secondVoucherEditText.getText().toString()
                + thirdVoucherEditText.getText().toString()
                + fourthVoucherEditText.getText().toString();

        // This method does not itself switch panels; voucherActivated or voucherWrong do that.
        Networking.getVoucher(tvActivity, voucherCode);
    }

    public void voucherActivated() {
        // isActivated makes the next OK close the screen, and isInfoWindow makes closeVoucher fade
        // the info panel.
        isActivated = true;
        isInfoWindow = true;


        // The menu is hidden again when the info panel's fade-in starts, which happens from the
        // fade-out's end below.
        fadeInAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animRun = true;
                voucherMenuRelativeLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animRun = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Sequence: the menu fades out, then at its end the panels swap visibility and the info
        // panel fades in with the listener above.
        fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animRun = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                voucherMenuRelativeLayout.setVisibility(View.INVISIBLE);
                voucherInfoRelativeLayout.setVisibility(View.VISIBLE);
                voucherInfoRelativeLayout.startAnimation(fadeInAnim);
                animRun = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        voucherMenuRelativeLayout.startAnimation(fadeOutAnim);
        // Texts and focus are set at once, while the menu is still fading out, so the info panel
        // is already filled when it becomes visible.
        voucherActivationTitle.setText(getResources().getString(R.string.text_voucher_activation_title));
        voucherActivationInfo.setText(getResources().getString(R.string.text_voucher_activation_info));
        okButton.requestFocus();
        // The activity is notified right away, not after the animations end.
        tvActivity.voucherActivated();
    }

    /**
     * Same cross-fade as voucherActivated but with the failure texts; isActivated false makes OK
     * lead back to the menu, and the activity is not notified.
     */
    public void voucherWrong() {

        isActivated = false;
        isInfoWindow = true;

        fadeInAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animRun = true;
                voucherMenuRelativeLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animRun = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animRun = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                voucherMenuRelativeLayout.setVisibility(View.INVISIBLE);
                voucherInfoRelativeLayout.setVisibility(View.VISIBLE);
                voucherInfoRelativeLayout.startAnimation(fadeInAnim);
                animRun = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        voucherMenuRelativeLayout.startAnimation(fadeOutAnim);
        voucherActivationTitle.setText(getResources().getString(R.string.text_voucher_wrong_title));
        voucherActivationInfo.setText(getResources().getString(R.string.text_voucher_wrong_info));
        okButton.requestFocus();
    }

    public void closeVoucher() {

        // Only when the fade-out ends is TvActivity asked to close the voucher screen; the fade-in
        // listener is left as the last transition set it.
        fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animRun = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                tvActivity.closeVoucher();
                animRun = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // isInfoWindow picks the panel that is currently showing, so the visible one is the one
        // that fades out.
        if (!isInfoWindow) {
            voucherMenuRelativeLayout.startAnimation(fadeOutAnim);
        } else {
            voucherInfoRelativeLayout.startAnimation(fadeOutAnim);
        }
    }

    private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // A focused element gets the voucher highlight colours, an unfocused one a white
            // background with black text; the OK button changes only its background.
            switch (view.getId()) {
                case R.id.first_editText:
                    if (hasFocus) {
                        firstVoucherEditText.setBackgroundColor(Colors.voucherBgHL);
                        firstVoucherEditText.setTextColor(Colors.voucherTextHL);
                    } else {
                        firstVoucherEditText.setBackgroundColor(Colors.white);
                        firstVoucherEditText.setTextColor(Color.BLACK);
                    }
                    break;
                case R.id.second_editText:
                    if (hasFocus) {
                        secondVoucherEditText.setBackgroundColor(Colors.voucherBgHL);
                        secondVoucherEditText.setTextColor(Colors.voucherTextHL);
                    } else {
                        secondVoucherEditText.setBackgroundColor(Colors.white);
                        secondVoucherEditText.setTextColor(Color.BLACK);
                    }
                    break;
                case R.id.third_editText:
                    if (hasFocus) {
                        thirdVoucherEditText.setBackgroundColor(Colors.voucherBgHL);
                        thirdVoucherEditText.setTextColor(Colors.voucherTextHL);
                    } else {
                        thirdVoucherEditText.setBackgroundColor(Colors.white);
                        thirdVoucherEditText.setTextColor(Color.BLACK);
                    }
                    break;
                case R.id.fourth_editText:
                    if (hasFocus) {
                        fourthVoucherEditText.setBackgroundColor(Colors.voucherBgHL);
                        fourthVoucherEditText.setTextColor(Colors.voucherTextHL);
                    } else {
                        fourthVoucherEditText.setBackgroundColor(Colors.white);
                        fourthVoucherEditText.setTextColor(Color.BLACK);
                    }
                    break;
                case R.id.voucher_activation_button:
                    if (hasFocus) {
                        okButton.setBackgroundColor(Colors.voucherBgHL);
                    } else {
                        okButton.setBackgroundColor(Colors.white);
                    }
                    break;
                case R.id.activate_voucher_button:
                    TvActivity tvActivity = (TvActivity) getActivity();
                    // Anonymous users get light grey on focus and grey otherwise, matching the
                    // disabled look set in onCreateView.
                    if (tvActivity.isAnonymous) {
                        if (hasFocus) {
                            verifyVoucherButton.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.color_light_gray));
                        } else {
                            verifyVoucherButton.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.color_gray));
                        }
                    } else {
                        if (hasFocus) {
                            verifyVoucherButton.setBackgroundColor(Colors.voucherBgHL);
                        } else {
                            verifyVoucherButton.setBackgroundColor(Colors.white);
                        }
                    }
                    break;
            }

        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Acts only at exactly four characters, so deleting below four keeps focus in place.
            // Example: typing the fourth character into the second field moves focus to the third,
            // and filling the fourth field moves it to the verify button.
            if (s.length() == 4) {
                if (s == firstVoucherEditText.getEditableText()) {
                    secondVoucherEditText.requestFocus();
                } else if (s == secondVoucherEditText.getEditableText()) {
                    thirdVoucherEditText.requestFocus();
                } else if (s == thirdVoucherEditText.getEditableText()) {
                    fourthVoucherEditText.requestFocus();
                } else if (s == fourthVoucherEditText.getEditableText()) {
                    verifyVoucherButton.requestFocus();
                }
            }
        }
    };
}
