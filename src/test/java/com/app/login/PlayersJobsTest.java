/*
 * Drives the game's own world scene as Anna while a TestClient plays Bob over the wire to the same
 * server, and checks what each side sees after party, friend, trade, guild, duel, chat and mail
 * actions. Every change to game objects runs through onGame, and results are polled with waitFor
 * or read from Bob's replies, which await blocks on by packet code and which must be read field by
 * field in wire order. JUnit runs the tests in name order, and later ones rely on state left by
 * earlier ones, such as job1's party, job6a's guild and the item and gold counts from the trades.
 * world, bob and bobItems are static and shared by all of them.
 */
package com.app.login;

import static com.app.login.GameDriver.get;
import static com.app.login.GameDriver.onGame;
import static com.app.login.GameDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.e.network.GameData;
import com.game.bubble.Hitbox2;
import com.game.bubble.MessageData;
import com.game.bubble.ObjectInfo;
import com.game.bubble.Player;
import com.game.bubble.ScrollView;
import com.game.bubble.SortEntry;
import com.game.menu.BuyAmountPanel;
import com.game.menu.InventoryScreen;
import com.game.menu.InventoryScreen3;
import com.game.menu.LoginPanel;
import com.game.menu.MailboxScreen;
import com.game.menu.MenuScreen;
import com.game.menu.NamePanel;
import com.game.menu.PlayerInfoScreen;
import com.game.menu.StorageWindow;
import com.game.menu.SubMenuScreen;
import com.game.menu.TradeWindow;
import com.game.screens.ItemTooltip;
import com.game.screens.OptionListScreen;
import com.game.server.TestClient;
import com.ui.MessageDialog;
import com.ui.screen.Screen2;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The players-together jobs of issue 18: the game's own world scene (character Anna) and a second
 * player (Bob), a small test client speaking the wire format to the same stand-in server.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayersJobsTest {
	/**
	 * Scene returned by enterWorld; every helper reads or drives it, so it must be set before any
	 * test runs.
	 */
	private static PacketHandler world;
	/**
	 * Connected only after Anna is in the world, since it needs the server that GameDriver.start
	 * opened; stop closes it.
	 */
	private static TestClient bob;
	/** How many items Bob's bag holds on entering (40). */
	private static int bobItems;

	/**
	 * Order matters: the server must be running before Bob can connect to its port, and Bob's
	 * first bag reply must be read before later awaits can find their packets.
	 */
	@BeforeClass
	public static void start() throws Exception {
		GameDriver.start();
		world = GameDriver.enterWorld("anna", "Anna");
		bob = TestClient.enter(GameDriver.server.getPort(), "bob", "Bob");
		// Reply 40 begins with an int that is read and dropped so that the next short, the item
		// count, can be read; job5 checks that Bob ends up with this count plus one.
		TestClient.Reply bag = bob.await(40);
		bag.i();
		bobItems = bag.s();
		// Without this wait the first test could open the player menu before Bob appears in
		// world.characters, leaving the menu with a null target.
		waitFor("Bob on the map, the world loaded", () -> bobPlayer() != null && world.isIdle());
	}

	/** A HUD button's event on the world scene (its buttons take events once the world is idle). */
	private static void hud(int event) throws Exception {
		// HUD events sent earlier are ignored, so each call first polls until the scene is idle.
		waitFor("the world idle", () -> world.isIdle());
		onGame(() -> { world.handleEvent(event, null, null); return null; });
	}

	@AfterClass
	public static void stop() throws Exception {
		// bob stays null if start failed before TestClient.enter returned, so it is closed only
		// when it exists.
		if (bob != null) bob.close();
		GameDriver.stop();
	}

	/**
	 * Linear scan of world.characters that returns the first player named Bob, or null while he is
	 * not loaded; waitFor lambdas call it repeatedly.
	 */
	private static Player bobPlayer() {
		for (Object o : world.characters) if (((Player) o).name.equals("Bob")) return (Player) o;
		return null;
	}

	/** Taps Bob and the player button (1002): the action menu for Bob. */
	private static SubMenuScreen playerMenu() throws Exception {
		// Clearing the stack first makes the SubMenuScreen opened by button 1002 the top screen,
		// so the cast sees the action menu and not a leftover screen.
		return onGame(() -> {
			world.clearAllScreens();
			world.target = bobPlayer();
			world.drawItem(new Hitbox2(1002, 0, 0, 1, 1, null, world), 0, 0);
			return (SubMenuScreen) world.getCurrent();
		});
	}

	/**
	 * Picks an entry by its item id rather than its row, so the tests keep working if the menu's
	 * rows are reordered.
	 */
	private static void choose(SubMenuScreen menu, int id) throws Exception {
		GameDriver.chooseId(menu, id);
	}

	/** Bob's request dialog (116): the asker and the yes/no codes. */
	private static void invited(String text, int yes, int no) throws Exception {
		// The fields must be read in wire order: asker name, dialog text, yes code, no code; each
		// string call consumes one field.
		TestClient.Reply r = bob.await(116);
		assertEquals("Anna", r.str());
		assertTrue(r.str().contains(text));
		assertEquals(yes, r.s());
		assertEquals(no, r.s());
	}

	/** Anna answers the request dialog on top with its button code. */
	private static void answer(int code) throws Exception {
		// The check on innerHandler makes Anna answer only a dialog whose buttons report to the
		// world scene, not some other MessageDialog that happens to be on top.
		waitFor("the request dialog", () -> world.getCurrent() instanceof MessageDialog && ((MessageDialog) world.getCurrent()).innerHandler == world);
		onGame(() -> {
			MessageDialog d = (MessageDialog) world.getCurrent();
			// The answer is a tap on a one-pixel hitbox whose type is the button code, just as a
			// real tap on that button would produce.
			d.drawItem(new Hitbox2(code, 0, 0, 1, 1, null, d), 0, 0);
			return null;
		});
	}

	/**
	 * Leaves Anna and Bob in one party led by Anna; job4 takes this party as its starting point.
	 */
	@Test
	public void job1PlayerMenuInvitesToParty() throws Exception {
		SubMenuScreen menu = playerMenu();
		int[] ids = get(menu, "itemIds");
		// The menu must offer at least seven entries, and the party invite with id 50 must be
		// among them.
		assertTrue(ids.length >= 7);
		choose(menu, 50);
		invited("tổ đội", 2992, 2993);
		// Bob accepts by sending 30 with the inviter's name.
		bob.send(30, "Anna");
		waitFor("Anna and Bob in a party", () -> world.store.members.size() == 2 && world.store.isLeader());
	}

	@Test
	public void job2ProfileOfAnotherPlayer() throws Exception {
		// Item 54 opens the profile; the wait identifies the MenuScreen by the Player it holds.
		choose(playerMenu(), 54);
		waitFor("Bob's profile", () -> world.getCurrent() instanceof MenuScreen && ((Player) get(world.getCurrent(), "player")).name.equals("Bob"));
		// moveSpeed is set to zero first, so the later wait for 4 can only pass once fresh stats
		// for Bob have arrived.
		onGame(() -> { bobPlayer().moveSpeed = 0; return null; });
		choose(playerMenu(), 59);
		waitFor("Bob's details (handlePlayerStats)", () -> bobPlayer().moveSpeed == 4);
		waitFor("Bob's window from 'Làm mới thông tin'", () -> world.getCurrent() instanceof MenuScreen && ((Player) get(world.getCurrent(), "player")).name.equals("Bob"));
	}

	@Test
	public void job2bWhisperFromThePlayerMenuReachesThePlayer() throws Exception {
		// the host's text dialog: the user types after the line it starts with
		com.appsflyer.a_2.a((com.app.screen.TextInputHandler) (listener, title, text, hint) -> listener.input(text + "chao ban"));
		try {
			choose(playerMenu(), 53); // "Nhắn riêng": the chat on "Riêng tư", its line "/Bob: "
			waitFor("the line typed", () -> world.getCurrent() instanceof com.game.menu.GameScreen && ((com.game.menu.GameScreen) world.getCurrent()).input5.getText().endsWith("chao ban"));
			GameDriver.press(onGame(() -> world.getCurrent()), 5002); // "Gửi": 28
			TestClient.Reply line = bob.await(25);
			assertEquals("Anna", line.str());
			assertEquals("chao ban", line.str());
		} finally {
			// The hook is removed in finally, even when an assertion fails, so later tests never
			// get automatic input.
			com.appsflyer.a_2.a((com.app.screen.TextInputHandler) null);
		}
	}

	@Test
	public void job3FriendsScreenAddsAnswersAndRemoves() throws Exception {
		// Opens the friends screen (1062), then its 1002 button opens a NamePanel on top; the name
		// is typed and 1001 submits it, and the friends screen is returned for reuse.
		InventoryScreen friends = onGame(() -> {
			world.clearAllScreens();
			world.handleEvent(1062, null, null);
			InventoryScreen screen = (InventoryScreen) world.getCurrent();
			screen.drawItem(new Hitbox2(1002, 0, 0, 1, 1, null, screen), 0, 0);
			NamePanel names = (NamePanel) world.getCurrent();
			GameDriver.field(names, "input2").setText("Bob");
			names.drawItem(new Hitbox2(1001, 0, 0, 1, 1, null, names), 0, 0);
			return screen;
		});
		// Both conditions are needed: the list must name Bob, and the name panel must be gone so
		// the friends screen is back on top.
		waitFor("Bob in the list, the name panel closed", () -> world.getCurrent() == friends && listed("Bob"));
		invited("kết bạn", 2997, 2996);
		bob.send(38, "Anna"); // Bob declines: Anna is told
		waitFor("the decline", () -> world.getCurrent() instanceof MessageDialog);
		onGame(() -> { world.clearAllScreens(); return null; });
		// Bob adds Anna; Anna is asked to add back and she has: nothing more to add
		bob.send(39, "Anna");
		// Waits for Bob's reply 47 before the friends screen is reopened.
		bob.await(47);
		onGame(() -> {
			// clearAllScreens above removed the friends screen, so it is pushed back onto the
			// stack rather than created again.
			world.pushScreen(friends);
			java.util.Vector<?> rows = get(friends, "itemList");
			int row = -1;
			// If several rows say Bob, the last one wins; if none does, row stays -1 and elementAt
			// throws, which fails the test.
			for (int k = 0; k < rows.size(); ++k) if (((SortEntry) rows.elementAt(k)).label.equals("Bob")) row = k;
			assertTrue("Bob shown online", ((SortEntry) rows.elementAt(row)).highlight);
			pick(friends, 1003, row); // Bob's row: its menu
			OptionListScreen menu = (OptionListScreen) friends.focusedItem;
			short[] codes = ((MessageData) get(menu, "data")).codes;
			int remove = -1;
			// The remove entry is found by its code 2000 rather than by position, and its index is
			// tapped through pick with type 0.
			for (int k = 0; k < codes.length; ++k) if (codes[k] == 2000) remove = k;
			pick(menu, 0, remove); // "Xóa bạn" (79)
			return null;
		});
		// Bob was the only friend, so an empty attachments list shows the removal took effect.
		waitFor("Bob removed", () -> world.attachments.size() == 0);
		// Reply 17 tells Bob he was removed and names Anna.
		assertEquals("Anna", bob.await(17).str());
		bob.send(39, "Anna");
		// Yes code 2997 matches the one Bob saw offered in his own friend request.
		answer(2997);
		waitFor("Anna added Bob back from the dialog", () -> listed("Bob"));
	}

	private static boolean listed(String name) {
		return world.attachments.stream().anyMatch(e -> ((SortEntry) e).label.equals(name));
	}

	/** A tap on row k of a list whose hitbox carries this type. */
	private static void pick(com.ui.screen.Widget screen, int type, int k) {
		// A one-column list built with k + 1 rows, so that selectedIndex k is in range; the hitbox
		// carries this list, and the screen reads the row from it.
		ScrollView list = new ScrollView((byte) 1, 0, 0, 1, 1, 1, k + 1);
		list.selectedIndex = k;
		screen.drawItem(new Hitbox2(type, 0, 0, 1, 1, list, screen), 0, 0);
	}

	@Test
	public void job4PartyScreenRosterListLockKickAndLeave() throws Exception {
		// Event 1065 opens the party screen; it opens on a bare scene because the stack was
		// cleared first.
		InventoryScreen3 party = onGame(() -> {
			world.clearAllScreens();
			world.handleEvent(1065, null, null);
			return (InventoryScreen3) world.getCurrent();
		});
		waitFor("the roster", () -> world.store.members.size() == 2);
		onGame(() -> {
			// The hitbox carries a list whose selected index is the tab, here tab 1, the parties
			// list.
			party.drawItem(new Hitbox2(1001, 0, 0, 1, 1, tab(1), party), 0, 0); // tab 1: 45
			return null;
		});
		// Exactly one party is listed, and its first member is Anna, its leader.
		waitFor("the parties list", () -> party.entries.size() == 1 && ((ObjectInfo) ((com.game.bubble.PartyRoster) party.entries.firstElement()).members.firstElement()).label.equals("Anna"));
		onGame(() -> {
			party.drawItem(new Hitbox2(1001, 0, 0, 1, 1, tab(0), party), 0, 0);
			// Switches back to tab 0 before locking, since the lock button belongs to the roster
			// tab.
			party.handleEvent(104, null, null); // the leader locks the party (42)
			return null;
		});
		waitFor("the party locked", () -> world.store.locked);
		onGame(() -> {
			// Row 1 is Bob, second in the roster while Anna leads.
			party.handleEvent(57, new MessageData(1), null); // promote Bob (47)
			return null;
		});
		// The first roster member is the leader, so Bob at the front shows the promotion.
		waitFor("Bob leads", () -> ((ObjectInfo) world.store.members.firstElement()).label.equals("Bob"));
		bob.send(46, "Anna"); // Bob puts Anna out
		waitFor("Anna out of the party", () -> world.store.isEmpty());
		bob.send(34, "Anna");
		// A join invitation from Bob is answered with 2992, the same yes code that job1's party
		// invite used.
		answer(2992);
		waitFor("Anna back in Bob's party", () -> world.store.members.size() == 2);
		onGame(() -> { world.handleEvent(1065, null, null); return null; }); // the dialogs closed the screen: opened again
		waitFor("the roster", () -> world.getCurrent() instanceof InventoryScreen3 && world.store.members.size() == 2);
		GameDriver.tapButton(world, 102); // "Rời tổ đội" (44)
		waitFor("Anna left", () -> world.store.isEmpty());
		while (!bob.await(3).str().equals("Anna đã rời tổ đội.")) ; // the leader is told (each other message skipped)
	}

	@Test
	public void job4bPartyOfOneThenAJoinRequest() throws Exception {
		onGame(() -> { world.clearAllScreens(); world.handleEvent(1065, null, null); return null; });
		// With no party, button 101 founds one, and Anna becomes its only member and leader.
		GameDriver.tapButton(world, 101); // without a party: "Lập tổ đội" (41)
		waitFor("Anna's party of one shown", () -> world.store.members.size() == 1 && world.store.isLeader());
		waitFor("its notice", () -> world.getCurrent() instanceof MessageDialog);
		onGame(() -> { world.clearAllScreens(); return null; });
		bob.send(50, "Anna"); // Bob's "Xin vào tổ đội" on Anna's row of the parties list
		// 2995 is the yes code of the join request dialog.
		answer(2995); // "Bob muốn tham gia tổ đội của bạn.": yes (41)
		waitFor("Bob in Anna's party", () -> world.store.members.size() == 2);
		onGame(() -> { world.clearAllScreens(); world.handleEvent(1065, null, null); return null; });
		GameDriver.tapButton(world, 102); // "Rời tổ đội" (44)
		waitFor("Anna left", () -> world.store.isEmpty());
	}

	/**
	 * A three-row list with the given index selected, used as a tab chooser in the party screen's
	 * hitbox.
	 */
	private static ScrollView tab(int index) {
		ScrollView v = new ScrollView((byte) 1, 0, 0, 1, 1, 1, 3);
		v.selectedIndex = index;
		return v;
	}

	@Test
	public void job5TradeItemsAndGold() throws Exception {
		// Anna's gold is held in Player.strength throughout these tests.
		int annaGold = Player.getInstance().strength;
		choose(playerMenu(), 55);
		TestClient.Reply r = bob.await(116);
		assertEquals("Anna", r.str());
		// The dialog text is read and dropped so that the yes code 2998 can be read next.
		r.str();
		assertEquals(2998, r.s());
		// Bob's 85 accepts the trade, which opens the trade window on Anna's side.
		bob.send(85);
		waitFor("the trade window", () -> world.getCurrent() instanceof StorageWindow);
		StorageWindow trade = onGame(() -> (StorageWindow) world.getCurrent());
		onGame(() -> {
			// the bag tab: an item's tooltip places it in the offer; the money panel adds 100 gold
			trade.selectTab(1);
			com.game.bubble.GridScrollView bag = ((com.game.bubble.GridScrollView[]) get(trade, "grids"))[0];
			GameDriver.tap(world, trade.posX + bag.posX + bag.itemSize / 2, trade.posY + bag.posY + bag.itemSize / 2);
			ItemTooltip tip = (ItemTooltip) trade.focusedItem;
			tip.drawItem(new Hitbox2(125, 0, 0, 1, 1, null, tip), 0, 0);
			BuyAmountPanel money = new BuyAmountPanel(world, trade);
			((com.ui.EventQueue) get(money, "amountInput")).setText("100");
			money.drawItem(new Hitbox2(1001, 0, 0, 1, 1, null, money), 0, 0);
			trade.selectTab(0);
			// With the offer tab selected again, button 1001 sends the offer.
			trade.drawItem(new Hitbox2(1001, 0, 0, 1, 1, null, trade), 0, 0); // offer: 82
			return null;
		});
		TestClient.Reply offer = bob.await(46);
		// Bob sees Anna's offer as 100 gold, then a byte of value 1.
		assertEquals(100, offer.i());
		assertEquals(1, offer.b());
		// Bob's counter-offer is 0 gold as a long and 0 as an int.
		bob.send(82, 0L, 0); // Bob offers nothing back
		waitFor("Bob's offer and the countdown", () -> trade.rightProgress == 1);
		// Waits 5.5 seconds for the countdown that follows both offers to run out before Finish is
		// pressed.
		Thread.sleep(5500);
		onGame(() -> { trade.drawItem(new Hitbox2(1001, 0, 0, 1, 1, null, trade), 0, 0); return null; }); // finish: 81
		bob.send(81);
		// The window must be closed and Anna's gold down by exactly the 100 she offered.
		waitFor("the trade done", () -> !(world.getCurrent() instanceof StorageWindow) && Player.getInstance().strength == annaGold - 100);
		assertEquals(null, onGame(() -> Player.getInstance().inventory[0]));
		TestClient.Reply bobBag = bob.await(45);
		// 1100 is Bob's gold after receiving Anna's 100, and his item count grows by the one item.
		assertEquals(1100, bobBag.i());
		assertEquals(bobItems + 1, bobBag.s());
	}

	@Test
	public void job5bTradeClosedGivesBackItemAndGold() throws Exception {
		int gold = Player.getInstance().strength;
		choose(playerMenu(), 55);
		bob.await(116);
		bob.send(85);
		waitFor("the trade window", () -> world.getCurrent() instanceof StorageWindow);
		onGame(() -> {
			StorageWindow trade = (StorageWindow) world.getCurrent();
			// Moves an item and 40 gold from Anna into the offer by hand, so that closing the
			// window has something to give back.
			trade.leftItems[0] = Player.getInstance().inventory[1];
			Player.getInstance().inventory[1] = null;
			Player.getInstance().strength -= 40;
			trade.leftMoney = 40;
			trade.goBack(); // closing sends 83
			return null;
		});
		// Bob is told the trade was cancelled through a type-3 message.
		assertTrue(bob.await(3).str().contains("hủy giao dịch"));
		// Both the 40 gold and the slot-1 item must come back to Anna.
		waitFor("the gold back", () -> Player.getInstance().strength == gold && Player.getInstance().inventory[1] != null);
	}

	@Test
	public void job5cTradeClosedByThePartnerTakesTheAmountDialogAlong() throws Exception {
		choose(playerMenu(), 55);
		bob.await(116);
		bob.send(85);
		waitFor("the trade window", () -> world.getCurrent() instanceof StorageWindow);
		StorageWindow trade = onGame(() -> (StorageWindow) world.getCurrent());
		// Selects the tab at index getTabCount(), whose 1002 button opens the gold amount dialog.
		onGame(() -> { trade.selectTab(trade.getTabCount()); return null; });
		GameDriver.press(trade, 1002); // "Vàng": the amount dialog over the window
		waitFor("the amount dialog", () -> world.getCurrent() instanceof BuyAmountPanel);
		bob.send(83); // Bob closes his window
		// Both the window and the amount dialog opened over it must leave the stack when Bob
		// closes his side.
		waitFor("neither the window nor its dialog left", () -> world.screenStack.stream().noneMatch(x -> x instanceof StorageWindow || x instanceof BuyAmountPanel));
	}

	@Test
	public void job6aGuildFoundedFormCloses() throws Exception {
		GameDriver.tapNpc(world, 2);
		// Row 6 of the chief's menu (NPC kind 2) opens the guild founding form.
		GameDriver.chooseRow(world, 6); // the chief's "Lập bang hội": the founding form (8 / 46)
		waitFor("the founding form", () -> world.getCurrent() instanceof LoginPanel);
		LoginPanel form = onGame(() -> (LoginPanel) world.getCurrent());
		GameDriver.field(form, "nameInput").setText("Hoa Son");
		// The second field, "HS", becomes the guild key; job6b checks it on Bob's label.
		GameDriver.field(form, "passwordInput").setText("HS");
		GameDriver.press(form, 100); // -106
		waitFor("Anna masters her guild", () -> Player.getInstance().activeMission != null && Player.getInstance().activeMission.priority == 5);
		waitFor("the message", () -> world.getCurrent() instanceof MessageDialog);
		// 10002 is the notice's OK button; pressing it must also remove the form beneath it.
		GameDriver.press(onGame(() -> world.getCurrent()), 10002); // its OK
		waitFor("the founding form closed", () -> world.screenStack.stream().noneMatch(x -> x instanceof LoginPanel));
	}

	@Test
	public void job6bGuildInviteScreenAndDeposit() throws Exception {
		choose(playerMenu(), 61); // invite Bob (-105)
		invited("Hoa Son", 2987, 2988);
		// Bob accepts with -123 -101 and the inviter's name.
		bob.send(-123, -101, "Anna");
		waitFor("Bob in Anna's guild", () -> bobPlayer().activeMission != null && bobPlayer().activeMission.key.equals("HS"));
		hud(1069);
		// The guild screen may not be on top, so it is found anywhere in the stack.
		waitFor("the guild screen", () -> world.screenStack.stream().anyMatch(x -> x instanceof PlayerInfoScreen));
		PlayerInfoScreen guild = onGame(() -> (PlayerInfoScreen) world.screenStack.stream().filter(x -> x instanceof PlayerInfoScreen).findFirst().get());
		// Two entries: Anna and Bob.
		assertEquals(2, ((java.util.Vector<?>) get(guild, "entries")).size());
		int gold = Player.getInstance().strength;
		onGame(() -> {
			// Event 62 opens a DepositPanel; 50 is typed into it and its button 100 confirms.
			guild.handleEvent(62, null, null); // deposit panel
			Screen2 deposit = (Screen2) world.screenStack.stream().filter(x -> x instanceof com.game.menu.DepositPanel).findFirst().get();
			((com.ui.EventQueue) get(deposit, "amountInput")).setText("50");
			deposit.drawItem(new Hitbox2(100, 0, 0, 1, 1, null, deposit), 0, 0);
			return null;
		});
		waitFor("the deposit", () -> Player.getInstance().strength == gold - 50);
	}

	/**
	 * Runs after the deposit test because "job6bG" sorts before "job6bM"; it expects Bob to be in
	 * the guild already.
	 */
	@Test
	public void job6bMemberLeavingTellsTheMaster() throws Exception {
		onGame(() -> { world.clearAllScreens(); return null; });
		bob.send(-123, -96); // Bob's "Rời bang", confirmed
		waitFor("Anna told", () -> world.getCurrent() instanceof MessageDialog && "Bob đã rời bang.".equals(GameDriver.get(world.getCurrent(), "textKey")));
		waitFor("Bob's label gone", () -> bobPlayer().activeMission == null);
		// Bob is invited back, because job6c needs him in the guild to receive the guild line.
		choose(playerMenu(), 61); // Bob back in, for the guild line's test
		invited("Hoa Son", 2987, 2988);
		bob.send(-123, -101, "Anna");
		waitFor("Bob in Anna's guild", () -> bobPlayer().activeMission != null);
	}

	@Test
	public void job6cGuildLineReachesTheOtherMember() throws Exception {
		com.game.menu.GameScreen chat = chat("chào bang");
		// The page list and the tab list are indexed separately, so each index is looked up by its
		// label rather than by a fixed number.
		int page = java.util.Arrays.asList(com.game.bubble.Strings.defaultLabels).indexOf("Bang hội");
		onGame(() -> { chat.dial.model.level = page; return null; }); // the page drop-down's "Bang hội"
		GameDriver.press(chat, 5002); // "Gửi"
		// Bob receives the guild line as reply 22: sender first, then the text.
		TestClient.Reply line = bob.await(22); // relayCode4: the guild page's channel (4)
		assertEquals("Anna", line.str());
		assertEquals("chào bang", line.str());
		int tab = java.util.Arrays.asList(com.game.bubble.Strings.dialogTitle).indexOf("Bang hội");
		waitFor("the line in the guild tab", () -> chat.chooser.data.level == tab
				&& ((java.util.Vector<?>) get(((Object[]) get(chat, "cells"))[tab], "rowLines")).contains("Anna: chào bang"));
		onGame(() -> { world.clearAllScreens(); return null; });
		hud(1069);
		waitFor("the guild screen", () -> world.screenStack.stream().anyMatch(x -> x instanceof PlayerInfoScreen));
		PlayerInfoScreen screen = onGame(() -> (PlayerInfoScreen) world.screenStack.stream().filter(x -> x instanceof PlayerInfoScreen).findFirst().get());
		onGame(() -> {
			// The leave event only opens a prompt; the 2002 tap answers yes, which sends -96.
			screen.handleEvent(63, null, null); // leave: a prompt, whose yes (2002) sends -96
			screen.drawItem(new Hitbox2(2002, 0, 0, 1, 1, null, screen), 0, 0);
			return null;
		});
		waitFor("Anna out of the guild", () -> Player.getInstance().activeMission == null);
	}

	@Test
	public void job7DuelFoughtToItsEndAndChallenge() throws Exception {
		Player anna = Player.getInstance();
		short x = onGame(() -> anna.posX), y = onGame(() -> anna.posY);
		// Bob reports Anna's own coordinates as his position (123) before the duel request.
		bob.send(123, x, y);
		choose(playerMenu(), 52);
		invited("tỷ thí", 2989, 2990);
		bob.send(-90, "Anna");
		// During the duel, lastMapId holds the partner's id, here Bob's, and the target is Bob.
		waitFor("the duel pair", () -> anna.lastMapId == bob.id && world.target == bobPlayer());
		onGame(() -> { world.clearAllScreens(); return null; });
		GameDriver.tapButton(world, 1020); // "Đánh" on Bob (20)
		waitFor("Bob hit", () -> bobPlayer().hp < 100);
		// At most 20 hits from Bob, 1.1 seconds apart, stopping early once lastMapId drops to -1;
		// each hit sends a short 0 and Anna's priority value as a long.
		for (int k = 0; k < 20 && onGame(() -> anna.lastMapId) != -1; ++k) {
			bob.send(20, (short) 0, (long) anna.priority); // Bob hits back
			Thread.sleep(1100);
		}
		// After the duel, idleTicks is 2 on Bob and 3 on Anna.
		waitFor("the duel won by Bob (handlePairState 2)", () -> anna.lastMapId == -1 && bobPlayer().idleTicks == 2 && anna.idleTicks == 3);
		// Anna keeps positive hp, and no MainMenu is pushed onto the stack.
		assertTrue("the loser stands, with no revive dialog", onGame(() -> anna.hp > 0 && world.screenStack.stream().noneMatch(s -> s instanceof com.game.menu.MainMenu)));
		bob.send(123, x, y);
		choose(playerMenu(), 58);
		invited("thách đấu", 2985, 2986);
		bob.send(-123, -100, "Anna");
		waitFor("the challenge", () -> Player.getInstance().lastMapId == bob.id && world.target == bobPlayer());
		// Bob reports a far-off position (900, 700), and that ends the challenge.
		bob.send(123, (short) 900, (short) 700);
		waitFor("the challenge over", () -> Player.getInstance().lastMapId == -1);
	}

	@Test
	public void job8RecordsListAndRowMenu() throws Exception {
		TradeWindow records = onGame(() -> {
			world.clearAllScreens();
			// Event 1036 opens the records screen, a TradeWindow whose entries are the rows.
			world.handleEvent(1036, null, null);
			return (TradeWindow) world.getCurrent();
		});
		waitFor("the records rows", () -> records.entries.length == 2);
		assertTrue(java.util.Arrays.stream(records.entries).anyMatch(e -> e.title.equals("Bob")));
		onGame(() -> {
			// The search cannot run past the end: the anyMatch above proved that a Bob row exists.
			int k = 0;
			while (!records.entries[k].title.equals("Bob")) ++k;
			// Event 2003 with the row index opens that player's profile.
			records.handleEvent(2003, new MessageData(k), null); // the row's profile
			return null;
		});
		waitFor("Bob's profile from the records", () -> world.getCurrent() instanceof MenuScreen);
	}

	/** The chat screen (HUD "Chat", 1032), its input line filled with text. */
	private static com.game.menu.GameScreen chat(String text) throws Exception {
		// Clearing the stack first lets hud wait for the idle scene, so the chat opened by 1032
		// ends up on top.
		onGame(() -> { world.clearAllScreens(); return null; });
		hud(1032);
		return onGame(() -> {
			com.game.menu.GameScreen chat = (com.game.menu.GameScreen) world.getCurrent();
			chat.input5.setText(text);
			return chat;
		});
	}

	@Test
	public void job9ChatWorldPageReachesAllAndShowsInItsTab() throws Exception {
		com.game.menu.GameScreen chat = chat("chào cả thế giới");
		onGame(() -> { chat.dial.model.level = 3; return null; }); // the page drop-down's "Thế giới"
		GameDriver.press(chat, 5002); // "Gửi": 24
		// Bob receives the world line as reply 21: sender, then text.
		TestClient.Reply line = bob.await(21);
		assertEquals("Anna", line.str());
		assertEquals("chào cả thế giới", line.str());
		// the screen shows the world tab, whose log holds the line
		waitFor("the line in the world tab", () -> chat.chooser.data.level == 4
				&& ((java.util.Vector<?>) get(((Object[]) get(chat, "cells"))[4], "rowLines")).contains("Anna: chào cả thế giới"));
	}

	@Test
	public void job9bChatEmoticonDrawnAsItsImage() throws Exception {
		// Colour at hue 16/32 with saturation 0.7 and brightness 0.95, compared by huePixels
		// within 6 per channel.
		int hue = java.awt.Color.HSBtoRGB(16 / 32f, 0.7f, 0.95f); // emoticon 17's placeholder colour (Records)
		com.game.menu.GameScreen chat = chat("");
		onGame(() -> {
			chat.dial.model.level = 0;
			chat.drawItem(new Hitbox2(5003, 0, 0, 1, 1, null, chat), 0, 0); // "Biểu cảm": the picker
			com.game.screens.IconPickerScreen picker = (com.game.screens.IconPickerScreen) chat.focusedItem;
			((ScrollView) get(picker, "sv")).selectedIndex = 16;
			picker.drawItem(new Hitbox2(-1002, 0, 0, 1, 1, null, picker), 0, 0);
			// Four updates let the picker insert its tag into the input line and close.
			for (int k = 0; k < 4; ++k) picker.update(); // it puts its tag in the line and closes
			return null;
		});
		// No pixel of that colour shows before sending, so any found later must come from the
		// drawn line.
		assertEquals(0, (int) onGame(() -> huePixels(hue)));
		GameDriver.press(chat, 5002); // page "Bản đồ": 21, everyone on the map gets 61
		TestClient.Reply line = bob.await(61);
		assertEquals("Anna", line.str());
		// The map line carries the tag text of entry 16 unchanged.
		assertEquals(com.game.bubble.MarkupTag.tags[16].text, line.str());
		waitFor("the emoticon drawn in the chat log", () -> huePixels(hue) > 0);
	}

	@Test
	public void job9cChatShowsItsNewestLineAfterTwentyLines() throws Exception {
		com.game.menu.GameScreen chat = chat("");
		onGame(() -> { pick(chat, 5005, 0); return null; }); // the tab "Tất cả"
		// Twenty lines from Bob on the map page, each reaching Anna as 61.
		for (int k = 1; k <= 20; ++k) bob.send(21, "dong so " + k); // the map's page: 61 to Anna
		Object all = ((Object[]) get(chat, "cells"))[0];
		waitFor("the newest line scrolled into the log", () -> {
			java.util.Vector<?> lines = get(all, "rowLines");
			ScrollView scroll = get(all, "scroll");
			// Passes only when the newest line is last in the log and the scroll has reached its
			// bottom: offset plus view height covers lines.size() times itemSize.
			return "Bob: dong so 20".equals(lines.lastElement()) && scroll.offset + scroll.height >= lines.size() * scroll.itemSize;
		});
	}

	/** Draws a frame and counts its pixels of that colour (within 6 a channel). */
	private static int huePixels(int rgb) {
		// Renders a frame first, so the back buffer holds the current screens before it is read.
		com.badlogic.gdx.Gdx.app.getApplicationListener().render();
		int w = com.badlogic.gdx.Gdx.graphics.getBackBufferWidth(), h = com.badlogic.gdx.Gdx.graphics.getBackBufferHeight();
		byte[] px = com.badlogic.gdx.utils.ScreenUtils.getFrameBufferPixels(0, 0, w, h, false);
		int n = 0;
		// Steps through the RGBA bytes four at a time, comparing red, green and blue and ignoring
		// alpha; the whole back buffer is counted, not one screen.
		for (int k = 0; k < px.length; k += 4) {
			if (Math.abs((px[k] & 0xFF) - (rgb >> 16 & 0xFF)) <= 6 && Math.abs((px[k + 1] & 0xFF) - (rgb >> 8 & 0xFF)) <= 6 && Math.abs((px[k + 2] & 0xFF) - (rgb & 0xFF)) <= 6) ++n;
		}
		return n;
	}

	/** The mailbox (HUD "Thư", 1033) on the bare scene. */
	private static MailboxScreen mailbox() throws Exception {
		// The scene is cleared and idle before HUD 1033, so the mailbox is the top screen.
		onGame(() -> { world.clearAllScreens(); return null; });
		hud(1033);
		return onGame(() -> (MailboxScreen) world.getCurrent());
	}

	/** The template (-1 none) that the newest letter of Bob's mail list (43) carries, once it is Anna's with this subject. */
	private static short letterToBob(String subject) throws Exception {
		// Loops over Bob's mail lists until a matching letter appears, and blocks while none
		// arrives.
		while (true) {
			TestClient.Reply r = bob.await(43);
			// A list whose first short is 0 is skipped.
			if (r.s() == 0) continue;
			r.s();
			r.b();
			// The non-short-circuit | always reads both the sender and the subject, so the later
			// fields are read from the right place.
			if (!r.str().equals("Anna") | !r.str().equals(subject)) continue;
			r.str();
			// Seven ints are skipped before the short that holds the template, or -1 when there is
			// no item.
			for (int k = 0; k < 7; ++k) r.i(); // gold, three values, the long, the end
			return r.s();
		}
	}

	@Test
	public void mailLetterCarriesAnItemPickedOnTheBagTab() throws Exception {
		MailboxScreen box = mailbox();
		int vitality = onGame(() -> Player.getInstance().vitality);
		// The first non-empty bag slot is the item attached to the letter.
		int slot = onGame(() -> { int k = 0; while (Player.getInstance().inventory[k] == null) ++k; return k; });
		int template = onGame(() -> (int) Player.getInstance().inventory[slot].templateId);
		GameDriver.tapBox(box, 1003, 0); // "Viết thư"
		onGame(() -> { box.recipientField.setText("Bob"); box.subjectField.setText("qua"); return null; });
		String[] tabs = ((MessageData) get(box, "tabModel")).labels;
		// The bag tab is found by its label in the tab model.
		GameDriver.tapBox(box, -9997, java.util.Arrays.asList(tabs).indexOf(com.game.bubble.Strings.inventoryTitle)); // the bag's tab
		GameDriver.tapBox(box, 5001, slot);
		// Tooltip button 123 places the item in the letter.
		onGame(() -> { ItemTooltip tip = (ItemTooltip) box.focusedItem; tip.drawItem(new Hitbox2(123, 0, 0, 1, 1, null, tip), 0, 0); return null; }); // "Đặt vào"
		// The last tab is the letter form, which now holds the attachment.
		GameDriver.tapBox(box, -9997, box.getTabCount() - 1); // the form, its slot filled
		assertEquals(template, (int) onGame(() -> (int) box.attachment.templateId));
		GameDriver.press(box, 1); // "Gửi": 87
		assertEquals(template, letterToBob("qua"));
		// The letter costs 1000 vitality, and the attached item leaves its bag slot.
		waitFor("the letter's cost paid", () -> Player.getInstance().vitality == vitality - 1000 && Player.getInstance().inventory[slot] == null);
	}

	@Test
	public void mailReplyReachesTheSender() throws Exception {
		// Bob sends a letter with subject, recipient, body, 0 as a long and -1 as the template,
		// meaning no item.
		bob.send(87, "loi chao", "Anna", "xin chao", 0L, (short) -1);
		// Letters arrive in world.foes; name holds the sender and desc the subject.
		waitFor("Bob's letter", () -> world.foes.stream().anyMatch(m -> ((com.game.bubble.SaveRecord) m).name.equals("Bob")));
		MailboxScreen box = mailbox();
		int row = onGame(() -> { int k = 0; while (!((com.game.bubble.SaveRecord) world.foes.get(k)).name.equals("Bob")) ++k; return k; });
		GameDriver.tapBox(box, 1005, row); // the letter opens
		// Button 1000 in the opened letter starts a reply that fills in recipient and subject.
		onGame(() -> { box.focusedItem.drawItem(new Hitbox2(1000, 0, 0, 1, 1, null, box), 0, 0); return null; }); // "Trả lời"
		GameDriver.press(box, 1); // "Gửi"
		// The reply's subject is the original with "Re: " put in front.
		letterToBob("Re: loi chao");
		// a reply to a reply keeps the subject as it is
		bob.send(87, "Re: hen gap", "Anna", "ok", 0L, (short) -1);
		waitFor("Bob's answer", () -> world.foes.stream().anyMatch(m -> ((com.game.bubble.SaveRecord) m).desc.equals("Re: hen gap")));
		MailboxScreen again = mailbox();
		int answer = onGame(() -> { int k = 0; while (!((com.game.bubble.SaveRecord) world.foes.get(k)).desc.equals("Re: hen gap")) ++k; return k; });
		GameDriver.tapBox(again, 1005, answer);
		onGame(() -> { again.focusedItem.drawItem(new Hitbox2(1000, 0, 0, 1, 1, null, again), 0, 0); return null; });
		GameDriver.press(again, 1);
		letterToBob("Re: hen gap");
	}
}
