/*
 * Keeps one shared manager, bound to an activity, that shows and hides a progress dialog and a
 * custom-layout alert with one or two buttons. Each show and dismiss method posts its work to the
 * activity's UI thread, so the work runs after the call returns. Each dialog field is built on
 * first show and set back to null by its dismiss method, and only then can a new instance be
 * built. The title, message and button fields keep the views of the last alert laid out so the
 * color setters can restyle them.
 */
package com.ixnevio.gamecenter.utl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class DialogManager {
    /**
     * Set on the first getIntence call and never replaced, so every later caller shares the
     * activity passed that first time.
     */
    private static DialogManager dialogManager;

    /**
     * Non-null only while a progress dialog is showing; showProgress and dismiss set and clear it
     * on the UI thread.
     */
    private IxnevioCommProgressDialog dialog=null;
    /**
     * Reused by both alert methods until dialogDismiss clears it, so its theme and context come
     * from whichever call built it.
     */
    private AlertDialog tDialog=null;
    private TextView title = null;
    private TextView message = null;
    private Button yesButton = null;
    private Button cancelButton = null;

    private Activity activity;
    private DialogManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * A later call with another activity still returns the first instance, and its UI work still
     * runs on the first activity's thread.
     */
    public static DialogManager getIntence(Activity activity) {
        if (dialogManager == null) {
            dialogManager = new DialogManager(activity);
        }
        return dialogManager;
    }

    public void showProgress(final Context context, final CharSequence message, final boolean indeterminate, final boolean cancelable) {
        activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// A call while a progress dialog is already showing does nothing, so neither its
				// message nor its cancel setting is updated.
				if (dialog == null) {
		            dialog = IxnevioCommProgressDialog.createDialog(context, ResourceUtils.getAnimId(context, "ixnevio_progressdialog_anim"));
		            
		            // Concatenating onto an empty string turns a null message into the text "null"
		            // instead of failing.
		            dialog.setMessage(context, "" + message);
		            
		            dialog.setCancelable(cancelable);
		            if (cancelable) {
		                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
		                    @Override
		                    public void onCancel(DialogInterface dialog) {
		                        // Going through dismiss clears the field, so the next showProgress
		                        // builds a new dialog instead of being skipped.
		                        DialogManager.this.dismiss();
		                    }
		                });
		            }
		            dialog.show();
		        }
			}
		});
        
    }
    /**
     * The field is set only after the work posted by showProgress has run on the UI thread, so
     * this must come after that point.
     */
    public void setProgressMessageColor(int color){
    	dialog.setMessageColor(color);
    }
    

    public void dismiss() {
        activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				 if (dialog != null) {
			            dialog.dismiss();
			            // Clearing the field lets the next showProgress build a fresh dialog.
			            dialog = null;
			        }
			}
		});;
        
    }

    public void showDialog(final Context context, final String strTitle, final String strText, final String yesbutton,final View.OnClickListener positive,final String cancelbutton,final  View.OnClickListener negative) {
    	activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				 // A fresh layout is inflated on every call, and the shared view fields are
				 // repointed to it before the dialog is shown.
				 LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				 View layout = inflater.inflate(ResourceUtils.getLayoutId(context, "ixnevio_alerdialog_layout"), null);
				 title = (TextView)layout.findViewById(ResourceUtils.getId(context, "ixnevio_dialog_title_textview"));
				 message = (TextView)layout.findViewById(ResourceUtils.getId(context, "ixnevio_dialog_message_textview"));
				 yesButton =(Button) layout.findViewById(ResourceUtils.getId(context, "ixnevio_dialog_yes_button"));
				 cancelButton =(Button) layout.findViewById(ResourceUtils.getId(context, "ixnevio_dialog_cancel_button"));
				 yesButton.setOnClickListener(positive);
				 yesButton.setText(yesbutton);
				 cancelButton.setOnClickListener(negative);
				 cancelButton.setText(cancelbutton);
				 title.setText(strTitle);
				 message.setMovementMethod(ScrollingMovementMethod.getInstance());
				 message.setText(strText);
			    	
	    		// Built once and marked non-cancelable, so neither the back key nor an outside tap
	    		// closes it; dialogDismiss does.
	    		if (tDialog == null) {
	    			int style=ResourceUtils.getStyleId(context, "Ixnevio_CommProgressDialog");
	    			tDialog = new AlertDialog.Builder(context, style).create();
	    			tDialog.setCancelable(false);  
	    			tDialog.setCanceledOnTouchOutside(false);  
	    		}
                tDialog.show();
                // Runs after show so the inflated layout replaces the content AlertDialog installs
                // when it is first shown.
                tDialog.setContentView(layout);
                Window dialogWindow = tDialog.getWindow();  
                WindowManager.LayoutParams p = dialogWindow.getAttributes();  // 获取对话框当前的参数值  
                // Clearing this flag leaves the screen behind the alert undimmed.
                dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                int[] screenSize = ScreenUtil.getScreenSize(context); // 设置宽度  
                
                // Width is 90% and height 30% of the screen, so a 1080x1920 screen gives 972x576;
                // a screen 200 wide gives 180, which is raised to 250 below.
                p.width = (int) (screenSize[0] * 0.9);   
                p.height =(int) (screenSize[1]*0.3);
                System.out.println("p.width:"+p.width);
                if (p.width < 250) {
					p.width = 250;
				}
                dialogWindow.getCurrentFocus();
                dialogWindow.setAttributes(p);
            	
			}
		});
    	  
        
    }
    
    /**
     * Like showDialog, but sets a one-button layout on the window by resource id and looks the
     * views up after show; the cancel button field is not reassigned here.
     */
    public void showDialog_yesButton(final Context context, final String strTitle, final String strText, final String yesbutton,final View.OnClickListener positive) {
    	 activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				 if (tDialog == null) {
	    			int style=ResourceUtils.getStyleId(context, "Ixnevio_CommProgressDialog");
	    			tDialog = new AlertDialog.Builder(context, style).create();
	    			tDialog.setCancelable(false);  
	    			tDialog.setCanceledOnTouchOutside(false);  
	    		}
	    		
	    		tDialog.show();
	    		tDialog.getWindow().setContentView(ResourceUtils.getLayoutId(context, "ixnevio_alerdialog_layout_yesbutton"));  
	    		title=(TextView) tDialog.getWindow().findViewById(ResourceUtils.getId(context, "ixnevio_dialog_title_textview")); 
	    		
	           
	            title.setText(strTitle);
	           
	            message=(TextView) tDialog.getWindow().findViewById(ResourceUtils.getId(context, "ixnevio_dialog_message_textview"));
	            message.setMovementMethod(ScrollingMovementMethod.getInstance());
	            message.setText(strText);
	            
	            yesButton=(Button) tDialog.getWindow().findViewById(ResourceUtils.getId(context, "ixnevio_dialog_yes_button"));
	            yesButton.setOnClickListener(positive);
	            yesButton.setText(yesbutton);
			   
			}
		});
    	 
        
    }
    
    
    public void dialogDismiss() {
    	activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
			   if (tDialog != null) {
				   tDialog.dismiss();
				   // Clearing the field makes the next alert call build a new dialog with that
				   // call's context and style.
				   tDialog = null;
		       }
			}
		});;
       
    }
    /**
     * Acts on the views of the most recent alert whose UI work has already run, and returns the
     * shared dialog, which is null before any alert or after dialogDismiss.
     */
    public AlertDialog setDialogTitleTextColor(int color){
    	if (title!=null) {
    		title.setTextColor(color);
		}
    	return tDialog;
    }
    public AlertDialog setDialogMessageTextColor(int color){
    	if (message!=null) {
    		message.setTextColor(color);
		}
    	return tDialog;
    }
    /**
     * Colors both buttons; either is skipped when its field is still null.
     */
    public AlertDialog setDialogButtonTextColor(int color){
    	if (yesButton!=null) {
    		yesButton.setTextColor(color);
		}
    	if (cancelButton!=null) {
    		cancelButton.setTextColor(color);
		}
    	return tDialog;
    }
    
    
}
