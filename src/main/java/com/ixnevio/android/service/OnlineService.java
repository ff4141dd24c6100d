/*
 * Keeps a background push connection alive through PushNoticeClient and turns server messages into
 * system notifications. onStartCommand merges the server address, port, user-name list and target
 * activity from the start intent with values saved in the "udp" SharedPreferences, then calls
 * startServer. startServer saves the values, logs in or logs in again, and schedules a five-minute
 * check that retries while the static islogin flag is false. Incoming messages reach the Handler,
 * which acknowledges each one, drops ids already in the saved list of recent ids, and posts a
 * notification when the app is not in front. After more than twenty startServer calls the service
 * stops itself.
 */
package com.ixnevio.android.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.ixnevio.gamecenter.utl.ResourceUtils;
import com.ixnevio.notification.NotificationUtl;
import com.ixnevio.pushNotice.PushNoticeClient;
import com.ixnevio.service.LoginHandler;
import com.ixnevio.service.MessageHandler;
import com.ixnevio.service.PingHandler;

import java.net.SocketException;
import java.net.UnknownHostException;

public class OnlineService extends Service {

	/**
	 * Name of the SharedPreferences file holding the connection settings, the user-name list and
	 * the shown message ids. It is also used as a log tag.
	 */
	private static final String FILENAME = "udp";
	private static final String SERVERIP = "serverIp";
	private static final String SERVERPORT = "serverPort";
	private static final String USERNAME = "userName";
	private static final String MESSAGEID = "messageid";
	private static final String PATHACTIVITY = "path_activity";

	public static final int BACK_SERVER_MESSAGE = 0;
	public static final int IS_LOGIN_SUCCESS = 1;
	public static final int SERVICE_OUTTIME = 2;

	/**
	 * Counts startServer calls in a static field, so the count spans every start of the service in
	 * this process. The 21st call stops the service through SERVICE_OUTTIME.
	 */
	private static int serverStartCount = 0;

	private PushNoticeClient client = null;


	/**
	 * Set in onCreate. The notification code passes it to ResourceUtils to look up app_name.
	 */
	public static OnlineService onlineService;


	/**
	 * Only read in this class: the login-timeout check retries while it is false.
	 */
	public static boolean islogin = false;

	/**
	 * Delay in milliseconds between a login attempt and the IS_LOGIN_SUCCESS check: 5 × 60 × 1000
	 * = 300000, which is five minutes.
	 */
	public static final int UDP_LOGIN_TIME_OUT = 5 * 60 * 1000;

	@Override
	public void onCreate() {
		super.onCreate();
		onlineService = OnlineService.this;
		Log.d("udp", "OnlineService onCreate");
		System.out.println("OnlineService onCreate");
	}

	String serverIp;
	String serverPort;
	String userName;
	String PATH_ACTIVITY;
	String cmd;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("udp", "OnlineService onStartCommand");
		System.out.println("OnlineService onStartCommand");

		// Saved values are loaded first, so a start without a START intent reuses the last
		// connection settings.
		SharedPreferences sp = getSharedPreferences(FILENAME, MODE_PRIVATE);
		serverIp = sp.getString(SERVERIP, "");
		serverPort = sp.getString(SERVERPORT, "");
		userName = sp.getString(USERNAME, "");
		PATH_ACTIVITY = sp.getString(PATHACTIVITY, "");


