/*
 * Builds a progress dialog with a message line, a progress bar, a percentage label and an optional
 * cancel button. createDialog creates the one dialog held in a static field, inflates its layout
 * by resource name, and caches its views in static fields. The instance methods then work on those
 * cached views, so createDialog must run before any of them. setProgress sends the value to a
 * Handler made in createDialog, which moves the bar and sets a "downloading" percentage label
 * computed against maxNum.
 */
package com.ixnevio.gamecenter.utl;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

public class IxnevioCustomProgressDialog extends Dialog {

    private static IxnevioCustomProgressDialog customProgressDialog;

    public static Context context;
    private static TextView tvMsg;
    private static ProgressBar mProgress;
    private static Button cancelBt;
    private static TextView mProgressPercent;
    /**
     * Holds the divisor for the percentage label. It starts at 100 and is replaced by
     * setProgressMax.
     */
    static int maxNum = 100;

    public IxnevioCustomProgressDialog(Context context) {
        super(context);
        super.setTitle("标题");
    }

    public IxnevioCustomProgressDialog(Context context, int theme) {
        super(context, theme);
        super.setTitle("标题");
    }

    public static IxnevioCustomProgressDialog createDialog(final Context context) {
        IxnevioCustomProgressDialog.context = context;
        // Each call replaces the static dialog and view references, so setMessage, setProgress and
        // the other methods act only on the most recently created dialog.
        customProgressDialog = new IxnevioCustomProgressDialog(context, ResourceUtils.getStyleId(context, "Ixnevio_CommProgressDialog"));
        customProgressDialog.setContentView(ResourceUtils.getLayoutId(context, "ixnevio_custom_progress_dialog"));
        customProgressDialog.setTitle(ResourceUtils.getString(context,"title"));
        tvMsg = (TextView) customProgressDialog.findViewById(ResourceUtils.getId(context, "ixnevio_id_tv_loadingmsg"));
        mProgress = (ProgressBar) customProgressDialog.findViewById(ResourceUtils.getId(context, "ixnevio_progress"));
        mProgressPercent = (TextView) customProgressDialog.findViewById(ResourceUtils.getId(context, "ixnevio_progress_percent"));
        cancelBt = (Button) customProgressDialog.findViewById(ResourceUtils.getId(context, "ixnevio_progress_closeBt"));
        // The no-argument Handler binds to the looper of the thread that calls createDialog. Bar
        // and label updates therefore run on that thread, even when setProgress is called from
        // another one.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 100) {
                    int now = (int) msg.obj;
                    mProgress.setProgress(now);
                    if (now!=0){
                        // The multiplication is done in long before dividing, so large byte counts
                        // don't overflow int. For example, now=512 and maxNum=2048 give 51200/2048
                        // = 25%.
                        int percent = (int) (now * 100L / maxNum);
                        mProgressPercent.setText(ResourceUtils.getString(context,"downloading")+percent+"%");
                    }else {
                       mProgressPercent.setText(ResourceUtils.getString(context,"downloading")+" 0%");
                    }
                    YLog.getInstance().ykLog("msg", now+"");
                }
            }
        };
        return customProgressDialog;
    }
    static Handler handler;

    public void onWindowFocusChanged(boolean hasFocus) {

        if (customProgressDialog == null) {
            return;
        }
    }

    public IxnevioCustomProgressDialog setTitile(String strTitle) {
        return customProgressDialog;
    }

    public IxnevioCustomProgressDialog setMessage(String strMessage) {
        if (tvMsg != null) {
            tvMsg.setText(strMessage);
        }
        return customProgressDialog;
    }
    static int index = 0;
    /**
     * Posts message code 100 with the value boxed as the object. handler stays null until
     * createDialog has run.
     */
    public void setProgress(final int progress){
        Message message = new Message();
        message.what = 100;
        message.obj = progress;
        handler.sendMessage(message);

    }

    /**
     * Runs directly on the calling thread rather than through the handler. It changes both the
     * bar's range and the divisor used for the percentage.
     */
    public void setProgressMax(int max){
        maxNum = max;
        mProgress.setMax(max);
    }

    /**
     * The button becomes visible only when this is called. The null check covers a layout without
     * that id.
     */
    public void setCacelButton(final String content, final View.OnClickListener listener){
        if (cancelBt!=null) {
            cancelBt.setText(content);
            cancelBt.setVisibility(View.VISIBLE);
            cancelBt.setOnClickListener(listener);
        }
    }
}
