/*
 * Runs Android runtime permission requests for an Activity and reports the outcome through
 * PermissionCallBack. checkPermission or requestAllPermissions starts a request. When the system
 * says a rationale should be shown, a confirm/cancel dialog with the caller's message appears
 * first. The system result goes to the Activity, which must pass it to onRequestPermissionsResult
 * here, and can call onActivityResult to ask again. Denied permissions are kept in static state
 * and requested again with the last message while a rationale is still offered; otherwise reject
 * reports SECOND_STEP. Cancelling a dialog reports FIRST_STEP. Below Android 6.0, or below target
 * SDK 6.0, every call accepts at once.
 */
package com.ixnevio.gamecenter.utl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;

/**
 * 运行时权限申请工具类
 */
public class PermissionUtl {
    /**
     * Last message given to checkPermission or requestAllPermissions. It is reused when denied
     * permissions are requested again.
     */
    private static String mMsg;
    private static String mPermission;
    /**
     * Permissions denied in the most recent result. It is rebuilt by onRequestPermissionsResult
     * and read by onActivityResult, and as a static field it is shared across all requests.
     */
    private static ArrayList<String> reject = new ArrayList<>();

    /**
     * Step codes passed to reject. FIRST_STEP means the user cancelled the dialog. SECOND_STEP
     * means the denied permissions no longer offer a rationale.
     */
    public static final int FIRST_STEP = 1001;
    public static final int SECOND_STEP = 1002;

