/*
 * Builds the dialog from layout, style and view ids looked up by name, starts the loading
 * animation once when it is created, and keeps the message view so its text and colour can be
 * changed later.
 */
package com.ixnevio.gamecenter.utl;

import android.app.Dialog;
import android.content.Context;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

/**
 * A spinning image over a message, shown by DialogManager.showProgress.
 */
public class IxnevioCommProgressDialog extends Dialog {

    private TextView tvMsg;

    public IxnevioCommProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    public static IxnevioCommProgressDialog createDialog(Context context, int animId) {
        IxnevioCommProgressDialog customProgressDialog = new IxnevioCommProgressDialog(context, ResourceUtils.getStyleId(context, "Ixnevio_CommProgressDialog"));
        customProgressDialog.setContentView(ResourceUtils.getLayoutId(context, "ixnevio_comm_progress_dialog"));
        // The animation starts before the dialog is shown, so it is already running when the
        // dialog appears.
        customProgressDialog.findViewById(ResourceUtils.getId(context, "ixnevio_id_iv_loading")).startAnimation(AnimationUtils.loadAnimation(context, animId));
        // tvMsg is set only here, so setMessage and setMessageColor need a dialog made by
        // createDialog.
        customProgressDialog.tvMsg = (TextView) customProgressDialog.findViewById(ResourceUtils.getId(context, "ixnevio_id_tv_loadingmsg"));
        return customProgressDialog;
    }

    public void setMessage(Context context, String strMessage) {
        tvMsg.setText(strMessage);
    }

    public void setMessageColor(int color) {
        tvMsg.setTextColor(color);
    }
}
