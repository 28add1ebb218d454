package com.e.network;

import app.net.SocketConnection;
import com.app.login.LoginScreen;
import com.app.login.PacketHandler;
import com.app.login.StoryScene;
import com.app.login.TeamEditScreen;
import com.app.login.VersionScreen;
import com.game.bubble.GameUtil;
import com.game.menu.ReconnectScreen;
import com.ui.screen.ScreenManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

/**
 * The network session: one TCP connection to the game server. Outgoing packets are written in
 * Packet.encode's framing; a reader thread reads the server's packets in the same framing
 * ([type][length:uint16][payload], or [-128][type][length:int32][payload] for long ones, each
 * payload byte shifted by the key length - 1) and queues them; the game thread hands each to its
 * handler in dispatch (from update, once per frame, or flush).
 */
public final class Trig implements Runnable {
	private static Trig instance;
	private SocketConnection connection;
	private DataInputStream input;
	private DataOutputStream output;
	private volatile boolean started;
	private volatile boolean connected;
	private volatile boolean connecting;
	private volatile boolean ready;
	private Thread reader;
	private final Vector received = new Vector();
	/** A font record came since the last "all records sent"; the fonts are loaded once then. */
	private boolean fontsStored;
	/** The server closed the connection (not the client); the game thread shows ReconnectScreen. */
	private volatile boolean lost;
	/** Bytes received from the server since the connection opened. */
	public volatile int usedMemory;

	public static Trig getInstance() {
		if (instance == null) instance = new Trig();
		return instance;
	}

	public final boolean isStarted() {
		return started;
	}

	public final boolean isConnected() {
		return connected;
	}

	/** Connected, and the server has answered the client state sent on connect. */
	public final boolean isReady() {
		return connected && ready;
	}

