/*
 * Drives Google sign-in and sign-out for an Activity through Play services. initGoogle opens the
 * sign-in screen under a request code the caller chooses. The host Activity must then forward its
 * onActivityResult data to onActivityResult with that same code, which turns the account into a
 * JSON string for the listener. GoogleSingOut builds a client with the same options and signs out.
 */
package com.ixnevio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import org.json.JSONObject;

public class GoogleLoginManager {

	private static final String TAG = "google";

	public interface OnLoginSuccessListener {
		void onSuccessResult(String result);

		void onFailedResult(String result);

	}

	public interface OnGoogleSignOutListener{
		void onSignOutSuccess();
	}

	/**
	 * 初始化谷歌账号登录
	 * 
	 * @param activity
	 * @param serverClientid
	 */
	public static void initGoogle(Activity activity, String serverClientid, int requestCode) {
		// The options ask for an ID token for the given server client id and for the email
		// address, so the account returned later carries an ID token.
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestIdToken(serverClientid).requestEmail().build();
		GoogleSignInClient client = GoogleSignIn.getClient(activity, gso);
		Intent signInIntent = client.getSignInIntent();
		activity.startActivityForResult(signInIntent, requestCode);
	}

	public static void onActivityResult(int requestCode, Intent data, int googleRequestCode,
			OnLoginSuccessListener loginListener) {
		// Results for other request codes are ignored, so the host can pass every activity result
		// through here.
		if (requestCode == googleRequestCode) {
			Log.d(TAG, "requestCode == selfRequestCode");
			Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
			handleSignInResult(task, loginListener);
		}
	}

	private static void handleSignInResult(Task<GoogleSignInAccount> completedTask,
			OnLoginSuccessListener loginListener) {
		try {
			// getResult rethrows a failed sign-in as ApiException, which sends control to the
			// failure listener instead of the success path.
			GoogleSignInAccount account = completedTask.getResult(ApiException.class);
			// The success payload is a JSON object with the keys idToken and id, filled from the
			// signed-in account.
			JSONObject obj = new JSONObject();
			try {
				obj.put("idToken", account.getIdToken());
				obj.put("id", account.getId());
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.e(TAG, "id:" + account.getId());
			loginListener.onSuccessResult(obj.toString());
		} catch (ApiException e) {
			Log.e(TAG, e.toString());
			loginListener.onFailedResult(e.toString());
			e.printStackTrace();
		}
	}

	//谷歌登出
	public static void GoogleSingOut(Context context,String serverClientid,OnGoogleSignOutListener mListener) {
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
			.requestIdToken(serverClientid).requestEmail().build();
			
		GoogleSignInClient signInClient = GoogleSignIn.getClient(context, gso);

		// The context is cast to Activity to scope the completion listener, so callers must pass
		// an Activity. The listener fires on completion whether or not sign-out succeeded.
		signInClient.signOut()
			.addOnCompleteListener((Activity) context, new OnCompleteListener<Void>() {
						@Override
						public void onComplete(Task<Void> task) {
							mListener.onSignOutSuccess();
							
						}
					});
	}
	
}
