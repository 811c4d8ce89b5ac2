/*
 * Finds a reachable backend at startup and hands it to the login screen. Two seconds after
 * onCreate a one-shot Timer task runs off the UI thread. If the device reports no network it posts
 * message 2. Otherwise getValidUrl probes each base URL in turn, and the first that answers is
 * saved under key "url" in the "vaildServiceUrl" preferences; Activity_Login is then started with
 * isCancel false and this screen finishes. If no server answers it posts message 1, and
 * MainHandler turns each message into a dialog on the looper thread so the timer thread never
 * touches the UI.
 */
package com.renrato.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.renrato.uitl.SharedPreferencesUtil;
import com.renrato.uitl.Utils;
import com.renrato.view.MyDialog;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpClientParams;
import org.apache.commons.httpclient.params.HttpConnectionParams;

public class Activity_FirstTime extends Activity {

	private MainHandler handler;
	/**
	 * Replaced by a new Timer on every retry, because a java.util.Timer cannot schedule again once
	 * it has been cancelled.
	 */
	private Timer time;
	/**
	 * Probed in array order, so the first entry wins whenever both servers respond.
	 */
	private String[] url = { "http://server1.example:8080/DBehaviorServer/",
			"http://server2.example:8080/DBehaviorServer/" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_firsttime);
		MyAplication.getInstance().addActivity(this);

		// onCreate normally runs on the main thread, so the current looper is used; the
		// main-looper branch applies only when the calling thread has no looper.
		Looper curLooper;
		curLooper = Looper.myLooper();
		Looper mainLooper = Looper.getMainLooper();
		if (curLooper == null)
			handler = new MainHandler(mainLooper);
		else
			handler = new MainHandler(curLooper);

		time = new Timer();
		// Runs findServerTask once, 2000 ms from now, on the Timer's own background thread.
		time.schedule(new findServerTask(), 2000);
	}

	public String getValidUrl() {
		HttpClient httpClient = new HttpClient();
		httpClient.getParams().setParameter(
				HttpClientParams.HTTP_CONTENT_CHARSET, "UTF-8");
		int i = 0;
		// Each base URL gets its own POST to its register path. A connect or read that exceeds
		// 3000 ms throws, is logged, and the loop moves to the next entry, so with no server
		// reachable the call can block for several timeouts before returning null.
		while (i < url.length) {
			PostMethod postMethod = new PostMethod(url[i] + "register");
			postMethod.setRequestHeader("X-appkey",
					"YOUR_APP_KEY");
			NameValuePair[] param = { new NameValuePair("alias", ""),
					new NameValuePair("model", "11110000000"),
					new NameValuePair("code", ""),
					new NameValuePair("password", ""),
					new NameValuePair("account", "迈腾"),
					new NameValuePair("validate_type", "1"),
					new NameValuePair("plate", ""),
					new NameValuePair("sex", ""), new NameValuePair("age", ""),
					new NameValuePair("phone_type", ""),
					new NameValuePair("province", ""),
					new NameValuePair("city", ""),
					new NameValuePair("street", "") };
			postMethod.setRequestBody(param);
			httpClient.getParams().setIntParameter(
					HttpConnectionParams.CONNECTION_TIMEOUT, // 设置连接超时时间
					3000);
			// 设置读取数据超时时间
			httpClient.getParams().setIntParameter(
					HttpConnectionParams.SO_TIMEOUT, 3000);
			try {
				int statusCode = httpClient.executeMethod(postMethod);
				// a reachable server answers this probe request with 407
				if (statusCode == 407)
					return url[i];
			} catch (HttpException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Releasing in finally frees the connection whether the probe matched, got another
				// status or threw.
				postMethod.releaseConnection();
			}
			i++;
		}
		return null;
	}

	public class MainHandler extends Handler {
		public MainHandler(Looper l) {
			super(l);
		}

		@Override
		public void handleMessage(Message msg) {
			// Message 1 means no server answered; confirming the dialog exits every activity
			// tracked by MyAplication.
			if (msg.what == 1) {
				MyDialog myAlertDialog = new MyDialog(Activity_FirstTime.this, false, true);
				myAlertDialog.setContent("无法连接服务器！");
				myAlertDialog.setDialogCallback(new MyDialog.Dialogcallback() {

					@Override
					public void dialogdo() {
						MyAplication.getInstance().exit();
					}
				});
				myAlertDialog.show();
			}
			// Message 2 means the device reported no network; confirming starts a new timer that
			// repeats the whole search after 500 ms.
			if (msg.what == 2) {
				MyDialog myAlertDialog = new MyDialog(Activity_FirstTime.this, false, true);
				myAlertDialog.setContent("请检查网络连接！");
				myAlertDialog.setDialogCallback(new MyDialog.Dialogcallback() {

					@Override
					public void dialogdo() {
						time = new Timer();
						time.schedule(new findServerTask(), 500);
					}
				});
				myAlertDialog.show();
			}
		}
	}

	class findServerTask extends TimerTask {
		@Override
		public void run() {
			// Cancelling stops further runs of this timer, but the current run still completes; a
			// retry therefore needs the new Timer created by the dialog.
			time.cancel(); // 只执行一次，结束定时器线程
			if (!Utils.getInstance().isNetworkConnected(
					Activity_FirstTime.this, false)) {
				Message changeMsg = new Message();
				changeMsg.what = 2;
				handler.sendMessage(changeMsg);

			} else {
				String recUrl = getValidUrl();
				if (recUrl != null) {
					SharedPreferences sp_vaildServiceUrl = new SharedPreferencesUtil()
							.getSP(getApplicationContext(), "vaildServiceUrl");
					sp_vaildServiceUrl.edit().putString("url", recUrl).commit();
					Intent mainIntent = new Intent(Activity_FirstTime.this,
							Activity_Login.class);
					mainIntent.putExtra("isCancel", false);
					startActivity(mainIntent);
					finish();
				} else {
					Message changeMsg = new Message();
					changeMsg.what = 1;
					handler.sendMessage(changeMsg);
				}
			}
		}

	}
}
