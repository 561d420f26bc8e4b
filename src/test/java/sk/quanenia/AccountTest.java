package sk.quanenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import sk.quanenia.data.DataManager;
import sk.quanenia.data.User;
import sk.quanenia.mysheets.MySheets;

public class AccountTest extends AppTestBase {

	private LoginActivity openLogin(MySheets mySheets) {
		menuOf(mySheets).performIdentifierAction(R.id.action_login, 0);
		LoginActivity login = follow(mySheets, LoginActivity.class);
		Spinner shops = login.findViewById(R.id.server_spinner);
		waitFor(() -> shops.getCount() == 3);
		return login;
	}

	private AlertDialog logIn(LoginActivity login, int shop, String mail, String password) {
		((Spinner) login.findViewById(R.id.server_spinner)).setSelection(shop);
		((EditText) login.findViewById(R.id.email)).setText(mail);
		((EditText) login.findViewById(R.id.password)).setText(password);
		return alertAfter(() -> login.findViewById(R.id.sign_in_button).performClick());
	}

	@Test
	public void logsInToTheChosenShopAndBackToMySheets() {
		MySheets mySheets = startApp(MySheets.class);
		LoginActivity login = openLogin(mySheets);
		Spinner shops = login.findViewById(R.id.server_spinner);
		assertEquals("Music-SK.example", shops.getItemAtPosition(0));
		assertEquals("Music-EU.example", shops.getSelectedItem());
		new DataManager(login).getServerList(null);

		AlertDialog info = alertAfter(() -> login.findViewById(R.id.login_info_button).performClick());
		assertTrue(message(info).startsWith("Choose the shop where your account is"));
		AlertDialog ok = logIn(login, 0, "anna@music.example", "secret1");
		assertEquals("You are logged in.", message(ok));
		assertTrue(User.getInstance().isLogged());
		assertEquals("www.music-sk.example", User.getInstance().getSelectedServer());
		assertEquals(10.0, User.getInstance().getCredit(), 0);
		assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "files/usr.txt").exists());

		ok.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Menu menu = menuOf(follow(login, MySheets.class));
		assertTrue(menu.findItem(R.id.action_logout).isVisible());
		assertFalse(menu.findItem(R.id.action_login).isVisible());
	}

	@Test
	public void wrongPasswordOffersRegistration() {
		LoginActivity login = openLogin(startApp(MySheets.class));
		AlertDialog wrong = logIn(login, 0, "anna@music.example", "wrong");
		assertEquals("The e-mail or password is wrong. Do you want to register?", message(wrong));
		assertFalse(User.getInstance().isLogged());
		wrong.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		follow(login, RegisterActivity.class);
	}

	private RegisterActivity openRegister(int shop) {
		LoginActivity login = openLogin(startApp(MySheets.class));
		AlertDialog wrong = logIn(login, shop, "ben@music.example", "pass");
		wrong.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		RegisterActivity register = follow(login, RegisterActivity.class);
		Spinner countries = register.findViewById(R.id.country_spinner);
		waitFor(() -> countries.getCount() > 200);
		return register;
	}

	private void fillIn(RegisterActivity register, String mail) {
		((EditText) register.findViewById(R.id.name)).setText("Ben Novák");
		((EditText) register.findViewById(R.id.address)).setText("Hlavná 1, Košice");
		((EditText) register.findViewById(R.id.email)).setText(mail);
		((EditText) register.findViewById(R.id.password)).setText("pass");
		register.findViewById(R.id.register_button).performClick();
	}

	@Test
	public void registersAtTheShopOfTheLoginScreenAndLogsIn() {
		RegisterActivity register = openRegister(0);
		assertEquals("Slovakia", ((Spinner) register.findViewById(R.id.country_spinner)).getSelectedItem());
		AlertDialog terms = alertAfter(() -> register.findViewById(R.id.terms_button).performClick());
		assertTrue(shadowOf((WebView) shadowOf(terms).getView()).getLastLoadedUrl().endsWith("www.music-sk.example/sysmusic/terms.html"));
		assertEquals("You are logged in.", message(alertAfter(() -> fillIn(register, "ben@music.example"))));
		assertTrue(User.getInstance().isLogged());
		assertEquals("ben@music.example", User.getInstance().getMail());
		assertEquals("www.music-sk.example", User.getInstance().getSelectedServer());
	}

	@Test
	public void registeringATakenEmailMarksTheField() {
		RegisterActivity register = openRegister(2);
		assertEquals("Czech Republic", ((Spinner) register.findViewById(R.id.country_spinner)).getSelectedItem());
		fillIn(register, "anna@music.example");
		EditText mail = register.findViewById(R.id.email);
		waitFor(() -> mail.getError() != null);
		assertEquals("This e-mail is registered already", mail.getError().toString());
		assertFalse(User.getInstance().isLogged());
	}

	@Test
	public void theLoginAndRegisterScreensFillTheirListsOnEveryVisit() {
		MySheets mySheets = startApp(MySheets.class);
		openLogin(mySheets);
		openRegister(0);
		openRegister(0);
	}

	@Test
	public void logsOutFromMySheets() throws Exception {
		User.createNewUser("anna@music.example", "secret1", 1, "www.music-sk.example", RuntimeEnvironment.getApplication(),
				1, "key", 10, 202);
		MySheets mySheets = startApp(MySheets.class);
		menuOf(mySheets).performIdentifierAction(R.id.action_logout, 0);
		AlertDialog logout = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		logout.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(new File(RuntimeEnvironment.getApplication().getFilesDir(), "files/usr.txt").exists());
		assertFalse(User.getInstance().isLogged());
		Menu menu = menuOf(follow(mySheets, MySheets.class));
		assertTrue(menu.findItem(R.id.action_login).isVisible());
		assertFalse(menu.findItem(R.id.action_logout).isVisible());
	}
}
