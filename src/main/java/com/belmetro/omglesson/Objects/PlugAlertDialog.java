/*
 * Shows a non-cancelable alert with a title, a message and a single OK button, built through the
 * static factory. The texts and the callback wait in fields until onCreate, which runs when the
 * dialog is first shown, binds them to the inflated layout, so they must be supplied before
 * showing. Pressing OK notifies the callback and then closes the dialog.
 */
package com.belmetro.omglesson.Objects;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belmetro.omglesson.R;

public class PlugAlertDialog extends AlertDialog{

    /**
     * Receives the OK press, called while the dialog is still open, just before it dismisses
     * itself.
     */
    public interface OnButtonClickListener{
        void onOK();
    }

    private TextView dialogTitle, dialogMessage;
    private Button okBtn;

    private Context mContext;
    private String mDialogTitle, mDialogMessage;
    private OnButtonClickListener mOnOKPressedListener;

    private PlugAlertDialog(@NonNull Context context, String dialogTitle, String dialogMessage, OnButtonClickListener onOKPressedListener) {
        super(context);
        mContext = context;
        mDialogTitle = dialogTitle;
        mDialogMessage = dialogMessage;

        mOnOKPressedListener = onOKPressedListener;
    }

    public static PlugAlertDialog create(Context context, String dialogTitle, String dialogMessage, OnButtonClickListener onOKPressedListener){
        return new PlugAlertDialog(context, dialogTitle, dialogMessage, onOKPressedListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_plug_alert);

        dialogTitle = findViewById(R.id.dialogTitle);
        dialogTitle.setText(mDialogTitle);

        dialogMessage = findViewById(R.id.dialogMessage);
        dialogMessage.setText(mDialogMessage);

        okBtn = findViewById(R.id.okBtn);

        // Back presses and outside taps cannot close the dialog, which leaves that to the OK
        // button.
        setCancelable(false);

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnOKPressedListener.onOK();
                dismiss();
            }
        });


    }
}
