/*
 * Shows a download progress dialog whose widgets, handler, maximum and size text live in static
 * fields, so the last dialog built by createDialog is the one every instance method updates.
 * createDialog looks up the style, layout and views by resource name, caches them, and creates a
 * Handler bound to the calling thread's looper. setProgress posts a message with what 100 to that
 * handler, which sets the bar and writes a percent line from maxNum and totalSize. setProgressMax
 * and setTotalSizeMB change the shared values that the next update reads.
 */
package com.ixnevio.obb;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixnevio.gamecenter.utl.ResourceUtils;

public class IxnevioOBBProgressDialog extends Dialog {
    private static TextView tvMsg;
    private static ProgressBar mProgress;
    private static TextView mProgressPercent;
    private static Button cancelBt;
    /**
     * Replaced on each createDialog call; setMessage and setTitile return this shared dialog
     * rather than the receiver.
     */
    private static IxnevioOBBProgressDialog customProgressDialog =null;
    public static Context context;
    static Handler handler;
    static int progressValue=0;
    static int  maxNum=100;
    static String totalSize="";


    public IxnevioOBBProgressDialog(Context context){
        super(context);
        super.setTitle("load");
    }

    public IxnevioOBBProgressDialog(Context context, int theme) {
        super(context, theme);
        super.setTitle("load");
    }

    public static IxnevioOBBProgressDialog createDialog(Context context){
        IxnevioOBBProgressDialog.context = context;
        customProgressDialog = new IxnevioOBBProgressDialog(context, ResourceUtils.getStyleId(context,"Ixnevio_OBB_CommProgressDialog"));
        customProgressDialog.setContentView(ResourceUtils.getLayoutId(context,"ixnevio_obb_progress_dialog"));
        customProgressDialog.setTitle("load");

        tvMsg=(TextView)customProgressDialog.findViewById(ResourceUtils.getId(context, "ixnevio_id_tv_loadingmsg"));
        mProgress=(ProgressBar)customProgressDialog.findViewById(ResourceUtils.getId(context, "ixnevio_progress"));
        mProgressPercent=(TextView)customProgressDialog.findViewById(ResourceUtils.getId(context, "ixnevio_progress_percent"));
        cancelBt=(Button)customProgressDialog.findViewById(ResourceUtils.getId(context, "ixnevio_progress_closeBt"));

        // The no-argument Handler uses the looper of the thread that calls createDialog, so
        // setProgress can be called from a worker thread while the view updates run on that
        // creating thread.
        handler =  new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if(msg.what == 100){
                    int progress = (Integer) msg.obj;
                    mProgress.setProgress(progress);
                    // A progress of 0 shows only the label, with no percent or size text.
                    if (progress!=0){
                        // Multiplying by 100L before dividing keeps large byte counts from
                        // overflowing int, for example progress 50 with maxNum 200 gives 25%. With
                        // maxNum 0 this long division throws ArithmeticException once a nonzero
                        // progress arrives.
                        mProgressPercent.setText("loadobb... " + (int)(progress * 100L / maxNum) + "% "+totalSize);
                    }else {
                        mProgressPercent.setText("loadobb... ");
                    }

                }
            }
        };
        return customProgressDialog;
    }

    public void onWindowFocusChanged(boolean hasFocus){
        if (customProgressDialog == null){
            return;
        }
    }

    public IxnevioOBBProgressDialog setTitile(String strTitle){
        return customProgressDialog;
    }

    /**
     *
     * [设置进度信息]
     */
    public IxnevioOBBProgressDialog setMessage(String strMessage){
        if(tvMsg!=null){
            tvMsg.setText(strMessage);
        }
        return customProgressDialog;
    }

    /**
     *
     * [设置进度条进度数]
     */
    public void setProgress(int progress) {
        Message msg =new Message();
        msg.what=100;
        msg.obj=progress;
        // This needs createDialog to have run first, because handler is only assigned there.
        handler.sendMessage(msg);
    }

    /**
     * Uses mProgress directly, so it also depends on createDialog having run, and maxNum only
     * affects the percent text of later updates.
     */
    public void setProgressMax(int max) {
        maxNum=max;
        mProgress.setMax(max);
    }

    /**
     *
     * [设置按钮]
     */
    public void setCacelButton(String strCancel, View.OnClickListener onCloseListener){
        // The button stays as the layout defines it until this is called, and it is skipped when
        // the layout has no such view.
        if(cancelBt!=null){
            cancelBt.setText(strCancel);
            cancelBt.setVisibility(View.VISIBLE);
            cancelBt.setOnClickListener(onCloseListener);
        }

    }

    public void setTotalSizeMB(String size){
        totalSize=size;
    }


}
