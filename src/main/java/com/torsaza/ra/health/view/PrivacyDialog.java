/*
 * Shows the privacy-consent layout as a borderless dialog that the user can leave only through its
 * own buttons. Callers register an Event to hear about acceptance and about taps on the two policy
 * links. Close and cancel just dismiss the dialog without telling the listener. onCreate wires up
 * the clicks first and then sizes the window.
 */
package com.torsaza.ra.health.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.dmcbig.mediapicker.utils.ScreenUtils;
import com.torsaza.ra.health.R;

public class PrivacyDialog extends Dialog {

    public PrivacyDialog(Context context) {
        super(context);
    }

    public PrivacyDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected PrivacyDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_privacy);

        findViewById(R.id.iv_close).setOnClickListener(v->{
            dismiss();
        });
        // The listener runs before dismiss, and only accept reports back, so a caller can tell
        // consent apart from a plain close.
        findViewById(R.id.tv_accept).setOnClickListener(v->{
            if (event != null) {
                event.onAccept();
            }
            dismiss();
        });
        findViewById(R.id.tv_cancel).setOnClickListener(v->{
            dismiss();
        });

        // Link taps only notify the listener and leave the dialog showing.
        findViewById(R.id.tv_user_agreement).setOnClickListener(v->{
            if (event != null) {
                event.onLinkAgreement();
            }
        });
        findViewById(R.id.tv_privacy_policy).setOnClickListener(v->{
            if (event != null) {
                event.onLinkPolicy();
            }
        });


        Window dialogWindow = this.getWindow();

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        // 宽度自适应
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;

        // 高度为屏幕的70%
        lp.height = (int) (ScreenUtils.getScreenHeight(getContext()) * 0.7);

        // The transparent background and zero dim leave only the layout's own drawing visible,
        // with no shade behind it.
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        dialogWindow.setDimAmount(0);

        dialogWindow.setAttributes(lp);

        // Back presses and outside taps are both disabled, so only the buttons can close the
        // dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

    }

    /**
     * Stays null until setEvent is called; every click handler checks it for null.
     */
    private Event event;
    public void setEvent(Event event) {
        this.event = event;
    }

    public interface Event{
        void onAccept();
        void onLinkAgreement();
        void onLinkPolicy();
    }

}