	/**
	 * Opens "host:port" on a new thread, so the caller never waits for the connect timeout. Once
	 * open, the client state (GameData.createSaveState) is sent and the reader started.
	 */
	public final void connect(final String address) {
		synchronized (this) {
			if (connecting) return;
			connecting = true;
		}
		close();
		started = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					SocketConnection socket = new SocketConnection(address);
					output = socket.openOutputStream();
					input = socket.openInputStream();
					connection = socket;
					usedMemory = 0;
					connected = true;
					send(GameData.getInstance().createSaveState());
					startListening();
				} catch (Exception e) {
					new StringBuilder("connect: ").append(address);
					GameUtil.reportError();
					started = false;
				}
				connecting = false;
			}
		}).start();
	}

	/** Starts the reader loop, unless it is already running. */
	public final synchronized void startListening() {
		if (connected && (reader == null || !reader.isAlive())) {
			reader = new Thread(this);
			reader.start();
		}
	}

	public final void send(Packet packet) {
		try {
			byte[] data = packet.encode(GameData.getInstance().seedKey);
			synchronized (this) {
				output.write(data);
				output.flush();
			}
		} catch (Exception e) {
			GameUtil.reportException();
			close();
		}
	}

	/** The reader loop: one frame after another until the socket closes. */
	@Override
	public final void run() {
		final DataInputStream in = input;
		final int shift = GameData.getInstance().seedKey.length() - 1;
		try {
			while (connected && in == input) {
				byte type = in.readByte();
				int length;
				if (type == -128) {
					type = in.readByte();
					length = in.readInt();
				} else {
					length = in.readUnsignedShort();
				}
				byte[] payload = new byte[length];
				in.readFully(payload);
				for (int i = 0; i < length; ++i) {
					payload[i] = (byte) (payload[i] + shift);
				}
				usedMemory += length + 3;
				ready = true;
				synchronized (received) {
					received.addElement(new Packet(type, payload));
				}
			}
		} catch (Exception e) {
			GameUtil.logError();
		}
		if (in == input) {
			lost = true;
			close();
		}
	}

	/** Called once per frame on the game thread. */
	public final void update() {
		flush();
	}

	/** Hands every packet received so far to its handler, on the calling (game) thread. */
	public final void flush() {
		if (lost) connectionLost();
		while (true) {
			Packet packet;
			synchronized (received) {
				if (received.isEmpty()) return;
				packet = (Packet) received.elementAt(0);
				received.removeElementAt(0);
			}
			try {
				dispatch(packet);
			} catch (Exception e) {
				new StringBuilder("packet ").append(packet.type);
				GameUtil.handleError();
			}
			packet.close();
		}
	}

	/**
	 * The server went away: the game goes back to its start (VersionScreen, which connects again
	 * every 3 s and then opens the login scene) under ReconnectScreen (Retry connects at once, Exit
	 * ends the program).
	 */
	private void connectionLost() {
		lost = false;
		if (GameData.getInstance().getScreen() instanceof VersionScreen) return;
		GameUtil.resetGameState();
		ScreenManager start = GameData.getInstance().getScreen();
		ReconnectScreen notice = new ReconnectScreen();
		notice.showText(com.game.bubble.Strings.connectionLostText, start);
		start.pushScreen(notice);
	}

	/** Closes the connection and drops the packets not yet handled. */
	public final void clear() {
		close();
		synchronized (received) {
			received.removeAllElements();
		}
	}

	private void close() {
		connected = false;
		ready = false;
		started = false;
		input = null;
		output = null;
		if (connection != null) {
			connection.close();
			connection = null;
		}
	}

	/**
	 * The table of server packets: type byte -> handler (see the README's packet table).
	 */
	private void dispatch(Packet p) throws Exception {
		ScreenManager scene = GameData.getInstance().getScreen();
		PacketHandler world = PacketHandler.updateCurrent();
		switch (p.type) {
		// ---- start-up and login ----
		case 1: { // stored record: string name, byte[] data
			String name = p.readString();
			com.appsflyer.a_2.a(name, p.readByteArray());
			if (name.startsWith("font_")) fontsStored = true;
			// a new char sheet: the next refreshCharCache cuts the icons drawn on demand (GameData.messages: the frame groups of monsters and objects) from it
			if (name.startsWith("char_")) SpriteCache.reloadIcons = true;
			if (scene instanceof VersionScreen) ((VersionScreen) scene).resetMonitor();
			break;
		}
		case 2: // all records sent: the data table and any new fonts are read again, the loading bar fills, then the login scene opens
			GameData.getInstance().loadData();
			if (fontsStored) FontStyle.refresh();
			fontsStored = false;
			if (scene instanceof VersionScreen) ((VersionScreen) scene).requestReset();
			break;
		case 3: // message: string text, byte code (MessageDialog; replaces the wait spinner)
			scene.showConfirm(p.readString(), p.readByte());
			break;
		case 4: // login accepted: the account is saved
			if (scene instanceof LoginScreen) ((LoginScreen) scene).submitAccount();
			break;
		case 5: { // character slots
			TeamEditScreen slots = scene instanceof TeamEditScreen ? (TeamEditScreen) scene : new TeamEditScreen();
			slots.showDialog(p);
			if (slots != scene) GameData.getInstance().setScreen(slots);
			break;
		}
		case 6: // story: byte mode, string header, string script
			GameData.getInstance().setScreen(new StoryScene(p.readByte(), p.readString(), p.readString()));
			break;
		case 7: // enter map (the world scene)
			// from another scene (a returning player after login), or in the world without a map
			// change of its own (a gate starts it; the teleport charm's map does not), the world
			// opens with its loading panel, as StoryScene opens it: loadMap ends by filling that panel
			if (scene != world || world.activeScene == null) world.startLoading();
			world.loadState(p);
			break;
		// ---- world ----
		case 8: world.handlePacket(p); break;
		case 10: PacketHandler.setCombatFlags(p); break;
		case 11: PacketHandler.setDefenseFlags(p); break;
		case 12: PacketHandler.setSpecialFlags(p); break;
		case 13: PacketHandler.setMovementFlags(p); break;
		case 14: PacketHandler.setRangeFlags(p); break;
		case 15: PacketHandler.setBonusFlags(p); break;
		case 16: PacketHandler.resetSlotState(p); break;
		case 17: PacketHandler.removeFriendEntry(p); break;
		case 18: PacketHandler.forwardToScreen(p); break;
		case 19: PacketHandler.readPositionInto(p, null); break;
		case 20: PacketHandler.relayCode2(p); break;
		case 21: PacketHandler.relayCode3(p); break;
		case 22: PacketHandler.relayCode4(p); break;
		case 23: PacketHandler.relayCode5(p); break;
		case 24: PacketHandler.relayCode7(p); break;
		case 25: PacketHandler.relayStrings(p); break;
		case 26: PacketHandler.clearSlots(p); break;
		case 27: PacketHandler.triggerEntry(p); break;
		case 28: PacketHandler.stopEntry(p); break;
		case 29: PacketHandler.onHpUpdate(p, null); break;
		case 30: PacketHandler.onGoldUpdate(p); break;
		case 31: PacketHandler.onInventoryItems(p); break;
		case 32: PacketHandler.onMpUpdate(p, null); break;
		case 33: PacketHandler.onItemsReceived(p); break;
		case 34: PacketHandler.onMpChange(p, null); break;
		case 35: PacketHandler.onItemSold(p); break;
		case 36: PacketHandler.onItemSplit(p); break;
		case 37: PacketHandler.onItemStored(p); break;
		case 38: PacketHandler.onItemRetrieved(p); break;
		case 39: PacketHandler.onItemUpdate(p); break;
		case 40: PacketHandler.onInventoryList(p); break;
		case 41: world.onMarketListings(p); break;
		case 42: world.onMyListings(p); break;
		case 43: world.onMailList(p); break;
		case 44: world.onExperience(p); break;
		case 45: world.onTradeComplete(p); break;
		case 46: world.onTradeConfirm(p); break;
		case 47: world.handleSortAdd(p); break;
		case 48: world.updateFriendRecord(p); break;
		case 49: world.readWorldState(p); break;
		case 50: world.readWorldHeader(p); break;
		case 51: world.applyCharacterAction(p); break;
		case 52: world.applyCharacterMove(p); break;
		case 53: world.readEntry(p); break;
		case 54: world.applyServerUpdate(p); break;
		case 55: world.applyPlayerReadyFlag(p); break;
		case 56: world.handlePairState(p); break;
		case 57: world.handleSlotsUpdate(p); break;
		case 58: world.handleJoinRequest(p); break;
		case 59: world.handleNewPlayer(p); break;
		case 60: world.handlePlayerStats(p); break;
		case 61: world.handlePlayerTitle(p); break;
		case 62: world.handlePlayerReset(p); break;
		case 63: world.handleRoomChange(p); break;
		case 64: world.handleMessageEvent(p); break;
		case 65: world.handleSlotStatus(p); break;
		case 66: world.handleAddEntity(p); break;
		case 67: world.handleRemoveEntity(p); break;
		case 68: world.handleEntityUpdate(p); break;
		case 69: world.handleEntityPosition(p); break;
		case 70: world.handleEntityName(p); break;
		case 71: world.handleItemChange(p); break;
		case 72: world.handleCounterUpdate(p); break;
		case 73: world.handleDataTable(p); break;
		case 74: world.handleEntityValue(p); break;
		case 75: world.handleValueChange(p); break;
		case 76: world.handleAddAction(p); break;
		case 77: world.handleEntityReset(p); break;
		case 78: world.handleEntityLink(p); break;
		case 79: world.handleEntityCopy(p); break;
		case 80: world.handleHealthChange(p); break;
		case 81: world.handleDialogOpen(p); break;
		case 82: world.handlePromptOpen(p); break;
		case 83: world.handleMenuOpen(p); break;
		case 84: world.handleEquipItem(p); break;
		case 85: world.handleUnequipItem(p); break;
		case 86: world.handleEntityEquip(p); break;
		case 87: world.handleSkillSet(p); break;
		case 88: world.handleEntityState(p); break;
		case 89: world.showText(p); break;
		case 90: world.removeItem(p); break;
		case 91: world.resetPosition(p); break;
		case 92: world.readEffects(p); break;
		case 93: world.readInventory(p); break;
		case 94: world.readLabel(p); break;
		case 95: world.linkPair(p); break;
		case 96: world.linkUnits(p); break;
		case 97: world.readSlots(p); break;
		case 98: world.readCounters(p); break;
		case 99: world.handleInput(p); break;
		case 100: world.onItemAdded(p); break;
		case 101: world.onItemRemoved(p); break;
		case 102: world.onItemRestored(p); break;
		case 103: world.onSlotRestored(p); break;
		case 104: world.onInventoryReset(p); break;
		case 105: world.onItemSlotSet(p); break;
		case 106: world.onDropSpawned(p); break;
		case 107: world.onDropMoved(p); break;
		case 108: world.removeFloatingItem(p); break;
		case 109: world.applyItemUpdate(p); break;
		case 110: world.applyMoveUpdate(p); break;
		case 111: world.applyTradeUpdate(p); break;
		case 112: world.applyMultiItemUpdate(p); break;
		case 113: world.applySwapUpdate(p); break;
		case 114: world.applyRemoveUpdate(p); break;
		case 115: com.game.bubble.Player.getInstance().readWorldState(p); break; // the player's own state
		case 116: world.handleInvitation(p); break; // another player's request: string name, string text, short yes code, short no code
		case 125: world.title = p.readString(); break; // a notice the world scene shows when idle (MessageScreen2)
		case 126: if (world.getCurrent() instanceof com.game.menu.SpinPanel) ((com.game.menu.SpinPanel) world.getCurrent()).readResult(p); break; // SpinPanel's answer to -10 / -11
		default:
			new StringBuilder("unknown packet ").append(p.type);
			GameUtil.logWarning();
			break;
		}
	}
}