    /**
     * Checks one permission. If it is already granted, or the system or targetSdkVersion is below
     * 6.0, accept is called at once. Otherwise a request starts, through the dialog when a
     * rationale should be shown. The result then arrives only later, via
     * onRequestPermissionsResult.
     */
    public static void checkPermission(final Activity context, final String permission, final int requestCode, String msg, PermissionCallBack callBack) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
            // 6.0
            mMsg = msg;
            mPermission = permission;
            if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(context, permission)) {
                    new AlertDialog.Builder(context)
                            .setMessage(msg)
                            .setPositiveButton(ResourceUtils.getString(context, "confirm"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ActivityCompat.requestPermissions(context, new String[]{permission}, requestCode);
                                }
                            })
                            .setNegativeButton(ResourceUtils.getString(context, "cancel"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    callBack.reject(FIRST_STEP, requestCode);
                                }
                            })
                            .setCancelable(false)
                            .show();
                } else {
                    ActivityCompat.requestPermissions(context, new String[]{permission}, requestCode);
                }
            }else {
                callBack.accept(requestCode);
            }
        }else {
            callBack.accept(requestCode);
        }
    }

    /**
     * 判断是申请一个权限 grandResult是否允许
     */
    private static boolean singlePermissionGranted(int[] grantResults) {
        // Returns true only for exactly one result that is granted; zero results or several
        // results give false.
        if (grantResults.length != 1) {
            return false;
        }
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否所有的权限都被允许
     */
    private static boolean allPermissionGranted(int[] grantResults) {
        // An empty result array, which Android delivers when a request is interrupted, counts as
        // not granted.
        if (grantResults.length < 1) {
            return false;
        }
        //申请多个权限只要有一个不允许就返回false
        for (int i = 0; i < grantResults.length; i++) {
            if (PackageManager.PERMISSION_GRANTED != grantResults[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Handles a system permission result. If everything is granted, accept is called. Otherwise
     * the denied permissions are collected. If none of them still offers a rationale (for example
     * after "don't ask again"), reject is called with SECOND_STEP. If any does, all denied
     * permissions are requested again with the saved message, and the dialog is shown.
     */
    public static void onRequestPermissionsResult(Activity context, int requestCode, String[] permissions, int[] grantResults, PermissionCallBack callBack){
        // Cleared first, so reject holds only this result's denials for a later onActivityResult.
        reject.clear();
        if (allPermissionGranted(grantResults)) {
            callBack.accept(requestCode);
        } else  {
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    reject.add(permissions[i]);
                }
            }
            ArrayList<String> shouldNotice = shouldNotice(context, reject);
            if (shouldNotice.size() ==0) {
                callBack.reject(SECOND_STEP, requestCode);
            }else  {
                requestAllPermissions(context,reject.toArray(new String[reject.size()]), requestCode, mMsg, callBack);
            }

        }
    }


    /**
     * 再次请求上次被拒绝的权限
     */
    public static void onActivityResult(Activity context, int requestCode, int resultCode, Intent data, PermissionCallBack callBack) {
        // resultCode and data are ignored, and the denied list from the last result is requested
        // again. If that list is empty, requestAllPermissions finds nothing to ask and calls
        // accept.
        requestAllPermissions(context,reject.toArray(new String[reject.size()]), requestCode, mMsg, callBack);
    }
    /**
     * 请求所有权限
     * @param msg  此次请求权限的描述文字
     */
    public static void requestAllPermissions(final Activity context, final String[] permissions, final int requestCode, String msg, PermissionCallBack callBack){
        //如果安卓系统或targetSdkVersion低于 6.0 则不要权限判断
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
            mMsg = msg;
            // Only permissions not yet granted are requested. If all are already granted, accept
            // is called without any dialog.
            final ArrayList<String> reqPermissions = shouldReqPermissions(context, permissions);
            if (reqPermissions.size() ==0) {
                YLog.getInstance().ykLog("已经具备所有权限 无需手动申请");
                callBack.accept(requestCode);
                return;
            }

            // One permission needing a rationale is enough to show the dialog. Confirming it
            // requests every missing permission, not only the ones that needed a rationale.
            final ArrayList<String> shouldNotice = shouldNotice(context, reqPermissions);
            if(shouldNotice.size() >0) {
                YLog.getInstance().ykLog("提示的内容为：" + msg);
                new AlertDialog.Builder(context)
                        .setMessage(msg)
                        .setPositiveButton(ResourceUtils.getString(context, "confirm"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(context, reqPermissions.toArray(new String[reqPermissions.size()]), requestCode);
                            }
                        })
                        .setNegativeButton(ResourceUtils.getString(context, "cancel"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callBack.reject(FIRST_STEP, requestCode);
                            }
                        })
                        .setCancelable(false)
                        .show();
            }
            else {
                // No rationale is needed, so the request goes straight to the system, and the
                // outcome comes back through onRequestPermissionsResult.
                ActivityCompat.requestPermissions(context, reqPermissions.toArray(new String[reqPermissions.size()]), requestCode);
            }
        }else {
            callBack.accept(requestCode);
        }
    }

    /**
     * 获取请求权限中需要授权的权限
     */
    private static ArrayList<String> shouldReqPermissions(Activity context, String[] permissions) {
        ArrayList<String> reqPermissions = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                int state = ActivityCompat.checkSelfPermission(context, permission);
                if (state != PackageManager.PERMISSION_GRANTED) {
                    reqPermissions.add(permission);
                }
            }
        }
        return reqPermissions;
    }

    /**
     * 是否需要弹出提示框
     * @return 需要弹出提示的权限列表
     */
    private static ArrayList<String> shouldNotice(Activity context, ArrayList<String>  reqPermissions){
        ArrayList<String> shouldNotice = new ArrayList<>();
        for (int i=0; i<reqPermissions.size(); i++) {
            // shouldShowRequestPermissionRationale is false both before the first request and
            // after a permanent denial. So a permission is listed here only after an earlier plain
            // denial.
            if (ActivityCompat.shouldShowRequestPermissionRationale(context, reqPermissions.get(i))) {
                shouldNotice.add(reqPermissions.get(i));
            }

        }
        return shouldNotice;
    }
    /**
     * For a request handed to the system, neither method is called until the result is passed back
     * through onRequestPermissionsResult.
     */
    public interface PermissionCallBack{
        /**
         * accept 表示允许权限
         reject 表示拒绝权限:int step 标记拒绝权限的步骤,从前到后分别为 PermissionUtl.FIRST_STEP PermissionUtl.SECOND_STEP （表示从第几步拒绝）
         */
        public void accept(int requestCode);
        public void reject(int step, int requestCode);
    }
}
