/*
 * Shows the login form and sends credentials to LoginService, then reacts to the result it
 * broadcasts. Remembered user names are keys in the "userinfo" preferences, each mapped to its
 * password. The last user name comes from "lastusername" and is prefilled, and typing a known name
 * fills its password through a text watcher. Unless the launching intent sets isNotAutoLogin,
 * filled fields trigger an automatic login at startup. The "loginReturn" broadcast stops the
 * service, updates the saved credentials, stores the user on MyAplication.getMyInfo and opens
 * Activity_Home on success.
 */
package com.renrato.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renrato.uitl.LoginService;
import com.renrato.uitl.Utils;
import com.renrato.view.MyDialog;

public class Activity_Login extends Activity implements View.OnClickListener {

	private AutoCompleteTextView actv_userName;
	private EditText et_passWord;
	private Button btn_logIn;
	private CheckBox cb_rememberPassword;
	private TextView tv_register;

	private MyDialog myDialog;

	private IntentFilter mFilter_Login;
	private BroadcastReceiver loginResultReceiver;

	private String username;
	private String password;

	private SharedPreferences sp_account;
	private SharedPreferences sp_lastuser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		MyAplication.getInstance().addActivity(this);

		actv_userName = (AutoCompleteTextView) findViewById(R.id.actv_username);
		et_passWord = (EditText) findViewById(R.id.et_password);
		btn_logIn = (Button) findViewById(R.id.bt_main_OK);
		cb_rememberPassword = (CheckBox) findViewById(R.id.cb_rememberPassword);
		tv_register = (TextView) findViewById(R.id.tv_register);
		tv_register.setOnClickListener(this);

		actv_userName.setOnClickListener(this);
		btn_logIn.setOnClickListener(this);

		myDialog = new MyDialog(this);
		myDialog.setContent("请等待...");

		// Order matters: the preferences must be loaded before the watcher reads them, and the
		// watcher must be installed before initInfo sets the user name, because that setText is
		// what fills in the saved password.
		getSharedPreferences();
		configUserNameACTV();
		initInfo();

		loginResultReceiver = new LoginResultReceiver();
		mFilter_Login = new IntentFilter();
		mFilter_Login.addAction("loginReturn");
		registerReceiver(loginResultReceiver, mFilter_Login);//注册一次，onDestroy中注销
	}

	private void getSharedPreferences() {
		sp_account = getSharedPreferences("userinfo", MODE_PRIVATE);
		sp_lastuser = getSharedPreferences("lastusername", MODE_PRIVATE);
	}

	private void configUserNameACTV() {
		actv_userName.setThreshold(1);// 设置输入1个字符后显示匹配信息

		actv_userName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

				// Rebuilds the suggestion adapter from every saved user name on each text change;
				// with no saved entries no adapter is set and no suggestions appear.
				int len = sp_account.getAll().size();
				if (len > 0) {
					String[] allUserName = sp_account.getAll().keySet()
							.toArray(new String[0]);
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(
							Activity_Login.this,
							android.R.layout.simple_dropdown_item_1line,
							allUserName);
					// 设置适配器
					actv_userName.setAdapter(adapter);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {

				// Uses the whole typed text as the key, so only an exact saved name fills in a
				// password, and any other text, including an empty field, clears the password box.
				String password = sp_account.getString(actv_userName.getText()
						.toString(), "");
				et_passWord.setText(password);
			}
		});

	}

	private void initInfo() {
		cb_rememberPassword.setChecked(true);
		String strUser = sp_lastuser.getString("lastuser", "");
		if (!TextUtils.isEmpty(strUser)) {
			actv_userName.setText(strUser);
		}

		// Auto-login needs both trimmed fields to be non-empty, which after the prefill means the
		// last user still has a saved password; unlike the button path it skips the isMobileNO
		// check.
		boolean isNotAutoLogin = getIntent().getBooleanExtra("isNotAutoLogin",
				false);
		if (!isNotAutoLogin) {
			username = actv_userName.getText().toString().trim();
			password = et_passWord.getText().toString().trim();
			if (!username.equals("") && !password.equals("")) {
				myDialog.show();
				// Without a network the wait dialog is hidden again at once; otherwise
				// LoginService performs the login and answers through the loginReturn broadcast.
				if (!Utils.getInstance().isNetworkConnected(
						Activity_Login.this, true)) {
					myDialog.hide();
				} else {
					Intent intent = new Intent(Activity_Login.this,
							LoginService.class);
					intent.putExtra("username", username);
					intent.putExtra("password", password);
					startService(intent);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Clearing the name field also clears the password, since the watcher looks up an empty
		// key.
		case R.id.actv_username:
			actv_userName.setText("");
			break;
		case R.id.bt_main_OK:
			username = actv_userName.getText().toString().trim();
			password = et_passWord.getText().toString().trim();

			// Checks run in order (both fields filled, user name accepted by isMobileNO, then
			// network available), and LoginService is started only when all three pass. The
			// trimmed values stay in username and password for the receiver to save.
			if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
				Toast.makeText(Activity_Login.this, "请输入用户名和密码！",
						Toast.LENGTH_LONG).show();
			} else if (!Utils.getInstance().isMobileNO(username)) {
				Toast.makeText(Activity_Login.this, "请输入正确的电话号码！",
						Toast.LENGTH_LONG).show();
			} else {
				myDialog.show();
				if (!Utils.getInstance().isNetworkConnected(
						Activity_Login.this, true)) {
					myDialog.hide();
				} else {
					Intent intent = new Intent(Activity_Login.this,
							LoginService.class);
					intent.putExtra("username", username);
					intent.putExtra("password", password);
					startService(intent);
				}
			}
			break;
		case R.id.tv_register:

			// Finishes this screen so login is not left on the back stack behind registration.
			Intent registerintent = new Intent(this, Activity_Register.class);
			startActivity(registerintent);
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {

		// Pairs with the registration in onCreate; a result broadcast after this point is no
		// longer received.
		unregisterReceiver(loginResultReceiver);
		mFilter_Login = null;
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back closes every activity that MyAplication tracks, not just this one.
		MyAplication.getInstance().exit();
	}

	class LoginResultReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// This intent names LoginService only so the service can be stopped once a result
			// arrives, on success or failure alike.
			Intent i = new Intent(Activity_Login.this, LoginService.class);

			boolean isLoginSuccess = intent.getBooleanExtra("isLoginSuccess",
					false);
			stopService(i);

			myDialog.hide();
			if (isLoginSuccess) {
				myDialog.dismiss();
				// With remember checked, the last user name and its password are saved for the
				// next prefill and auto-login. Unchecked removes that name's saved password but
				// leaves the last-user entry as it was.
				if (cb_rememberPassword.isChecked()) {
					try {
						sp_lastuser.edit().putString("lastuser", username)
								.commit();
						sp_account.edit().putString(username, password)
								.commit();
					} catch (Exception E) {

					}
				} else {
					sp_account.edit().remove(username).commit();
				}
				// These credentials become the session identity; Activity_MyTrip reads the user id
				// to query trips.
				MyAplication.getMyInfo().setuserId(username);
				MyAplication.getMyInfo().setpsw(password);

				Intent mainIntent = new Intent(Activity_Login.this,
						Activity_Home.class);
				startActivity(mainIntent);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);

				finish();
			} else {
				// A failure with an empty reason shows no message.
				if (!intent.getStringExtra("failReason").equals(""))
					Toast.makeText(Activity_Login.this,
							intent.getStringExtra("failReason"),
							Toast.LENGTH_LONG).show();
			}
		}
	}
}
