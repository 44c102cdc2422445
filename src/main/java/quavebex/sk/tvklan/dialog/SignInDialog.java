/*
 * A title-less dialog with two states on one layout. The waiting state shows a progress bar and
 * the ping text and cannot be closed. The result state shows a message and an OK button and can be
 * cancelled. The constructor's message picks the starting state, and registrationError moves a
 * waiting dialog into the result state.
 */
package quavebex.sk.tvklan.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import quavebex.sk.tvklan.R;
import quavebex.sk.tvklan.TvActivity;

public class SignInDialog extends Dialog implements View.OnClickListener{

    private String message;
    private String title;
    private Button okButton;
    private TextView messageTextView;
    private ProgressBar progressBar;

    public SignInDialog(TvActivity activity, String title, String message) {
        super(activity);
        this.message = message;
        this.title = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_registration);

        TextView titleTextView = (TextView) findViewById(R.id.title_textView);
        titleTextView.setText(title);

        messageTextView = (TextView) findViewById(R.id.message_textView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        okButton = (Button) findViewById(R.id.ok_button);

        // A null message means the sign-in is still running, so the dialog stays modal with no
        // button until registrationError is called.
        if (message != null) {
            okButton.setOnClickListener(this);
            progressBar.setVisibility(View.GONE);
            messageTextView.setText(message);
            setCancelable(true);
            setCanceledOnTouchOutside(true);
        }else{
            okButton.setVisibility(View.GONE);
            messageTextView.setText(R.string.text_sign_in_ping);
            setCancelable(false);
            setCanceledOnTouchOutside(false);
        }
    }


    /**
     * Uses the view fields assigned in onCreate, so it must only be called after the dialog has
     * been created. The button is made visible again because the waiting state hid it.
     */
    public void registrationError(String message){
        okButton.setOnClickListener(this);
        okButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        messageTextView.setText(message);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void onClick(View v) {
        // Only the OK button dismisses. Cancelling by back or outside touch works only once a
        // message is shown.
        if (v.getId() == R.id.ok_button){
            dismiss();
        }
    }
}
