/*
 * Modal PIN prompt shown over a TvActivity: OK compares the typed text with the PIN given to the
 * constructor. On a match it calls one of two TvActivity callbacks, chosen by turnOffLock, and
 * dismisses itself. On a mismatch it cross-fades the entry panel into a wrong-PIN panel, whose own
 * OK button fades back. The two 200 ms fades are shared by every transition, and their listeners
 * hold animRun true while one runs, so buttonClickListener ignores clicks until it ends. The
 * context must be a TvActivity, since success casts it to one.
 */
package quavebex.sk.tvklan;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ParentalControlDialog extends Dialog {

    private RelativeLayout wrongPinRelativeLayout, contentRelativeLayout;
    private EditText parentalControlEditText;
    private TextView titleTextView;
    private Button clearButton, okWrongButton;
    private Context context;
    private Animation fadeOutAnim, fadeInAnim;
    /**
     * True while a fade started by this dialog is running; while it is set every button click is
     * dropped, so a transition cannot be interrupted or started twice.
     */
    private boolean animRun;

    /**
     * Expected PIN, compared in isPinCorrect with String.equals, so case-sensitive and with no
     * trimming of the typed text.
     */
    private String PIN;
    /**
     * Selects the success callback: true calls TvActivity.turnOffLock, false calls
     * passParentalControl on the activity's parentalControl object.
     */
    private boolean turnOffLock;

    public ParentalControlDialog(Context context, String PIN, boolean turnOffLock) {
        super(context);
        this.context = context;
        this.PIN = PIN;
        this.turnOffLock = turnOffLock;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView, otherwise the window throws;
        // the layout supplies its own title text view instead.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.parental_control_dialog);

        fadeInAnim = AnimationUtils.loadAnimation(context, R.anim.fade_in_animation);
        // setDuration after loading overrides whatever duration the animation resource declares,
        // so every transition here takes 200 ms.
        fadeInAnim.setDuration(200);
        fadeOutAnim = AnimationUtils.loadAnimation(context, R.anim.fade_out_animation);
        fadeOutAnim.setDuration(200);
        animRun = false;

        titleTextView = (TextView) findViewById(R.id.title_textView);
        contentRelativeLayout = (RelativeLayout) findViewById(R.id.content_relativeLayout);
        wrongPinRelativeLayout = (RelativeLayout) findViewById(R.id.wrong_pin_relativeLayout);

        Button okButton = (Button) findViewById(R.id.ok_button);
        clearButton = (Button) findViewById(R.id.clear_button);
        Button cancelButton = (Button) findViewById(R.id.cancel_button);
        okWrongButton = (Button) findViewById(R.id.ok_wrong_button);

        okButton.setOnClickListener(buttonClickListener);
        clearButton.setOnClickListener(buttonClickListener);
        cancelButton.setOnClickListener(buttonClickListener);
        okWrongButton.setOnClickListener(buttonClickListener);

        parentalControlEditText = (EditText) findViewById(R.id.parental_control_editText);
        parentalControlEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only at exactly four characters is the soft keyboard hidden and focus moved to
                // OK; shorter text leaves focus in the field.
                if (s.length() == 4) {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(parentalControlEditText.getWindowToken(), 0);
                    parentalControlEditText.clearFocus();
                    okButton.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        RelativeLayout parentLayout = (RelativeLayout) findViewById(R.id.parent_layout);

        // This listener stays on fadeInAnim for the dialog's whole life, because wrongPIN and
        // okWrongClick replace only the fade-out listener, so every fade-in they start still sets
        // and clears animRun.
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

        // The opening fade-in also sets animRun, so clicks during the first 200 ms are ignored.
        parentLayout.startAnimation(fadeInAnim);
    }

    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!animRun) {
                switch (view.getId()) {
                    case R.id.ok_button:
                        // On success the activity is told first and the dialog dismissed after; on
                        // failure the dialog stays open and switches to the wrong-PIN panel.
                        if (isPinCorrect()) {
                            if (turnOffLock) {
                                ((TvActivity) context).turnOffLock();
                            } else {
                                ((TvActivity) context).parentalControl.passParentalControl();
                            }
                            dismiss();
                        } else {
                            wrongPIN();
                        }
                        break;
                    case R.id.clear_button:
                        parentalControlEditText.setText("");
                        break;
                    case R.id.cancel_button:
                        dismiss();
                        break;
                    case R.id.ok_wrong_button:
                        okWrongClick();
                        break;
                }
            }
        }
    };

    private boolean isPinCorrect() {
        String toCheck = parentalControlEditText.getText().toString();
        // Example: with PIN "1234", typing "1234" returns true, while "123" or "12345" returns
        // false.
        return PIN.equals(toCheck);
    }

    private void wrongPIN() {
        // The title changes at once, before the cross-fade finishes.
        titleTextView.setText(context.getResources().getString(R.string.text_parental_control_title_wrong_pin));

        // The fade-out listener is replaced on each call, so only the most recent transition
        // reacts to its end. The wrong-PIN panel starts fading in as the content starts fading
        // out; visibilities are swapped and focus moved to its OK button only when the fade-out
        // ends.
        fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animRun = true;
                wrongPinRelativeLayout.startAnimation(fadeInAnim);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                contentRelativeLayout.setVisibility(View.INVISIBLE);
                wrongPinRelativeLayout.setVisibility(View.VISIBLE);
                okWrongButton.requestFocus();
                animRun = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        contentRelativeLayout.startAnimation(fadeOutAnim);
    }

    private void okWrongClick() {
        // Reverse of wrongPIN: the wrong-PIN panel fades out while the content fades back in, then
        // focus lands on Clear. The typed text is left as it was.
        titleTextView.setText(context.getResources().getString(R.string.text_parental_control_type_pin));

        fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animRun = true;
                contentRelativeLayout.startAnimation(fadeInAnim);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                contentRelativeLayout.setVisibility(View.VISIBLE);
                wrongPinRelativeLayout.setVisibility(View.INVISIBLE);
                clearButton.requestFocus();
                animRun = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        wrongPinRelativeLayout.startAnimation(fadeOutAnim);
    }
}
