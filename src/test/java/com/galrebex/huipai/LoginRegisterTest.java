/*
 * Drives the Login and Register screens from a new install against the server: registering, the
 * form checks on both screens, storing the signed-in user, and automatic login on the next launch.
 */
package com.galrebex.huipai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galrebex.AppCase;
import com.galrebex.config.Configure;
import com.galrebex.config.User;

import org.junit.Test;

public class LoginRegisterTest extends AppCase {

	/**
	 * Types the address and password, sets the agreement box and taps register.
	 */
	void fillRegister(String email, String password, boolean agree) throws Exception {
		host.type("r_username", email);
		host.type("r_password", password);
		host.check("agree", agree);
		host.click("register");
	}

	@Test
	public void aNewUserRegistersAndGoesOnToHistory() throws Exception {
		start();
		host.click("register");
		shows(Register.class);
		fillRegister("new@example.com", "secret1", true);
		shows(RegisteSuccess.class);
		assertTrue(text("registe_success").contains("new@example.com"));
		host.click("use_huipai");
		shows(History.class);
		// The new account becomes the stored user.
		assertEquals("new@example.com", User.getUsername());
	}

	@Test
	public void registerChecksTheForm() throws Exception {
		server.addAccount("taken@example.com", "secret1");
		start();
		host.click("register");
		shows(Register.class);
		// Each bad form shows its own message, dismissed before the next try: a bad address, an
		// empty password, a five-character password, the agreement unticked, then an address
		// already taken.
		fillRegister("not-an-email", "secret1", true);
		expectMessage(R.string.email_error);
		fillRegister("a@example.com", "", true);
		expectMessage(R.string.pwd_empty);
		fillRegister("a@example.com", "12345", true);
		expectMessage(R.string.pwd_error);
		fillRegister("a@example.com", "secret1", false);
		expectMessage(R.string.agree_service_rule);
		fillRegister("taken@example.com", "secret1", true);
		expectMessage(R.string.email_registed);
		host.click("serv_rules");
		shows(ServiceRules.class);
	}

	@Test
	public void aKnownUserLogsInAndIsStored() throws Exception {
		signIn("me@example.com");
		assertEquals("me@example.com", User.getUsername());
		// Signing in stores the server address and a non-empty session id.
		assertEquals(server.base(), Configure.get("systemAddr"));
		assertTrue(Configure.getSessionId().length() > 0);
	}

	@Test
	public void loginChecksTheFormAndThePassword() throws Exception {
		server.addAccount("me@example.com", "secret1");
		start();
		// An address with no @ gives the email error.
		host.type("username", "me");
		host.click("login");
		expectMessage(R.string.email_error);
		host.type("username", "me@example.com");
		host.type("password", "");
		host.click("login");
		expectMessage(R.string.pwd_empty);
		host.type("password", "wrong12");
		host.click("login");
		// A wrong password for a known account gives the combined user and password error.
		expectMessage(R.string.username_pwd_error);
	}

	@Test
	public void autoLoginSignsInOnOpeningLogin() throws Exception {
		server.addAccount("me@example.com", "secret1");
		start();
		host.type("username", "me@example.com");
		host.type("password", "secret1");
		host.check("autologin", true);
		host.click("login");
		shows(History.class);
		// With autologin ticked, launching again goes straight to History.
		host = stub.Host.launch();
		shows(History.class);
	}
}
