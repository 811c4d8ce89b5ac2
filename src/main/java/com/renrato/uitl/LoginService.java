/*
 * Android service that performs one login per start request on a background thread and reports the
 * outcome as a "loginReturn" broadcast carrying isLoginSuccess and, on failure, failReason. A
 * second thread waits five seconds and, if isAnswered is still false, broadcasts a failure with an
 * empty reason. onStart resets the flag before it launches both threads.
 */
package com.renrato.uitl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.renrato.httpcall.comHttpToDataPlatform;

import java.net.HttpURLConnection;

public class LoginService extends Service 
{
	private String account = "";
	private String password = "";
	private Thread loginThread;
	/**
	 * Written by the login thread and read by the timer thread; volatile makes the write visible
	 * to the timer thread.
	 */
	private volatile boolean isAnswered;//登陆请求已有结果

	@Override
	public IBinder onBind(Intent arg0) 
	{
		return null;
	}
	
	@Override  
    public void onCreate() 
	{  
        super.onCreate();  
    }  
	
	@Override
	public void onStart(Intent intent, int startId)
	{
		super.onStart(intent, startId);
		// Without an intent there are no credentials, so the service stops.
		if (intent == null) { //系统重启服务时没有登陆信息
			stopSelf();
			return;
		}
		this.account = intent.getStringExtra("username");
		this.password = intent.getStringExtra("password");
		isAnswered = false;
		invokeLogin(account, password);//请求登陆
		//另起线程，规定时间后仍无结果则发送登陆失败（超时）广播
        Thread timeThread = new Thread(new Runnable() 
        {
            public void run() 
            {
            	Intent resultIntent = new Intent("loginReturn");
                try 
                {
                	Thread.sleep(5000);
                	// A reply that comes after this check still broadcasts its own result, so
                	// listeners can receive two loginReturn intents.
                	if (!isAnswered) {
                		resultIntent.putExtra("isLoginSuccess", false);
                		resultIntent.putExtra("failReason", "");
                		sendBroadcast(resultIntent);
                	}
				} 
                catch (InterruptedException e) 
                {
					e.printStackTrace();
				}
            }
        });
        timeThread.start();
	}

	@Override  
    public void onDestroy() 
    {  
            super.onDestroy();  
    } 
	
	public void invokeLogin(String sUser, String sPwd)
    {
		loginThread = new Thread(new Runnable() 
		{
			public void run() 
			{
				try 
				{
					comHttpToDataPlatform comHttp = new comHttpToDataPlatform(LoginService.this);
					int resultCode = comHttp.Login(sUser, sPwd);
					// Set before the switch, so any reply, including an error code, suppresses the
					// timeout broadcast.
					isAnswered = true;
					Intent resultIntent = new Intent("loginReturn");
					// 200 means success, 401 means wrong password, 406 means unknown user, and any
					// other code is reported as a network error.
					switch(resultCode)
					{
					case HttpURLConnection.HTTP_OK:
						resultIntent.putExtra("isLoginSuccess", true);
						sendBroadcast(resultIntent);
						break;
					case HttpURLConnection.HTTP_UNAUTHORIZED:
						resultIntent.putExtra("isLoginSuccess", false);
						resultIntent.putExtra("failReason", "密码错误");
						sendBroadcast(resultIntent);
						break;
					case HttpURLConnection.HTTP_NOT_ACCEPTABLE:
						resultIntent.putExtra("isLoginSuccess", false);
						resultIntent.putExtra("failReason", "用户名不存在");
						sendBroadcast(resultIntent);
						break;
					default:
						resultIntent.putExtra("isLoginSuccess", false);
						resultIntent.putExtra("failReason", "网络错误");
						sendBroadcast(resultIntent);
					}
				} 
				catch (Exception e) 
				{
					// If Login throws, isAnswered stays false and the timer thread reports the
					// failure after five seconds.
					e.printStackTrace();
				}
			}
		});
		loginThread.start();
    }
}
