/*
 * Runs a runtime request for one permission at a time and reports the outcome through
 * PermissionCallBack. request checks the SDK level and the current grant, then either shows a
 * rationale dialog or asks the system directly. The hosting Activity must forward
 * onRequestPermissionsResult and onActivityResult to this object so the flow can continue. A
 * denial that still allows a rationale re-enters request. A denial without one opens a dialog that
 * can lead to the app's settings page, and returning from there rechecks the grant. One shared
 * instance keeps the pending request code and permission between these calls.
 */
package com.ixnevio.gamecenter.utl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

import java.util.Arrays;
import java.util.Objects;

public class SinglePermissionRequest {

    /**
     * Passed to reject when the user declines the rationale dialog; SECOND_STEP is passed when the
     * user declines the settings dialog.
     */
    public static final int FIRST_STEP = 1001;

    public static final int SECOND_STEP = 1002;

    /**
     * accept(true) comes only from a granted system result. accept(false) means no request was
     * needed, or the grant was found after returning from settings.
     */
    public interface PermissionCallBack {

        void accept(boolean isFromSetting);

        void reject(int state,int code);
    }

    /**
     * Holds the code of the pending request; results carrying any other code are ignored. It stays
     * 0 until request has to ask.
     */
    private int permissionRequestCode = 0;

    private String request_permission = "";

    private Activity context;

    private PermissionCallBack callBack;


    private static SinglePermissionRequest singleInstance;

    /**
     * Set to true when the flow turns to the settings dialog. Nothing in this class resets it.
     */
    public static  boolean SettingsOpen = false ;

    /**
     * Every call overwrites the context and callback on the shared instance, so the latest caller
     * receives all later results. The null check on the callback in the constructor runs only when
     * the instance is first created.
     */
    public static SinglePermissionRequest getInstance(Activity context, PermissionCallBack callBack) {
        if (singleInstance == null) {
            synchronized (SinglePermissionRequest.class) {
                if (singleInstance == null) {
                    singleInstance = new SinglePermissionRequest(context, callBack);
                }
            }
        }
        singleInstance.context = context;
        singleInstance.callBack = callBack;
        return singleInstance;
    }

    private SinglePermissionRequest(Activity context, PermissionCallBack callBack) {
        // With an Activity-typed parameter this test fails only for null. The exception is caught
        // and printed, and construction continues.
        if (!(context instanceof Activity)) {
            try {
                throw new Exception("context must be Activity child");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Objects.requireNonNull(callBack,"PermissionCallBack can not be null !");
        this.context = context;
        this.callBack = callBack;
    }

    /**
     * 是否需要显示申请理由提示
     */
    private boolean IsNeedNotice(String p) {
        System.out.println("isNeedNotice...p:" + p);
        // The platform answers true after an earlier denial in which the user did not choose to
        // stop being asked.
        if (ActivityCompat.shouldShowRequestPermissionRationale(context, p)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 是否被授予的权限
     */
    private boolean IsHasPermission(String p) {
        return ActivityCompat.checkSelfPermission(context, p) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 显示提示的 dialog在回调中再次申请
     */
    private void showDialog(final int requestcode, final String permission) {
        // The positive button issues the system request again with the same code, so its answer
        // arrives in onRequestPermissionsResult. The negative button reports a FIRST_STEP
        // rejection. The dialog can't be cancelled, so one of the two buttons must be chosen.
        new AlertDialog.Builder(context).setTitle("提示").setMessage("遊戲的語音聊天需要使用您的麥克風。")
                .setNegativeButton("拒絕", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //用户拒绝再次申请
                        callBack.reject(FIRST_STEP,requestcode);
                    }
                }).setPositiveButton("返回", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ActivityCompat.requestPermissions(context, new String[]{permission}, requestcode);
            }
        }).setCancelable(false).show();
    }

    /**
     * 去设置界面
     */
    private void openSettingDialog(final int requestcode) {
        // The positive button leads to detailSetting, and the negative one reports a SECOND_STEP
        // rejection.
        new AlertDialog.Builder(context).setTitle("提示").setMessage("拒絕【錄音】權限將無法使用語音聊天功能。")
                .setNegativeButton("確認", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callBack.reject(SECOND_STEP,requestcode);
                    }
                }).setPositiveButton("設置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                detailSetting(requestcode);
            }
        }).setCancelable(false).show();
    }

    /**
     * 跳转权限设置界面
     */
    public void detailSetting(int requestCode) {
        // Opens this app's details page in system settings. It is started for result with the same
        // code, so onActivityResult can match it against permissionRequestCode.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + context.getPackageName()));
        context.startActivityForResult(intent, requestCode);

    }

    /**
     * 权限请求方法
     */
    public void request(int requestCode, String request_permission) {
        // 只执行 6.0及以上版本权限申请
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M||context.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.M) {
            // Before Android 6.0, or when the app targets an older SDK, permissions are granted at
            // install time, so acceptance is reported at once.
            System.out.println("低于6.0 不需要申请权限");
            callBack.accept(false);
            return;
        }
        if (IsHasPermission(request_permission)) {
            System.out.println("已經具備 不需要申请权限");
            callBack.accept(false);
        } else {
            // Stored before asking so the result callbacks can match the code and know which
            // permission to check again.
            this.request_permission = request_permission;
            permissionRequestCode = requestCode;
            if (IsNeedNotice(request_permission)) {
                showDialog(requestCode, request_permission);
            } else {
                System.out.println("开始申请");
                System.out.println("code= "+requestCode+" p="+request_permission);
                ActivityCompat.requestPermissions(context, new String[]{request_permission}, requestCode);
            }
        }
    }

    /**
     * 系统授权结果回调
     */
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        System.out.println("onRequestPermissionsResult....code ="+requestCode+" permissions:"+ Arrays.toString(permissions) +" grantResults:"+Arrays.toString(grantResults)+"  PackageManager.PERMISSION_GRANTED="+PackageManager.PERMISSION_GRANTED);

        if (permissionRequestCode == requestCode) {
            // Only the first result is read, because exactly one permission is requested. An empty
            // array is treated as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 成功获取权限
                System.out.println("同意了这个权限。。。。");
                callBack.accept(true);
            } else {
                // 拒绝获取权限
                if (IsNeedNotice(request_permission)) {
                    // A rationale is still allowed here, so calling request again shows the
                    // rationale dialog. The loop goes on until the permission is granted or the
                    // user picks the reject button.
                    System.out.println("拒绝了这个权限 ......重新申请");
                    request(requestCode,request_permission);
                } else {
                    System.out.println("拒绝了这个权限 ......点了不在提示  让他设置中打开权限");
                    // No rationale after a denial means the system won't ask again, so the user is
                    // pointed to the settings page instead.
                    SettingsOpen = true;
                    openSettingDialog(requestCode);
                }
            }
        }
    }

    /**
     * 从设置界面返回后的回调
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode and data are not used; the grant state is read directly. If the permission is
        // still missing, the flow starts over through request.
        if (requestCode == permissionRequestCode){
            if (IsHasPermission(request_permission)){
                //已经具备权限
                callBack.accept(false);
            }else {
                //没有
                request(requestCode,request_permission);
            }
        }
    }

}
