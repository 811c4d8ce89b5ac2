/*
 * Drives the register and login screens against the local platform server. The tests check the
 * screens they open, the toasts and dialogs they show, what they save in shared preferences, and
 * what the platform then accepts. Each test takes a fresh number from Platform.newPhone, so it
 * uses an account that does not exist yet. Login goes through a started LoginService, which the
 * tests run by hand with runLoginService, because Robolectric only records started services.
 */
package com.renrato.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.renrato.Platform;
import com.renrato.httpcall.comHttpToDataPlatform;
import com.renrato.uitl.LoginService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

// Registering and logging in.
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private Application app;

	@Before
	public void platform() throws Exception {
		Platform.startServer();
		app = RuntimeEnvironment.getApplication();
		// This must run before any comHttpToDataPlatform is built, since its constructor reads the
		// URL only once.
		app.getSharedPreferences("vaildServiceUrl", 0).edit().putString("url", Platform.URL).commit();
	}

	private Activity_Register register() throws Exception {
		// isNotAutoLogin keeps this login screen from starting a login of its own with remembered
		// credentials.
		Activity_Login login = Robolectric.buildActivity(Activity_Login.class, new Intent().putExtra("isNotAutoLogin", true)).setup().get();
		login.findViewById(R.id.tv_register).performClick();
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(Activity_Register.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(Activity_Register.class, next).setup().get();
	}

	private static void type(Activity_Register r, String phone) {
		((EditText) r.findViewById(R.id.editText1)).setText(phone);
		r.findViewById(R.id.btn_register).performClick();
	}

	private ActivityController<Activity_Login> login(Intent intent, String user, String psw) {
		ActivityController<Activity_Login> c = Robolectric.buildActivity(Activity_Login.class, intent).setup();
		Activity_Login l = c.get();
		((TextView) l.findViewById(R.id.actv_username)).setText(user);
		((EditText) l.findViewById(R.id.et_password)).setText(psw);
		l.findViewById(R.id.bt_main_OK).performClick();
		return c;
	}

	private Intent runLoginService() {
		Intent s = shadowOf(app).getNextStartedService();
		assertEquals(LoginService.class.getName(), s.getComponent().getClassName());
		Robolectric.buildService(LoginService.class, s).create().startCommand(0, 1);
		return s;
	}

	@Test
	public void registerMakesTheAccountKeepsItAndOpensHome() throws Exception {
		String phone = Platform.newPhone();
		type(register(), phone);
		assertEquals(Activity_Home.class.getName(), Platform.nextScreen(15000).getComponent().getClassName());
		assertEquals(phone, MyAplication.getMyInfo().getuserId());
		String psw = MyAplication.getMyInfo().getpsw();
		// Logging in with the last six digits fails, so the app did not register with that
		// password; the stored psw does work below.
		assertNotEquals(200, new comHttpToDataPlatform(app).Login(phone, phone.substring(5)));
		assertEquals(phone, app.getSharedPreferences("lastusername", 0).getString("lastuser", null));
		assertEquals(psw, app.getSharedPreferences("userinfo", 0).getString(phone, null));
		assertEquals(200, new comHttpToDataPlatform(app).Login(phone, psw));
	}

	@Test
	public void registerRefusesExistingAccountsAndNonPhonesAndGoesBack() throws Exception {
		String phone = Platform.newPhone();
		assertEquals(200, new comHttpToDataPlatform(app).Register(phone, "迈腾", "pw"));
		Activity_Register r = register();
		type(r, phone);
		// The account was already created directly through the platform above, so the screen's
		// register call is refused and the screen must stay put.
		Platform.waitFor(() -> "用户名已存在".equals(ShadowToast.getTextOfLatestToast()), 15000);
		assertNull(shadowOf(app).getNextStartedActivity());

		// This is an eleven-digit number that the screen still rejects before sending any request,
		// showing a dialog rather than a toast.
		type(r, "12345678901");
		assertEquals("请输入正确的手机号！", Platform.dialogText());
		Platform.clickDialogOk();

		r.findViewById(R.id.iv_back).performClick();
		Intent back = shadowOf(app).getNextStartedActivity();
		assertEquals(Activity_Login.class.getName(), back.getComponent().getClassName());
		assertTrue(back.getBooleanExtra("isNotAutoLogin", false));
	}

	@Test
	public void loginOpensHomeAndIsRememberedForAutoLogin() throws Exception {
		String phone = Platform.newPhone(), psw = phone.substring(5);
		assertEquals(200, new comHttpToDataPlatform(app).Register(phone, "迈腾", psw));
		// Pausing and resuming must not start a second login; the empty queue after idling below
		// confirms that only one home screen opens.
		login(new Intent(), phone, psw).pause().resume(); // the user leaves the screen and comes back
		runLoginService();
		assertEquals(Activity_Home.class.getName(), Platform.nextScreen(15000).getComponent().getClassName());
		// Runs any queued work, so that a duplicate home start would be recorded before the
		// assert.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull("one home screen", shadowOf(app).getNextStartedActivity());
		assertEquals(phone, MyAplication.getMyInfo().getuserId());
		assertEquals(psw, MyAplication.getMyInfo().getpsw());

		Activity_Login again = Robolectric.buildActivity(Activity_Login.class, new Intent()).setup().get();
		assertEquals(phone, ((TextView) again.findViewById(R.id.actv_username)).getText().toString());
		assertEquals(psw, ((EditText) again.findViewById(R.id.et_password)).getText().toString());
		Intent auto = runLoginService();
		assertEquals(phone, auto.getStringExtra("username"));
		assertEquals(psw, auto.getStringExtra("password"));
		assertEquals(Activity_Home.class.getName(), Platform.nextScreen(15000).getComponent().getClassName());

		// Waits longer than the login timeout, so that a late failure broadcast would appear among
		// the recorded ones.
		Thread.sleep(5500); // the login timeout passes: no failure after the success
		for (Intent b : shadowOf(app).getBroadcastIntents())
			assertTrue(b.getBooleanExtra("isLoginSuccess", true));
		// the system restarts the sticky service without an intent
		Robolectric.buildService(LoginService.class).create().get().onStartCommand(null, 0, 2);
	}

	@Test
	public void loginRefusals() throws Exception {
		String phone = Platform.newPhone();
		assertEquals(200, new comHttpToDataPlatform(app).Register(phone, "迈腾", phone.substring(5)));
		Intent stay = new Intent().putExtra("isNotAutoLogin", true);
		// Each row holds account, password and the expected toast: first a wrong password (401),
		// then an unregistered phone (406).
		String[][] cases = { { phone, "wrong", "密码错误" }, { Platform.newPhone(), "123456", "用户名不存在" } };
		for (String[] c : cases) {
			login(stay, c[0], c[1]);
			runLoginService();
			Platform.waitFor(() -> c[2].equals(ShadowToast.getTextOfLatestToast()), 15000);
			assertNull(shadowOf(app).getNextStartedActivity());
		}
		// These are checks the screen does itself: an empty field or a too-short number gives a
		// toast and starts no service.
		String[][] local = { { phone, "", "请输入用户名和密码！" }, { "", "x", "请输入用户名和密码！" }, { "12345", "x", "请输入正确的电话号码！" } };
		for (String[] c : local) {
			// Reset so that the assert sees this row's toast, not the previous one.
			ShadowToast.reset();
			login(stay, c[0], c[1]);
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(app).getNextStartedService());
		}
	}
}
