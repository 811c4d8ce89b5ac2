/*
 * Registers a new account from a phone number typed on screen and a choice from the spinner. A
 * click on the register button validates the number. A worker thread then makes a random password,
 * sends the registration request and acts on the returned HTTP status. On success it saves the
 * account to preferences and opens the home screen. On failure it broadcasts a reason, which the
 * inner receiver, registered only between onResume and onPause, shows as a toast. Going back
 * always returns to the login screen with auto-login turned off.
 */
package com.renrato.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.renrato.httpcall.comHttpToDataPlatform;
import com.renrato.uitl.Utils;
import com.renrato.view.MyDialog;

import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.security.SecureRandom;

public class Activity_Register extends Activity implements View.OnClickListener{
	
	private EditText et_phone;
	private Spinner spinner;
	private Button btn_register;
	private ImageView iv_back;
	/**
	 * Set on the UI thread when register is clicked, then read by the worker thread for the
	 * request and for the saved preferences.
	 */
	private String phoneNo;
	
private comHttpToDataPlatform comHttp;
	
	private MyDialog myDialog;

	private BroadcastReceiver registerResultReceiver= new RegisterResultReceiver();
	private IntentFilter mFilter_Register=new IntentFilter();
	
	private SharedPreferences sp_account;
	private SharedPreferences sp_lastuser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		MyAplication.getInstance().addActivity(Activity_Register.this);
		
		comHttp=new comHttpToDataPlatform(Activity_Register.this);
		
		sp_account=getSharedPreferences("userinfo", MODE_PRIVATE);
		sp_lastuser=getSharedPreferences("lastusername", MODE_PRIVATE);
		
		iv_back=(ImageView)findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		spinner=(Spinner)findViewById(R.id.spinner1);
		et_phone=(EditText)findViewById(R.id.editText1);
		btn_register=(Button)findViewById(R.id.btn_register);
		btn_register.setOnClickListener(this);
		
		// Matches the action of the result intents built by the worker thread, so those broadcasts
		// reach the receiver.
		mFilter_Register.addAction("registerReturn");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.btn_register:
			phoneNo=et_phone.getText().toString();
			if(Utils.getInstance().isMobileNO(phoneNo)){
				myDialog=new MyDialog(Activity_Register.this);
				myDialog.setContent("请等待...");
				myDialog.show();
				Thread t=new Thread(new Runnable() {
					
					@Override
					public void run() {
						Intent resultIntent=new Intent("registerReturn");
						// A 64-bit value written in base 36 gives at most 13 characters, and fewer
						// when the high digits are zero.
						String psw=new BigInteger(64, new SecureRandom()).toString(36);//随机密码，不由手机号推出
						int code= comHttp.Register(phoneNo, spinner.getSelectedItem().toString(), psw);
						myDialog.dismiss();
						// 500 and 409 each map to their own failure reason and 200 means success;
						// any other status falls to the default network-error reason.
						switch (code) {
						case HttpURLConnection.HTTP_INTERNAL_ERROR:
							resultIntent.putExtra("isRegisterSuccess",false);
							resultIntent.putExtra("failReason","服务器错误");
							sendBroadcast(resultIntent);
							break;
						case HttpURLConnection.HTTP_CONFLICT:
							resultIntent.putExtra("isRegisterSuccess",false);
							resultIntent.putExtra("failReason","用户名已存在");
							sendBroadcast(resultIntent);
							break;
						case HttpURLConnection.HTTP_OK:
							//保存登录信息
							try {
								sp_lastuser.edit().putString("lastuser", phoneNo).commit();
								// The account file keeps one entry per phone number, so a later
								// save for the same number replaces its stored password; lastuser
								// records which entry was used last.
								sp_account.edit().putString(phoneNo, psw).commit();
								
							} catch (Exception e) {
							}
							
							MyAplication.getMyInfo().setuserId(phoneNo);
							MyAplication.getMyInfo().setpsw(psw);
							//跳转
							Intent mainIntent=new Intent(Activity_Register.this,Activity_Home.class);
							startActivity(mainIntent);
							overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
							// Finishing removes the register screen, so leaving home does not come
							// back here.
							finish();
							break;
						default:
							resultIntent.putExtra("isRegisterSuccess",false);
							resultIntent.putExtra("failReason","网络错误");
							sendBroadcast(resultIntent);
							break;
						}
					}
				});
				t.start();
				
				
			}else {
				MyDialog myAlertDialog=new MyDialog(Activity_Register.this, true, true);
				myAlertDialog.setContent("请输入正确的手机号！");
				myAlertDialog.setDialogCallback(new MyDialog.Dialogcallback() {
					
					@Override
					public void dialogdo() {
						
					}
				});
				myAlertDialog.show();
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	public	void onBackPressed(){
		Intent loginIntent=new Intent(Activity_Register.this,Activity_Login.class);
		loginIntent.putExtra("isNotAutoLogin", true);
		startActivity(loginIntent);
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the registration in onResume; a failure broadcast sent while the screen is
		// paused finds no receiver and shows no toast.
		unregisterReceiver(registerResultReceiver);
	}


	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(registerResultReceiver,mFilter_Register);
	}

	
	@Override
	protected void onDestroy() {
		mFilter_Register=null;
		super.onDestroy();
	}

	class RegisterResultReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra reads as false, so any intent on this action without the flag is
			// treated as a failure.
			boolean isRegisterSuccess=intent.getBooleanExtra("isRegisterSuccess", false);
			if(!isRegisterSuccess){
				Toast.makeText(getApplicationContext(),intent.getStringExtra("failReason") , Toast.LENGTH_SHORT).show();
			}
		}	
	}
}
