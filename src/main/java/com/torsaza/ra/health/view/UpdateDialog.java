/*
 * Shows an update prompt with caller-supplied text, closed by its close icon or its update button.
 * Only the update button reports to the Event listener, and it does so before dismissing. Back
 * presses and outside taps are disabled. Window sizing matches the privacy dialog: wrap-content
 * width, 70% of the screen height, a transparent background and no dim.
 */
package com.torsaza.ra.health.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dmcbig.mediapicker.utils.ScreenUtils;
import com.torsaza.ra.health.R;

public class UpdateDialog extends Dialog {
    private String content;
    private TextView tvContent;
    public UpdateDialog(Context context) {
        super(context);
    }

    public UpdateDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected UpdateDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Works before or after onCreate: the text is stored for onCreate to apply, and it is pushed
     * to the view at once if the view already exists.
     */
    public void setContent(String content) {
        this.content = content;
        if (tvContent != null) tvContent.setText(content);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update_app);

        tvContent = findViewById(R.id.tv_content);
        tvContent.setText(content);

        findViewById(R.id.iv_close).setOnClickListener(v->{
            dismiss();
        });
        findViewById(R.id.tv_update).setOnClickListener(v->{
            if (event != null) {
                event.onConfirm();
            }
            dismiss();
        });

        Window dialogWindow = this.getWindow();

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        // 宽度自适应
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;

        // 高度为屏幕的70%
        lp.height = (int) (ScreenUtils.getScreenHeight(getContext()) * 0.7);

        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        dialogWindow.setDimAmount(0);

        // Changes to lp take effect only once they are set back here; on a 2000 px tall screen the
        // height works out as (int)(2000 * 0.7) = 1400 px, with the cast truncating.
        dialogWindow.setAttributes(lp);

        setCancelable(false);
        setCanceledOnTouchOutside(false);

    }

    private Event event;
    public void setEvent(Event event) {
        this.event = event;
    }

    public interface Event{
        void onConfirm();
    }
}
