/*
 * Shows a non-cancelable confirmation with a title, a message and two buttons whose captions come
 * from the caller. The static factory stores every text and the callback in fields, and onCreate,
 * run when the dialog is first shown, inflates the layout and copies them onto the views. Each
 * button reports its choice to the one callback and then dismisses the dialog, so the callback
 * runs while the dialog is still open.
 */
package com.belmetro.omglesson.Objects;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmetro.omglesson.R;

public class PlugConfirmAlertDialog extends AlertDialog{

    /**
     * Each button reports through one of these methods just before the dialog closes itself.
     */
    public interface OnButtonClickListener{
        void onCancel();
        void onConfirm();
    }

    private TextView dialogTitle, dialogMessage;
    private Button okBtn, cancelBtn;
    private LinearLayout buttonsHolder;

    private Context mContext;
    private String mDialogTitle, mDialogMessage, mOKBtnTitle, mCancelBtnTitle;
    private OnButtonClickListener mOnButtonClickListener;

    /**
     * Private so instances come only from create; the listener is called unchecked on each click,
     * so it must not be null.
     */
    private PlugConfirmAlertDialog(@NonNull Context context, String dialogTitle, String dialogMessage,
                                   String OKBtnTitle, String cancelBtnTitle, OnButtonClickListener onButtonClickListener) {
        super(context);
        mContext = context;
        mDialogTitle = dialogTitle;
        mDialogMessage = dialogMessage;
        mOKBtnTitle = OKBtnTitle;
        mCancelBtnTitle = cancelBtnTitle;

        mOnButtonClickListener = onButtonClickListener;
    }

    public static PlugConfirmAlertDialog create(Context context, String dialogTitle, String dialogMessage,
                                                String OKBtnTitle, String cancelBtnTitle, OnButtonClickListener onButtonClickListener){
        return new PlugConfirmAlertDialog(context, dialogTitle, dialogMessage, OKBtnTitle, cancelBtnTitle, onButtonClickListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_plug_confirm_alert);

        dialogTitle = findViewById(R.id.dialogTitle);
        dialogTitle.setText(mDialogTitle);

        dialogMessage = findViewById(R.id.dialogMessage);
        dialogMessage.setText(mDialogMessage);

        cancelBtn = findViewById(R.id.cancelBtn);
        cancelBtn.setText(mCancelBtnTitle);

        okBtn = findViewById(R.id.okBtn);
        okBtn.setText(mOKBtnTitle);

        buttonsHolder = findViewById(R.id.buttonsHolder);

        // With cancelation off, back presses and outside taps are ignored and the user has to pick
        // one of the two buttons.
        setCancelable(false);

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnButtonClickListener.onConfirm();
                dismiss();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnButtonClickListener.onCancel();
                dismiss();
            }
        });

    }
}
