/*
 * Checks three input behaviours. The first is a listener that joins a base vowel with the
 * combining tone mark after it, but only when Gdx.app reports Android and the new text differs
 * from the field's. The second is the purchase list's index bounds and exact id matching. The
 * third is keys handed to a screen, which reach its focused field only when enterAll runs. typed
 * swaps in a proxy Gdx.app and puts the saved one back in finally, so the platform choice never
 * outlives one call.
 */
package com.app.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.ui.EventQueue;
import com.ui.screen.Screen2;
import com.ui.screen.Widget;
import java.lang.reflect.Proxy;
import org.junit.BeforeClass;
import org.junit.Test;

/** Rules under the input jobs: typed keys reaching a field, Android tone-mark composition of dialog text, and the purchase product list. */
public class InputRulesTest {
	/** GameUtil's class set-up builds a pixmap. */
	@BeforeClass
	public static void loadNatives() {
		com.badlogic.gdx.utils.GdxNativesLoader.load();
	}

	/** Runs the listener with Gdx.app reporting the given platform, and returns the field's text. */
	private static String typed(Application.ApplicationType platform, String current, String input) {
		// Kept so the finally block can restore it, whatever the listener throws.
		Application saved = Gdx.app;
		// Only getType gives a real answer, which is the chosen platform; every other Application
		// method gets null.
		Gdx.app = (Application) Proxy.newProxyInstance(Application.class.getClassLoader(), new Class[] {Application.class},
				(p, m, a) -> m.getName().equals("getType") ? platform : null);
		try {
			// The field has no owning screen, so the listener acts on it alone.
			EventQueue field = new EventQueue(0, 0, 100, "", null, 0, 0);
			// Lets a case start with the field already holding the same text as the input, as the
			// second check in the unchanged-text test does.
			field.setText(current);
			new VietnameseInputListener(field).input(input);
			return field.getText();
		} finally {
			Gdx.app = saved;
		}
	}

	/**
	 * The common case: Android, with an empty field.
	 */
	private static String typed(String input) {
		return typed(Application.ApplicationType.Android, "", input);
	}

	@Test
	public void androidMergesABaseVowelAndTheFollowingToneMark() {
		// Base "a" followed by U+0301 comes out as the single precomposed "á".
		assertEquals("á", typed("a\u0301"));
		// The replace leaves "ê" already precomposed, so only the dot below (U+0323) follows it
		// and must merge into "ệ".
		assertEquals("Việt Nam", typed("Vie\u0302\u0323t Nam".replace("e\u0302", "ê")));
		assertEquals("ờ ữ ỷ ẵ", typed("ơ\u0300 ư\u0303 y\u0309 ă\u0303"));
	}

	@Test
	public void toneMarkStaysWhenNoBaseVowelPrecedesAndLastVowelIsKept() {
		// "b" is not a vowel, so the mark stays a separate char; text with no marks passes
		// unchanged; in "aa" plus a dot below, only the last "a" takes the mark.
		assertEquals("b\u0301", typed("b\u0301"));
		assertEquals("hoa", typed("hoa"));
		assertEquals("aạ", typed("aa\u0323"));
	}

	@Test
	public void textIsPassedUnchangedOffAndroidOrWhenEqualToTheField() {
		// On Desktop the decomposed text is kept as typed; on Android it is also kept when it
		// equals what the field holds.
		assertEquals("a\u0301", typed(Application.ApplicationType.Desktop, "", "a\u0301"));
		assertEquals("a\u0301", typed(Application.ApplicationType.Android, "a\u0301", "a\u0301"));
	}

	@Test
	public void productIdsAreBoundedAndMatchedExactly() {
		// Indices 0 to 6 map to pack1 to pack7, and -1 or 7 give null. Matching is case-sensitive,
		// null is never contained, and the config reports the same 7 offers.
		PurchaseManager pm = new PurchaseManager();
		assertNull(pm.getProductId(-1));
		assertEquals("com.example.game.pack1", pm.getProductId(0));
		assertEquals("com.example.game.pack7", pm.getProductId(6));
		assertNull(pm.getProductId(7));
		assertTrue(pm.containsProduct("com.example.game.pack3"));
		assertFalse(pm.containsProduct("com.example.game.PACK3"));
		assertFalse(pm.containsProduct(null));
		assertEquals(7, pm.getPurchaseManagerConfig().getOfferCount());
	}

	/** A screen holding one focused field; keys reach it as ScreenManager hands them on (typeChar, pressKey), then one frame's enterAll. */
	private static EventQueue focusedField(Screen2 screen) {
		EventQueue field = new EventQueue(0, 0, 100, "", screen, 0, 0);
		// Only a focused field that sits in the screen's items receives the keys routed below.
		field.focused = true;
		screen.items.addElement(field);
		return field;
	}

	private static Screen2 screen() {
		// Every handler is empty, so only Screen2's own key queue and enterAll are exercised.
		return new Screen2() {
			public void handleKey(int k) {
			}

			public void handleKeyData(int k, Object o) {
			}

			public void handleEvent(int k, Object o, Widget w) {
			}

			public void handleAction(int k, Object o, Widget w) {
			}

			public void paint(app.graphics.GameCanvas g) {
			}

			public void drawItem(com.game.bubble.Hitbox2 h, int x, int y) {
			}

			public void enter() {
			}

			public void update() {
			}

			public java.util.Vector getHitBoxes() {
				return new java.util.Vector();
			}
		};
	}

	@Test
	public void everyKeyTypedInOneFrameReachesTheFieldInOrder() {
		Screen2 screen = screen();
		EventQueue field = focusedField(screen);
		// Trace: the four letters give "dave", pressKey(8) deletes the "e", pressKey(32) together
		// with typeChar(' ') adds one space, not two, and "x" follows, giving "dav x".
		for (char c : "dave".toCharArray()) {
			screen.pressKey(Integer.MIN_VALUE);
			screen.typeChar(c);
		}
		screen.pressKey(8);
		screen.pressKey(32);
		screen.typeChar(' ');
		screen.typeChar('x');
		// Nothing in the queue reaches the field until this one call, which then applies every key
		// in the order it came.
		screen.enterAll();
		assertEquals("dav x", field.getText());
	}

	@Test
	public void aGivenTextPutsTheCaretBehindIt() {
		Screen2 screen = screen();
		EventQueue field = focusedField(screen);
		field.setText("anna");
		// setText left the caret after "anna", so "b" is appended rather than inserted at the
		// front.
		screen.typeChar('b');
		screen.enterAll();
		assertEquals("annab", field.getText());
		// Five backspaces, each applied by its own enterAll, remove all five chars of "annab".
		for (int i = 0; i < 5; i++) {
			screen.pressKey(8);
			screen.enterAll();
		}
		assertEquals("", field.getText());
	}
}
