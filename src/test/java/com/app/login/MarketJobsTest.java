package com.app.login;

import static com.app.login.GameDriver.get;
import static com.app.login.GameDriver.onGame;
import static com.app.login.GameDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.e.network.GameData;
import com.game.bubble.Hitbox2;
import com.game.bubble.Item;
import com.game.bubble.Player;
import com.game.menu.TrainingPanel;
import com.game.server.Peer;
import com.ui.MessageDialog;
import com.ui.screen.Screen2;
import com.ui.screen.ScreenManager;
import java.util.Vector;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The jobs of issue 19 (market, rankings, prize wheels, notices and messages, store, feedback,
 * mail) in the world scene, against the stand-in server. Where a job starts at an HUD button or an
 * NPC menu row, the scene's own handleEvent / SubMenuScreen choice or the server's packet starts it.
 */
public class MarketJobsTest {
	private static PacketHandler scene;
	private static int characters;

	@BeforeClass
	public static void start() throws Exception {
		GameDriver.start();
		scene = GameDriver.enterWorld("market0", "Chu0");
		waitFor("the world idle", () -> scene.isIdle());
	}

	@AfterClass
	public static void stop() throws Exception {
		GameDriver.stop();
	}

	/** The hit box of that type among the screen's own (as getHitBoxes gives them to a tap). */
	static Hitbox2 hit(Screen2 screen, int type) {
		Hitbox2 h = find(screen.getHitBoxes(), type);
		return h != null ? h : new Hitbox2(type, 0, 0, 1, 1, null, screen);
	}

	private static Hitbox2 find(Vector<?> boxes, int type) {
		for (Object o : boxes) {
			if (o instanceof Hitbox2 && ((Hitbox2) o).type == type) return (Hitbox2) o;
			if (o instanceof Vector) {
				Hitbox2 h = find((Vector<?>) o, type);
				if (h != null) return h;
			}
		}
		return null;
	}

	/** The answer to the yes/no prompt on top (ScreenManager.showPrompt): its yes button carries code. */
	static void answer(int code) throws Exception {
		waitFor("the prompt", () -> scene.getCurrent() instanceof MessageDialog);
		onGame(() -> { Screen2 d = scene.getCurrent(); d.drawItem(hit(d, code), 0, 0); return null; });
	}

	static Screen2 top() throws Exception {
		return onGame(() -> scene.getCurrent());
	}

	/** Item count of a template in the bag. */
	static int count(int template) {
		int n = 0;
		for (Item it : Player.getInstance().inventory) if (it != null && it.templateId == template) ++n;
		return n;
	}

	@Test
	public void marketBuySellTakeBack() throws Exception {
		try (Peer seller = new Peer(GameDriver.server.getPort(), "market1", "Ban1")) {
			assertEquals(0, seller.sell(2, 0, 300)); // the sword, fee 1000 from vitality 1000
			TrainingPanel panel = onGame(() -> { scene.handleEvent(1035, null, null); return (TrainingPanel) scene.getCurrent(); });
			waitFor("the listing", () -> scene.marketListings.length == 1 && "Ban1".equals(scene.marketListings[0].message));
			int swords = count(2);
			// buy: the row, then the prompt's yes (2000)
			onGame(() -> { panel.layoutAll(); panel.drawItem(hit(panel, 7000), 0, 0); return null; });
			answer(2000);
			waitFor("bought", () -> Player.getInstance().strength == 700 && count(2) == swords + 1);
			assertEquals(1300, seller.gold());
			assertTrue(seller.sellers().isEmpty());

			// sell a potion: picked from the bag tab, back on the form; fee level 1 (2000) is over the vitality
			Item potion = onGame(() -> Player.getInstance().inventory[0]);
			onGame(() -> {
				panel.selectTab(panel.getTabCount());
				Hitbox2 grid = hit(panel, 5001);
				grid.owner.selectedIndex = 0;
				panel.drawItem(grid, 0, 0);
				((com.game.screens.ItemTooltip) panel.focusedItem).drawItem(new Hitbox2(120, 0, 0, 1, 1, null, panel), 0, 0);
				panel.selectTab(0);
				GameDriver.field(panel, "amountField").setText("50");
				((com.ui.ListBox[]) get(panel, "tabButtons"))[1].model.level = 1;
				panel.drawItem(hit(panel, 1010), 0, 0);
				return null;
			});
			Thread.sleep(500);
			assertEquals(potion, onGame(() -> panel.pendingItem));
			assertEquals(0, onGame(() -> scene.myListings.length).intValue());
			onGame(() -> { ((com.ui.ListBox[]) get(panel, "tabButtons"))[1].model.level = 0; panel.drawItem(hit(panel, 1010), 0, 0); return null; });
			waitFor("listed", () -> scene.myListings.length == 1 && Player.getInstance().vitality == 0 && panel.pendingItem == null);
			assertNull(onGame(() -> Player.getInstance().inventory[0]));
			assertEquals("Chu0", seller.sellers().get(0));

			// take it back: its icon, the tooltip's take-back button, the prompt's yes (2010)
			onGame(() -> {
				panel.drawItem(hit(panel, 8000), 0, 0);
				((com.game.screens.ItemTooltip) panel.focusedItem).drawItem(new Hitbox2(132, 0, 0, 1, 1, null, panel), 0, 0);
				return null;
			});
			answer(2010);
			waitFor("taken back", () -> scene.myListings.length == 0 && count(0) == 1);
		}
	}
}
