package com.app.login;

import static com.app.login.GameDriver.closeDialogs;
import static com.app.login.GameDriver.field;
import static com.app.login.GameDriver.logIn;
import static com.app.login.GameDriver.register;
import static com.app.login.GameDriver.get;
import static com.app.login.GameDriver.onGame;
import static com.app.login.GameDriver.tap;
import static com.app.login.GameDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.e.network.GameData;
import com.game.menu.CredentialsScreen;
import com.game.menu.MessageComposeScreen;
import com.ui.ActionButton;
import com.ui.EventQueue;
import com.ui.MessageDialog;
import com.ui.screen.DrawableElement;
import com.ui.screen.Screen2;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The login scene's password jobs (issue 21) from its own buttons, with the text typed through the
 * window's input processor, against the stand-in server. job2 ends logged in, so it runs last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LoginPasswordJobsTest {
	@BeforeClass
	public static void start() throws Exception {
		GameDriver.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		GameDriver.stop();
	}

	@Test
	public void job1RecoverPasswordAnswersWithWhatItsMessageHolds() throws Exception {
		register("dave", "pw1234");
		Screen2 form = openFromLoginScene(42);
		assertTrue(form instanceof com.game.menu.LoginScreen);
		type(form, "nameField", "dave");
		type(form, "numberField", "0901234567");
		assertEquals("Hãy nhập đủ tài khoản, số điện thoại và mã xác nhận.", confirm(form, 1002));
		form = openFromLoginScene(42);
		type(form, "nameField", "dave");
		type(form, "numberField", "0901234567");
		type(form, "codeField", "1234");
		assertEquals("Tin nhắn gửi tới số 0901234567: mật khẩu của tài khoản dave là pw1234.", confirm(form, 1002));
	}

	@Test
	public void job2ChangePasswordIsWhatTheNextLogInUses() throws Exception {
		register("carol", "pw1234");
		Screen2 form = openFromLoginScene(22);
		assertTrue(form instanceof CredentialsScreen);
		type(form, "nameField", "nobody");
		type(form, "passwordField", "pw5678");
		assertEquals("Tài khoản không tồn tại.", confirm(form, 1001));
		form = openFromLoginScene(22);
		type(form, "nameField", "carol");
		type(form, "passwordField", "pw5678");
		assertTrue(confirm(form, 1001).startsWith("Đổi mật khẩu thành công."));
		assertEquals("Sai mật khẩu.", logIn("carol", "pw1234"));
		logIn("carol", "pw5678");
		waitFor("the character scene", () -> GameData.getInstance().getScreen() instanceof TeamEditScreen);
	}

	@Test
	public void job3MailRecipientPromptIsAHintAndNotSent() throws Exception {
		// job2 left the character scene open: a character goes through its story into the world, where mail compose opens
		TeamEditScreen team = onGame(() -> (TeamEditScreen) GameData.getInstance().getScreen());
		onGame(() -> { team.handleEvent(2007, null, null); field(team, "nameField").setText("Carol"); team.handleEvent(2007, null, null); return null; });
		waitFor("StoryScene", () -> GameData.getInstance().getScreen() instanceof StoryScene);
		onGame(() -> { GameData.getInstance().getScreen().clearAllScreens(); return null; });
		waitFor("the world", () -> GameData.getInstance().getScreen() instanceof PacketHandler && PacketHandler.mapLoaded);
		MessageComposeScreen compose = onGame(() -> {
			MessageComposeScreen c = new MessageComposeScreen(GameData.getInstance().getScreen(), new String[] {"Thư"});
			GameData.getInstance().getScreen().pushScreen(c);
			return c;
		});
		assertEquals("Nhập tên người nhận", compose.recipientField.getTitle());
		type(compose, "recipientField", "Binh");
	}

	/** Taps the login scene's side button whose top is at gameHeight - fromBottom: 42 forgot password, 22 change password. */
	private static Screen2 openFromLoginScene(int fromBottom) throws Exception {
		LoginScreen login = closeDialogs();
		return onGame(() -> tap(login, 20, GameData.getInstance().gameHeight - fromBottom + 7));
	}

	/** Focuses the field as a tap does and types the text in one frame through the window's input processor. */
	private static void type(Screen2 form, String name, String text) throws Exception {
		EventQueue field = field(form, name);
		onGame(() -> {
			for (Object item : form.items) ((DrawableElement) item).focused = false;
			field.focused = true;
			for (char c : text.toCharArray()) {
				Gdx.input.getInputProcessor().keyDown(Keys.A);
				Gdx.input.getInputProcessor().keyTyped(c);
				Gdx.input.getInputProcessor().keyUp(Keys.A);
			}
			return null;
		});
		waitFor(name + " typed", () -> field.getText().equals(text));
	}

	/** Taps the form's button with that event and returns the text of the server's message dialog. */
	private static String confirm(Screen2 form, int event) throws Exception {
		LoginScreen login = onGame(() -> (LoginScreen) GameData.getInstance().getScreen());
		onGame(() -> {
			for (Object item : form.items) {
				if (item instanceof ActionButton && ((ActionButton) item).eventId == event) {
					ActionButton b = (ActionButton) item;
					tap(login, b.getX() + b.width / 2, b.getY() + b.height / 2);
				}
			}
			return null;
		});
		waitFor("the server's message", () -> login.getCurrent() instanceof MessageDialog);
		return onGame(() -> get(login.getCurrent(), "textKey"));
	}
}
