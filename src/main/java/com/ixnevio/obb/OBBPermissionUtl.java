/*
 * Runs Android runtime permission requests and reports the outcome through PermissionCallBack.
 * checkPermission handles one permission and requestAllPermissions a list. Both accept at once on
 * platforms or targets below M, or when everything is already granted. Otherwise they request
 * through ActivityCompat, first showing an AlertDialog with msg when a rationale should be shown,
 * and cancelling that dialog reports FIRST_STEP. The activity must forward its
 * onRequestPermissionsResult here, which stores the denied permissions in the static reject list
 * and either asks again or reports SECOND_STEP. Because mMsg and reject are static, only one
 * request flow is tracked at a time.
 */
package com.ixnevio.obb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class OBBPermissionUtl {

    /**
     * FIRST_STEP marks a cancel in the rationale dialog. SECOND_STEP marks a denial where no
     * denied permission still shows a rationale.
     */
    public static final int FIRST_STEP = 1001, SECOND_STEP = 1002;
    /**
     * Filled by onRequestPermissionsResult and reused by onActivityResult to ask again for the
     * same permissions.
     */
    private static ArrayList<String> reject = new ArrayList<>();
    private static String mMsg;
    private static String mPermission;

    public interface PermissionCallBack {
        void accept(int requestCode);
        void reject(int code,int requestCode);
    }

    public static void checkPermission(final Activity context, final String permission, final int requestCode, String msg, final PermissionCallBack back) {
        // Below M, or with a targetSdkVersion below M, permissions are granted at install time, so
        // there is nothing to request.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || context.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.M) {
            //6.0才用动态权限
            back.accept(requestCode);
            return;
        }
        mMsg = msg;
        mPermission = permission;
        //没权限
        if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
            // Shows the explanation dialog only when the system says a rationale is due; otherwise
            // it requests directly.
            if (ActivityCompat.shouldShowRequestPermissionRationale(context, permission)) {
                new AlertDialog.Builder(context).setMessage(msg).setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(context, new String[]{permission}, requestCode);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        back.reject(OBBPermissionUtl.FIRST_STEP,requestCode);
                    }
                }).setCancelable(false).show();
            }else {
                ActivityCompat.requestPermissions(context,new String[]{permission},requestCode);
            }
        }else {
            //有权限
            back.accept(requestCode);
        }
    }

    private static boolean singlePermissionGranted(int[] grantResults){
        return grantResults.length==1&&grantResults[0]==PackageManager.PERMISSION_GRANTED;
    }

    private static boolean allPermissionGranted(int[] grantResults){
        // An empty result array, which Android delivers when the request was interrupted, counts
        // as not granted.
        if (grantResults.length<1){
            return false;
        }
        for (int grantResult : grantResults) {
            if (grantResult!=PackageManager.PERMISSION_GRANTED){
                return false;
            }
        }
        return true;
    }

    public static void onRequestPermissionsResult(final Activity activity, final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults,final PermissionCallBack back){
        // Cleared first so that only this result's denials are kept.
        reject.clear();
        if (allPermissionGranted(grantResults)){
            back.accept(requestCode);
        }else {
            // permissions and grantResults are read at the same index, so the two arrays are
            // expected to line up.
            for (int i=0;i<permissions.length;i++){
                if (grantResults[i]!=PackageManager.PERMISSION_GRANTED){
                    reject.add(permissions[i]);
                }
            }
            ArrayList<String> shouldNotice=shouldNotice(activity,reject);
            // When no denied permission shows a rationale, which after a denial usually means the
            // user chose not to be asked again, asking again would not show a prompt, so the
            // caller is told SECOND_STEP.
            if (shouldNotice.size()==0){
                back.reject(OBBPermissionUtl.SECOND_STEP,requestCode);
            }else {
                // Example: CAMERA and STORAGE are requested, only CAMERA is denied and still shows
                // a rationale, so reject is [CAMERA] and the dialog with the stored mMsg appears
                // again for CAMERA alone.
                requestAllPermissions(activity, reject.toArray(new String[reject.size()]), requestCode, mMsg, back);
            }
        }
    }

    public static void onActivityResult(Activity activity,int requestCode,int resultCode, Intent data,PermissionCallBack back){
        // The result code and data are ignored. If reject is empty, requestAllPermissions finds
        // nothing ungranted and calls accept.
        requestAllPermissions(activity, reject.toArray(new String[reject.size()]), requestCode, mMsg, back);
    }

    public static void requestAllPermissions(final Activity context, String[] permissions, final int requestCode, String msg, final PermissionCallBack back) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || context.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.M) {
            //6.0才用动态权限
            back.accept(requestCode);
            return;
        }
        mMsg = msg;
        // Only permissions still missing are requested, so ones granted earlier are not asked for
        // again.
        final ArrayList<String> ungranted = shouldReqPermissions(context, permissions);
        if (ungranted.size() == 0) {
            //有权限
            System.out.println("已经具备所有权限 无需手动申请");
            back.accept(requestCode);
            return;
        }else {
            ArrayList<String> shouldNotice = shouldNotice(context, ungranted);
            // One permission needing a rationale is enough to show the dialog for the whole
            // ungranted list.
            if (shouldNotice.size() > 0) {
                System.out.println("提示的内容为："+msg);
                new AlertDialog.Builder(context).setMessage(msg).setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(context,ungranted.toArray(new String[ungranted.size()]), requestCode);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        back.reject(OBBPermissionUtl.FIRST_STEP,requestCode);
                    }
                }).setCancelable(false).show();
            }else {
                ActivityCompat.requestPermissions(context,ungranted.toArray(new String[ungranted.size()]), requestCode);
            }
        }
    }

    private static ArrayList<String> shouldReqPermissions(final Activity activity,String[] requestPermissions){
        ArrayList<String> ungranted = new ArrayList<>();
        // Returning an empty list here would make callers treat everything as granted on old
        // platforms or targets.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || activity.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.M) {
            //6.0才用动态权限
            return ungranted;
        }
        for (String s : requestPermissions) {
            //没权限
            if (ContextCompat.checkSelfPermission(activity, s) != PackageManager.PERMISSION_GRANTED) {
                ungranted.add(s);
            }
        }
        return  ungranted;
    }

    private static ArrayList<String> shouldNotice(Activity activity, ArrayList<String> unGrantPermissions){
        //需要向用户说明的权限
        ArrayList<String> shouldNotice =new ArrayList<>();
        for (int j=0;j<unGrantPermissions.size();j++){
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity,unGrantPermissions.get(j))){
                shouldNotice.add(unGrantPermissions.get(j));
            }
        }
        return shouldNotice;
    }

}
