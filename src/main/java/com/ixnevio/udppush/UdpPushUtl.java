/*
 * Starts OnlineService with the server address, port, user name and activity path passed as String
 * extras, along with a CMD extra set to START.
 */
package com.ixnevio.udppush;

import android.app.Activity;
import android.content.Intent;

import com.ixnevio.android.service.OnlineService;

public class UdpPushUtl {


    public static void startPush(Activity context,String serverIp,String serverPort,String userName,
                                 String path_activity){
        Intent serviceStart = new Intent(context, OnlineService.class);
        serviceStart.putExtra("serverIp",serverIp);
        serviceStart.putExtra("serverPort",serverPort);
        serviceStart.putExtra("userName",userName);
        serviceStart.putExtra("path_activity",path_activity);
        serviceStart.putExtra("CMD","START");
        context.startService(serviceStart);
    }







}