		// A null intent, as when the system restarts a sticky service, is treated as START with
		// the saved settings.
		if (intent == null) {
			Log.d("udp", "onStartCommand: null");
			cmd = "START";
		} else {
			// Any command other than START keeps the saved settings and makes startServer call
			// reLogin instead of login.
			cmd = intent.getStringExtra("CMD");
			if ("START".equals(cmd)) {
				serverIp = intent.getStringExtra(SERVERIP);
				serverPort = intent.getStringExtra(SERVERPORT);
				String newUserName = intent.getStringExtra(USERNAME);
				PATH_ACTIVITY = intent.getStringExtra(PATHACTIVITY);
				// userName holds a '|'-separated list with the newest name first. An empty list
				// takes the new name alone.
				if ("".equals(userName.trim())) {
					userName = newUserName;
				} else {
					String[] userNames = userName.split("\\|");
					for (int i = 0; i < userNames.length; i++) {
						// A name already in the list is blanked, so the list stays unchanged.
						if (newUserName.equals(userNames[i])) {
							newUserName = "";
							break;
						}
					}
					if (!"".equals(newUserName)) {
						// keep at most the eight most recent names before prepending the new one
						if (userNames.length > 9) {
							// With more than nine stored names, the list is rebuilt from the first
							// (most recent) eight entries in order, ending in "|". Example: n0..n9
							// becomes "new|n0|...|n7|".
							userName = "";
							for (int i = 1; i < 9; i++) {
								userName = userNames[8 - i] + "|" + userName;
							}
						}
						// The new name goes in front, for example 'b|a' plus 'c' gives 'c|b|a'. A
						// rebuilt list ends in '|', which String.split drops on the next read, so
						// no empty entry appears.
						userName = newUserName + "|" + userName;
					}
				}
			}
		}
		startServer(serverIp, serverPort, userName,cmd);
		return super.onStartCommand(intent, START_STICKY, startId);
	}

	protected void startServer(String serverIp, String serverPort, String userName,String cmd ) {
		System.out.println("serverIp:" + serverIp);
		System.out.println("serverPort:" + serverPort);
		System.out.println("userName:" + userName);
		System.out.println("cmd:" + cmd);
		System.out.println("i:" + serverStartCount);
		Log.d("udp", "serverIp:" + serverIp);
		Log.d("udp", "serverPort:" + serverPort);
		Log.d("udp", "userName:" + userName);
		Log.d("udp", "cmd:" + cmd);
		Log.d("udp", "i:" + serverStartCount);
		// The count rises before the field checks, so calls with missing settings also use up the
		// limit of twenty.
		if (++serverStartCount > 20) {
			handler.sendEmptyMessage(SERVICE_OUTTIME);
			return;
		}
		// A missing or blank address, port or user list ends the call without saving or
		// connecting.
		if (serverIp == null || serverIp.trim().length() == 0 || "".equals(serverIp.trim()) || serverPort == null
				|| serverPort.trim().length() == 0 || "".equals(serverPort.trim()) || userName == null
				|| userName.trim().length() == 0 || "".equals(userName.trim())) {
			Log.d(FILENAME, "serverIp serverPort userName is null");
			return;
		}
		// Settings are saved before connecting, so the timeout retry and later restarts read the
		// same values.
		SharedPreferences sp = getSharedPreferences(FILENAME, MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString(SERVERIP, serverIp);
		edit.putString(SERVERPORT, serverPort);
		edit.putString(USERNAME, userName);
		edit.putString(PATHACTIVITY, PATH_ACTIVITY);
		edit.commit();

		int port = Integer.parseInt(serverPort);
		try {
			PushNoticeClient.init(serverIp, port, userName);
			client = PushNoticeClient.getIntence();
			// handler types: 1 login, 4 message, 0 ping
			client.setHandler(1, new LoginHandler());
			client.setHandler(4, new MessageHandler());
			client.setHandler(0, new PingHandler());

			if ("START".equals(cmd)) {
				Log.d("udp", "START");
				System.out.println("START  LOGIN");
				client.login();
			} else {
				Log.d("udp", "reLogin");
				client.reLogin();
			}
			// Each attempt schedules one check; if islogin is still false at that point, the
			// handler calls startServer again.
			handler.sendEmptyMessageDelayed(IS_LOGIN_SUCCESS, UDP_LOGIN_TIME_OUT);
		} catch (SocketException e) {
			e.printStackTrace();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		// Removing the pending check stops the retry chain from reconnecting after the service is
		// gone.
		handler.removeMessages(IS_LOGIN_SUCCESS);
		if (client != null) {
			client.setRun(false);
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
				case BACK_SERVER_MESSAGE: {
					Bundle data = msg.getData();
					String message = data.getString("message");
					String id = data.getString("id");
					long userId = data.getLong("userid");
					try {
						// The message is acknowledged by id and user id before the duplicate
						// check, so repeated messages are acknowledged too.
						PushNoticeClient.getIntence().backMessage(id, userId);
						SharedPreferences sp = getSharedPreferences(FILENAME, MODE_PRIVATE);
						String messageid = sp.getString(MESSAGEID, "");
						if (!"".equals(messageid.trim())) {
							String[] ids = messageid.split("\\|");
							boolean isExt = false;
							// The saved ids form a '|'-separated list with the oldest first.
							for (int i = 0; i < ids.length; i++) {
								if (id.equals(ids[i])) {
									isExt = true;
									break;
								}
							}
							// message already shown
							if (isExt) {
								// This break leaves the switch: a repeated id gets no notification
								// and is not stored again.
								break;
							}
							// With ten or more ids stored, the oldest is cut off before the new
							// one is added. For example, '1|2|…|10' plus id 11 becomes
							// '2|…|10|11'.
							if (ids.length >= 10) {
								SharedPreferences.Editor edit = sp.edit();
								edit.putString(MESSAGEID, messageid.substring(messageid.indexOf("|") + 1));
								edit.commit();
							}
						}
						// A notification is shown only when the app's activity is not on top. The
						// id is stored either way.
						boolean topActivity = NotificationUtl.IsTopActivity(getApplicationContext());
						if (!topActivity) {
							sendNotification(getApplicationContext(), message);
						}
						// The list is read again so that the trimmed value written above is the
						// one extended.
						String messageid2 = sp.getString(MESSAGEID, "");
						String newMessageIds = id;
						if (!"".equals(messageid2.trim())) {
							newMessageIds = messageid2 + "|" + id;
						} 
						SharedPreferences.Editor edit = sp.edit();
						edit.putString(MESSAGEID, newMessageIds);
						edit.commit();
					} catch (Exception e) {
						e.printStackTrace();
						Log.d(FILENAME, e.toString());
					}
				}
					break;
				case IS_LOGIN_SUCCESS:
					Log.d(FILENAME, "IS_LOGIN_SUCCESS");
					// Clears other pending checks so that only one retry chain runs.
					handler.removeMessages(IS_LOGIN_SUCCESS);
					if (!islogin) {
						SharedPreferences sp2 = getSharedPreferences(FILENAME, MODE_PRIVATE);
						serverIp = sp2.getString(SERVERIP, "");
						serverPort = sp2.getString(SERVERPORT, "");
						userName = sp2.getString(USERNAME, "");
						cmd = "START";
						// A failed login is retried as a fresh START with the saved values.
						// startServer schedules the next check, and the retry counts toward the
						// limit of twenty.
						startServer(serverIp, serverPort, userName,cmd);
					} else {
						Log.d(FILENAME, "login success");
						System.out.println("login success");
					}

					break;
				case SERVICE_OUTTIME:
					Log.d(FILENAME, "stopSelf  service");
					if (client != null) {
						client.setRun(false);
					}
					// Reached once the startServer limit is exceeded.
					OnlineService.this.stopSelf();
					break;
			}
		}

	};

	private void sendNotification(Context context, String content) {
		Log.d(FILENAME, "sendNotification  content:" + content);
		int smallIconId = ResourceUtils.getDrawableId(context, "app_icon");
		
		String packageName = context.getPackageName();
		Intent it = new Intent();
		// A tap opens the activity whose class name was saved as path_activity in this app's
		// package. NEW_TASK is set because the activity is started from a service context.
		it.setComponent(new ComponentName(packageName, PATH_ACTIVITY));
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, it, 0);
		// API 26 and later need a notification channel, so this branch creates one at low
		// importance. Older versions go to sendNotification_24.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			Log.d(FILENAME, "sendNotification  android o");
			String CHANNEL_ID = "channel_1";
			String CHANNEL_NAME = "123";
			NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME,
					NotificationManager.IMPORTANCE_LOW);
			NotificationManager manager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			manager.createNotificationChannel(notificationChannel);
			// setContentTitle is called twice; the later call, with the app_name string, sets the
			// title that is shown.
			Notification notification = new Notification.Builder(context, CHANNEL_ID).setContentTitle("Title")
					.setSmallIcon(smallIconId)
					.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), smallIconId))
					.setContentTitle(context.getString(ResourceUtils.getStringId(onlineService, "app_name")))
					.setContentText(content).setAutoCancel(true).setContentIntent(pendingIntent).build();
			// The current time in milliseconds, cut to int, is the notification id, so each
			// message gets its own entry instead of replacing the last one.
			manager.notify((int) System.currentTimeMillis(), notification);
		} else {
			sendNotification_24(context, content, pendingIntent);
		}
	}

	private void sendNotification_24(Context context, String content, PendingIntent pendingIntent) {
		Log.d(FILENAME, "sendNotification_24 ");
		// 当system version < 26
		int smallIconId = ResourceUtils.getDrawableId(context, "app_icon");
		// The vibration pattern alternates wait and vibrate durations in milliseconds, starting
		// with a 100 ms wait.
		Notification notification = new NotificationCompat.Builder(this) // this是上下文
				.setSmallIcon(smallIconId) // 设置顶部栏小图标
				.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), smallIconId))
				// 设置icon
				.setContentTitle(context.getString(ResourceUtils.getStringId(onlineService, "app_name"))) // 设置标题
				.setContentText(content) // 设置内容
				.setAutoCancel(true) // 设置点击后取消Notification
				.setVibrate(new long[] { 100, 200, 300, 400 })
				.setContentIntent(pendingIntent) // 设置PendingIntent
				.build();
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify((int) System.currentTimeMillis(), notification); // 通知一下才会生效哦
	}
}
