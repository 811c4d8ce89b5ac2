/*
 * Wraps an Android Dialog in one of two forms, chosen by constructor: a message box with an OK
 * button and an optional Cancel button, or a non-cancelable progress box with an animated image.
 * Both forms share the dialog and its message TextView, so setContent, show, hide and dismiss work
 * on either form. A callback set through setDialogCallback runs when OK is pressed.
 */
package com.renrato.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrato.activity.R;

public class MyDialog {
    Context context;
    Dialog dialog;
    /**
     * Invoked only by the OK button. It must be set before OK is clicked, because the click
     * handler calls it without a null check.
     */
    Dialogcallback dialogcallback;

    TextView tv_msg;
    Button btn_ok, btn_cancel;

    public void setDialogCallback(Dialogcallback dialogcallback) {
        this.dialogcallback = dialogcallback;
    }

    public MyDialog(Context con, boolean isCancelAble, boolean isOneButton) {
        context = con;
        dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(R.layout.dialog);
        dialog.setCancelable(isCancelAble);
        tv_msg = (TextView) dialog.findViewById(R.id.dialog_tv_msg);
        btn_ok = (Button) dialog.findViewById(R.id.dialog_btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The callback runs first and the dialog closes afterwards, so the callback still
                // sees the dialog open.
                dialogcallback.dialogdo();
                dismiss();
            }
        });
        btn_cancel = (Button) dialog.findViewById(R.id.dialog_btn_cancel);
        // GONE removes Cancel from the layout, leaving OK on its own, and no listener is attached
        // to it.
        if (isOneButton) {
            btn_cancel.setVisibility(View.GONE);
        } else {
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

    public MyDialog(Context con) {
        context = con;
        // Inflated with no parent; the dialog's content is the rl_dialog view found inside this
        // layout.
        View v = LayoutInflater.from(context).inflate(R.layout.progress_dialog,
                null);
        RelativeLayout layout = (RelativeLayout) v.findViewById(R.id.rl_dialog);
        ImageView spaceshipImage = (ImageView) v.findViewById(R.id.dialog_iv);
        tv_msg = (TextView) v.findViewById(R.id.dialog_tv_msg);
        // 加载动画
        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
                context, R.anim.loading_animation);
        // 使用ImageView显示动画
        spaceshipImage.startAnimation(hyperspaceJumpAnimation);

        dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(layout);
        // The back key cannot close the progress form, so calling code must call dismiss or hide.
        dialog.setCancelable(false);
        tv_msg = (TextView) dialog.findViewById(R.id.dialog_tv_msg);
    }

    public void setContent(String content) {
        tv_msg.setText(content);
    }

    public void show() {
        dialog.show();
    }

    public void hide() {
        // hide keeps the dialog for a later show, while dismiss removes it.
        dialog.hide();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public interface Dialogcallback {
        public void dialogdo();
    }
}
