/*
 * Stand-in for the game's server (not part of the client; the real server is not in the project).
 * It listens on localhost (port 6868, the client's default GameData.port), reads the client's
 * framing and answers each request with the packet the client's handler reads, built from the
 * request and a small world state kept in memory. The table of packet types is in the README.
 *
 * Start (from the project root, which holds assets/tahoma.ttf; -Dstandin.font=<file> names another):
 *   java -cp <classes> com.game.server.StandInServer [port]   (or -Dstandin.port=<port>)
 * Tests: StandInServer server = StandInServer.start(port); ... server.stop(); the server list
 * carries the port as a short (GameData.readCells), so pick a port up to 32767.
 */
package com.game.server;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class StandInServer implements Runnable {
	public static final int DEFAULT_PORT = 6868;
	/**
	 * The type of the own-character packet that Player.readWorldState reads. Trig.dispatch has no
	 * type for it yet (proposed to the core: 115 -> Player.getInstance().readWorldState(p)).
	 */
	static final int OWN_STATE = 115;
	static final String SERVER_NAME = "Thử";
	/** The SpinPanel result (Trig.dispatch: SpinPanel.readResult): turns, buff index, count, stage, segment. */
	static final int SPIN_RESULT = 126;

	/** An account: credentials and up to four characters. */
	static final class Account {
		final String name;
		String password;
		final List<Hero> heroes = new ArrayList<>();

		Account(String name, String password) {
			this.name = name;
			this.password = password;
		}
	}

	/** A character: the slot fields TeamEditScreen shows, map position, bag, gold, mail, friends, party. */
	static final class Hero {
		static final int BAG_SIZE = 27; // three rows of the bag grid
		final int id;
		final String name;
		final byte gender;
		final byte icon;
		byte heroClass;
		/** as the client counts it (Player.getLevel: level-table steps paid by experience): a new character, with none, is at 0 */
		short level = 0;
		short mapId;
		short x = 200;
		short y = 200;
		int gold = 1000;
		/** What this character staked on the leaderboard (Market.stake), and the points its claim pays back. */
		int staked, refund;
		/** Bag slot -> {item template, quantity}. */
		final Map<Integer, int[]> bag = new TreeMap<>();
		final List<Mail> mail = new ArrayList<>();
		final List<String> friends = new ArrayList<>();
		/** Names that asked this character for friendship and wait for an answer. */
		final List<String> friendRequests = new ArrayList<>();
		/** The party this character is in (shared list), or null. */
		List<Hero> party;
		/** The connection playing this character, or null when offline. */
		Session session;
		/** Its quests and the NPCs gone for it (Npcs). */
		final Npcs.State npc = new Npcs.State();
		/** Worn gear, reserve bag, quick slots, bag size, hp/mp, the second currency (Items). */
		final Items.State items = new Items.State();

		Hero(int id, String name, byte gender, byte icon) {
			this.id = id;
			this.name = name;
			this.gender = gender;
			this.icon = icon;
			bag.put(0, new int[] { 0, 5 });
			bag.put(1, new int[] { 1, 5 });
			bag.put(2, new int[] { 2, 1 });
			Items.fill(this);
		}

		/** A free bag slot, or -1. */
		int freeSlot() {
			for (int k = 0; k < items.bagSize; ++k) if (!bag.containsKey(k)) return k;
			return -1;
		}
	}

	/** A letter: SaveRecord's fields (id, read, sender, subject, body, gold, end, item). */
	static final class Mail {
		/** How long a letter is kept. */
		static final int KEPT_SECONDS = 7 * 24 * 3600;
		final int id;
		/** When it goes, in seconds since 1970 (SaveRecord.level, which MailboxScreen counts down as "Còn lại"). */
		final int end = (int) (System.currentTimeMillis() / 1000) + KEPT_SECONDS;
		boolean read;
		final String from;
		final String subject;
		final String body;
		int gold;
		int[] item;

		Mail(int id, String from, String subject, String body, int gold, int[] item) {
			this.id = id;
			this.from = from;
			this.subject = subject;
			this.body = body;
			this.gold = gold;
			this.item = item;
		}
	}

	private final ServerSocket socket;
	private final Thread acceptor;
	private volatile boolean running = true;
	private final List<Session> sessions = new CopyOnWriteArrayList<>();
	final Map<String, Account> accounts = new LinkedHashMap<>();
	final Social social = new Social(this);
	private int nextHeroId = 1;
	private int nextMailId = 1;
	/** What a letter costs in the second currency (MessageComposeScreen's "Chi phí", which it checks against Player.vitality). */
	static final int MAIL_COST = 1000;
	final Combat combat = new Combat(this);
	final Market market = new Market(this);

	private StandInServer(int port) throws IOException {
		socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		acceptor = new Thread(this, "stand-in server");
		acceptor.setDaemon(true);
	}

	/** Starts a server on localhost at port (0 picks a free one); returns once it listens. */
	public static StandInServer start(int port) throws IOException {
		System.setProperty("java.awt.headless", "true");
		StandInServer server = new StandInServer(port);
		server.acceptor.start();
		Thread ticker = new Thread(server.combat, "stand-in combat");
		ticker.setDaemon(true);
		ticker.start();
		return server;
	}

	public int getPort() {
		return socket.getLocalPort();
	}

	public void stop() {
		running = false;
		try {
			socket.close();
		} catch (IOException e) {
		}
		for (Session s : sessions) s.close();
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("standin.port", DEFAULT_PORT);
		StandInServer server = start(port);
		Records.fonts(2); // the desktop density, drawn before the first client asks
		System.out.println("Stand-in game server on localhost:" + server.getPort());
		server.acceptor.join();
	}

	@Override
	public void run() {
		while (running) {
			try {
				Socket client = socket.accept();
				Session s = new Session(client);
				sessions.add(s);
				Thread t = new Thread(s, "stand-in session");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				if (running) e.printStackTrace();
			}
		}
	}

	/** Density scale as BaseScreen.updateScale picks it from the size and platform the client sent. */
	static int densityScale(int platform, int width, int height, int quality) {
		if (platform == 2) return 2;
		int scale = width >= 1280 && height >= 960 ? 4 : width >= 960 && height >= 720 ? 3 : width >= 640 && height >= 480 ? 2 : 1;
		if (scale == 3 && (quality == 0 || quality == 3)) return 2;
		if (scale == 4 && quality == 0) return 3;
		return scale;
	}

	/** The multiplier SpriteCache.loadImage cuts char sprites at: from the unlowered scale (saveVersion, quality -1 here) and the quality. */
	static int charScale(int platform, int width, int height, int quality) {
		int version = densityScale(platform, width, height, -1);
		return version == 2 ? (quality == 1 ? 2 : 1) : version == 3 ? (quality != 2 ? 2 : 3) : version == 4 ? (quality == 2 ? 4 : 3) : version;
	}

	/** One client connection. */
	final class Session implements Runnable {
		private final Socket client;
		private final OutputStream out;
		Account account;
		Hero hero;
		Market market() {
			return market;
		}

		/** GameData.platformId from SaveState: 0 Android, 1 iOS, 2 else. */
		int platform;

		Session(Socket client) throws IOException {
			this.client = client;
			this.out = new BufferedOutputStream(client.getOutputStream());
		}

		void close() {
			try {
				client.close();
			} catch (IOException e) {
			}
		}

		@Override
		public void run() {
			try {
				DataInputStream in = new DataInputStream(new BufferedInputStream(client.getInputStream()));
				while (running) {
					client.setSoTimeout(hero == null ? Character.idleMillis() : 0); // a session silent this long is dropped; in the world the client sends no keep-alive but while loading
					Wire.Frame f = Wire.read(in);
					handle(f.type, new Wire.In(f.payload));
				}
			} catch (EOFException | SocketException | java.net.SocketTimeoutException e) {
				// the client closed the connection, or it stayed silent too long
			} catch (IOException | RuntimeException e) {
				e.printStackTrace();
			} finally {
				sessions.remove(this);
				synchronized (accounts) {
					try {
						leaveWorld();
					} catch (IOException e) {
					}
				}
				close();
			}
		}

		void send(int type, Wire.Out payload) throws IOException {
			Wire.write(out, type, payload.bytes());
		}

		/** Dispatch type 3: a message dialog (code 0 = OK button, -123 = timed, -125 = yes/no). */
		void message(String text, int code) throws IOException {
			send(3, new Wire.Out().str(text).b(code));
		}

		private void handle(byte type, Wire.In p) throws IOException {
			if (type == -113) {
				saveState(p);
				return;
			}
			synchronized (accounts) {
				switch (type) {
				case -123: action(p.b(), p); break;
				case -124: // Sync: always -128, then create a character
					p.b();
					createHero(p.b(), p.b(), p.str());
					break;
				case -122: // Event(-127): delete a character
					if (p.b() == -127) deleteHero(p.b());
					break;
				default:
					if (hero != null && hero.session == this) world(type, p);
					break;
				}
			}
		}

		private void action(byte sub, Wire.In p) throws IOException {
			switch (sub) {
			case -128: register(p.str(), p.str()); break;
			case -127: login(p.str(), p.str()); break;
			case -125: changePassword(p.str(), p.str()); break; // CredentialsScreen: name, new password
			case -124: recoverPassword(p.str(), p.str(), p.str()); break; // com.game.menu.LoginScreen: name, phone, code
			case -126: leaveWorld(); account = null; break; // logout (GameData.dispose)
			case -123: // the story has ended: the new character enters the world, welcomed by a notice (125)
				if (hero == null) break;
				enterMap();
				market.queuedNotice(this, "Chào mừng " + hero.name + " đến với " + Records.MAPS[hero.mapId] + "! Hãy gặp " + Npcs.NAMES[0] + " để nhận nhiệm vụ đầu tiên.");
				break;
			case -121: // the login scene's help (LoginScreen 1009): how to start, as a message
				message("Đăng ký: chọn \"Đăng ký\", nhập tên và mật khẩu rồi xác nhận.\nĐăng nhập: nhập tên, mật khẩu rồi chọn \"Đăng nhập\"; lần đầu hãy tạo một nhân vật.", 0);
				break;
			case -115: message("Đã rời cửa hàng.", -123); break; // ItemListPage's "Thoát" (999): the message closes the page (showConfirm drops the type-1 screens)
			default: if (!Crafting.action(this, sub, p) && !market.action(this, sub, p) && !Character.action(this, sub, p) && hero != null && hero.session == this) social.action(this, sub, p); break;
			}
		}

		/** Requests from the world scene (PacketHandler and the screens it opens). */
		private void world(byte type, Wire.In p) throws IOException {
			switch (type) {
			case -111: // Reply(1) from SpriteCache.sendRequest: a map image (Maps.image); Reply(4) from loadMap: the map again
				if (p.b() == 1) {
					short id = p.s();
					send(1, new Wire.Out().str("tree_" + id).bytes(Maps.image(id)));
				} else {
					enterMap();
				}
				break;
			case 127: gate(); break; // PositionSync.sendInit, at a gate
			case 123: hero.x = p.s(); hero.y = p.s(); moved(); break;
			case 124: hero.y = p.s(); moved(); break;
			case 125: hero.x = p.s(); moved(); break;
			case 21: case 22: case 23: case 24: case 25: case 26: case 27: case 28: chat(type, p.str()); break;
			case 116: case 118: case 117: case 111: case 36: case 119: case 113: case 37: case 115: case 114: case 112: case 121: case 122: Items.request(StandInServer.this, this, type, p); break;
			case 106: case 107: case 104: case -35: case 105: case 108: case 109: case -34: case -20: case -39: case -40: Crafting.request(this, type, p); break;
			case 41: // empty: the party screen's "Lập tổ đội"; a name: a leader's yes to a join request, else a friend ask
				if (p.available() == 0) social.world(this, type, p);
				else { String name = p.str(); if (!social.joinAnswer(this, name, true)) friendAsk(name); }
				break;
			case 40: { String name = p.str(); if (!social.joinAnswer(this, name, false)) friendDecline(name); } break;
			case 79: friendRemove(p.str()); break;
			case 76: friendEntry(p.str()); break;
			case 87: sendMail(p.str(), p.str(), p.str(), p.i(), p.s()); break;
			case 88: for (int n = p.s(), k = 0; k < n; ++k) deleteMail(p.s()); mailList(); break;
			case 96: { // a letter was opened
				short id = p.s();
				for (Mail m : hero.mail) if (m.id == id) m.read = true;
				break;
			}
			case 95: takeMail(p.s()); break;
			case 61: combat.skill(this, hero, p.s(), p); break; // Combat: skills, drops, stats, gathering, revive
			case 59: combat.pickUp(this, hero, p.s()); break;
			case 13: combat.stats(this, hero, p.s()); break;
			case 8: combat.gather(this, hero, p.str()); break;
			case 7: combat.cancelGather(hero); break;
			case -8: combat.use(this, hero, p.s()); break;
			case 48: case 49: combat.revive(hero, type == 49); break;
			case 20: combat.pvp(this, hero, p.s(), p.i()); break;
			case -15: combat.mode(hero, p.b()); break;
			case 54: case 53: case 5: case 11: case 10: case 12: case 9: case -25: Npcs.request(StandInServer.this, this, type, p); break;
			default: if (!market.world(this, type, p) && !Character.world(StandInServer.this, this, type, p)) social.world(this, type, p); break;
			}
		}

		/**
		 * SaveState (-113): state, platform, width, height, login version, quality, min/max size,
		 * protocol, then the client's stored byte counts of font_, mapmini_, char_, client_, tree_.
		 * Answers with the records (type 1) and "all sent" (type 2). Fonts are sent only when the
		 * client's stored fonts differ in size from the ones for its density; the placeholder sheets
		 * "mapmini_0".."mapmini_3", "char_4" and "client_2" likewise.
		 */
		private void saveState(Wire.In p) throws IOException {
			p.b();
			int platform = this.platform = p.b();
			int width = p.s(), height = p.s();
			p.b();
			int quality = p.b();
			p.s(); p.s(); p.b();
			int fontBytes = p.i(), miniBytes = p.i(), charBytes = p.i(), clientBytes = p.i();
			int scale = densityScale(platform, width, height, quality);
			byte[][] fonts = Records.fonts(scale);
			send(1, new Wire.Out().str("arr_data_game").bytes(Records.dataGame(SERVER_NAME, getPort())));
			int total = 0;
			for (byte[] f : fonts) total += f.length;
			if (total != fontBytes) {
				for (int k = 0; k < fonts.length; ++k) send(1, new Wire.Out().str("font_" + k).bytes(fonts[k]));
			}
			// the placeholder mini map (4 sheets) and char sheet, likewise only when the stored sizes differ
			byte[][] sheets = new byte[Records.SHEETS.length][];
			int miniTotal = 0;
			for (int k = 0; k < sheets.length; ++k) {
				sheets[k] = Records.sheet(k, k == 4 ? charScale(platform, width, height, quality) : scale);
				if (k < 4) miniTotal += sheets[k].length;
			}
			for (int k = 0; k < sheets.length; ++k) {
				if (k < 4 ? miniTotal != miniBytes : sheets[k].length != charBytes) send(1, new Wire.Out().str(Records.SHEETS[k]).bytes(sheets[k]));
			}
			byte[] client = Records.clientSheet(scale);
			if (client.length != clientBytes) send(1, new Wire.Out().str("client_2").bytes(client));
			send(2, new Wire.Out());
		}

		/** Action(-128) from RegisterScreen: name, password, server, key, platform, min, max. */
		private void register(String name, String password) throws IOException {
			name = name.trim().toLowerCase();
			password = password.trim();
			Account known = accounts.get(name);
			if (name.length() == 0 || password.length() == 0) {
				message("Tên tài khoản và mật khẩu không được để trống.", 0);
			} else if (known != null && !known.password.equals(password)) {
				message("Tên tài khoản \"" + name + "\" đã có người dùng.", 0);
			} else {
				// the same name and password again (the client re-sends after 10 s) is no new account
				if (known == null) accounts.put(name, new Account(name, password));
				message("Đăng ký thành công. Hãy đăng nhập bằng tài khoản " + name + ".", 0);
			}
		}

		/** Action(-127): name, password, min, max. The client saves account names lower-cased, so names compare that way; passwords as typed. */
		private void login(String name, String password) throws IOException {
			Account a = accounts.get(name.trim().toLowerCase());
			if (a == null) {
				message("Tài khoản không tồn tại.", 0);
			} else if (!a.password.equals(password.trim())) {
				message("Sai mật khẩu.", 0);
			} else {
				leaveWorld();
				account = a;
				send(4, new Wire.Out());
				slots();
				// No client request picks a slot to play: an account's first character (when not
				// online elsewhere) goes into the world at once, as after the story.
				if (!a.heroes.isEmpty() && a.heroes.get(0).session == null) {
					hero = a.heroes.get(0);
					enterMap();
				}
			}
		}

		/**
		 * Action(-125) from CredentialsScreen, opened on the login scene where no account is logged
		 * in: an account name and the password it gets from now on (as typed, as login compares).
		 */
		private void changePassword(String name, String password) throws IOException {
			Account a = accounts.get(name.trim().toLowerCase());
			password = password.trim();
			if (a == null) {
				message("Tài khoản không tồn tại.", 0);
			} else if (password.length() == 0) {
				message("Mật khẩu mới không được để trống.", 0);
			} else {
				a.password = password;
				message("Đổi mật khẩu thành công. Hãy đăng nhập bằng mật khẩu mới.", 0);
			}
		}

		/**
		 * Action(-124) name, phone, code, min, max. Recovery is delivered by a text message to the
		 * phone, which is outside this program: the answer says what that message would hold.
		 */
		private void recoverPassword(String name, String phone, String code) throws IOException {
			Account a = accounts.get(name.trim().toLowerCase());
			if (name.trim().length() == 0 || phone.trim().length() == 0 || code.trim().length() == 0) {
				message("Hãy nhập đủ tài khoản, số điện thoại và mã xác nhận.", 0);
			} else if (a == null) {
				message("Tài khoản không tồn tại.", 0);
			} else {
				message("Tin nhắn gửi tới số " + phone.trim() + ": mật khẩu của tài khoản " + a.name + " là " + a.password + ".", 0);
			}
		}

		/** Type 5: count, then per character name, gender, icon (cards index), class (levels index), level. */
		private void slots() throws IOException {
			Wire.Out o = new Wire.Out().b(account.heroes.size());
			for (Hero h : account.heroes) o.str(h.name).b(h.gender).b(h.icon).b(h.heroClass).s(h.level);
			send(5, o);
		}

		/**
		 * Sync from TeamEditScreen: gender byte (0 "Nam" for class choice 2, else 1 "Nữ"; it also picks the icon
		 * row), icon 0..5 in that row, name. A new character is a beginner ("Tân thủ", class 0:
		 * Npcs' class row gives it a class). It starts with the story (type 6, mode 0;
		 * entries without "id@" show the player). The character's own state (OWN_STATE) comes first:
		 * StoryScene draws the player (Player.buildAnimationList) and runs the world scene's update
		 * under it, where a Player still at hp 0 counts as dead and opens the revive dialog.
		 */
		private void createHero(byte gender, byte icon, String name) throws IOException {
			if (account == null) return;
			name = name.trim();
			boolean taken = false;
			for (Account a : accounts.values()) for (Hero h : a.heroes) taken |= h.name.equalsIgnoreCase(name);
			if (account.heroes.size() >= 4) {
				message("Tài khoản đã đủ 4 nhân vật.", 0);
			} else if (name.length() == 0) {
				message("Tên nhân vật không được để trống.", 0);
			} else if (taken) {
				message("Tên nhân vật \"" + name + "\" đã có người dùng.", 0);
			} else {
				leaveWorld();
				hero = new Hero(nextHeroId++, name, gender, (byte) ((gender == 0 ? 0 : 6) + Math.max(0, Math.min(5, icon))));
				account.heroes.add(hero);
				slots();
				send(OWN_STATE, ownState());
				send(6, new Wire.Out().b(0).str(Records.MAPS[0])
						.str("Chào mừng " + name + " đến với " + Records.MAPS[0] + "!\nHãy bắt đầu hành trình của một " + Records.CLASSES[0] + "."));
			}
		}

		/** Event(-127) slot: delete that character, then the slots. */
		private void deleteHero(int slot) throws IOException {
			if (account == null) return;
			if (slot >= 0 && slot < account.heroes.size()) {
				Hero h = account.heroes.remove(slot);
				if (h == hero) leaveWorld();
			}
			slots();
		}

		/**
		 * Type 7 in PacketHandler.loadState's layout: version, map, x, y; drops; players;
		 * monsters; NPCs; then face style, time, offset, loading, paused. It is preceded by the
		 * map's record (1 "arr_map_<id>", which loadMap reads) and the character's own state
		 * (OWN_STATE), and followed by the rest of the world the character sees (worldInit); on
		 * entering the world its friends there see it online (48).
		 */
		void enterMap() throws IOException {
			boolean entering = hero.session != this;
			hero.session = this;
			send(1, new Wire.Out().str("arr_map_" + hero.mapId).bytes(Maps.record(hero.mapId)));
			send(OWN_STATE, ownState());
			Wire.Out o = new Wire.Out().s(1).s(hero.mapId).s(hero.x).s(hero.y);
			combat.drops(o, hero.mapId);
			o.b(0); // players: they follow as type 53
			combat.monsters(o, hero.mapId);
			Npcs.onMap(o, hero);
			o.b(combat.fighter(hero).mode).l(System.currentTimeMillis()).i(0).z(false).z(false);
			send(7, o);
			worldInit();
			for (String f : entering ? hero.friends : List.<String>of()) {
				Hero other = findOnline(f);
				if (other != null) other.session.send(48, new Wire.Out().str(hero.name).b(Social.FRIEND).z(true));
			}
		}

		/**
		 * 127 at a gate (the position came just before it, 123): the character goes through to the
		 * gate's other end, beside its box on the side towards the map's middle, and that map loads
		 * (7). Anywhere else the map loads again.
		 */
		private void gate() throws IOException {
			short[] to = Maps.through(hero.mapId, hero.x, hero.y);
			if (to != null) {
				hero.mapId = to[0];
				hero.x = (short) (to[1] < Maps.MAPS[to[0]][0] / 2 ? to[3] + 40 : to[1] - 40);
				hero.y = (short) ((to[2] + to[4]) / 2);
			}
			enterMap();
		}

		/**
		 * Player.readWorldState: id, name, gender, layer, sub-class, class, face, hair, skill
		 * points, speed x100, hp, max, mp, max, exp, strength (the gold letters carry), vitality
		 * (the bag's coins, Items.State: letters need 1000; market fees and stakes are paid from it), dexterity, wisdom, quest line, step, progress, weight,
		 * bag size, quick slots, worn, stored, bag items, effects, letters, friends, named
		 * entries, skills (selected, count, templates).
		 */
		private Wire.Out ownState() throws IOException {
			Wire.Out o = new Wire.Out().i(hero.id).str(hero.name).b(hero.gender).b(0).b(0).b(hero.heroClass).b(0).b(0).i(Character.sheet(hero).skillPoints).s(400);
			combat.stats(o, hero).i(hero.gold).i(hero.items.coins).i(hero.items.xu).i(hero.items.points);
			o.s(hero.npc.line).b(hero.npc.step).s(hero.npc.progress).i(0);
			Items.ownItems(o, hero);
			o.b(0);
			letters(o);
			o.s(hero.friends.size());
			for (String f : hero.friends) o.str(f).b(Social.FRIEND).z(findOnline(f) != null);
			o.s(0);
			return Character.skills(o, hero);
		}

		/** The character took a class (Npcs): its own state (115), and the others on the map see it (53). */
		void classTaken() throws IOException {
			send(OWN_STATE, ownState());
			for (Hero other : online()) if (other != hero && other.mapId == hero.mapId) other.session.send(53, entry(hero));
		}

		/** The others on the map (53 each, and this one to them), gold (30), bag (40), mail (43), party (93). */
		private void worldInit() throws IOException {
			for (Hero other : online()) {
				if (other != hero && other.mapId == hero.mapId) {
					send(53, entry(other));
					other.session.send(53, entry(hero));
				}
			}
			send(30, new Wire.Out().i(hero.gold));
			bag();
			mailList();
			if (hero.party != null) roster(hero.party);
		}

		/** The character leaves the world: out of its party, its friends see it offline. */
		void leaveWorld() throws IOException {
			if (hero == null) return;
			Hero h = hero;
			hero = null;
			if (h.session != this) return;
			h.session = null;
			social.cancelTrade(h);
			social.moved(h, true);
			if (h.party != null) {
				List<Hero> party = h.party;
				party.remove(h);
				h.party = null;
				if (party.size() == 1) party.get(0).party = null;
				roster(party);
			}
			for (String f : h.friends) {
				Hero other = findOnline(f);
				if (other != null) other.session.send(48, new Wire.Out().str(h.name).b(Social.FRIEND).z(false));
			}
		}

		/** readEntry: int id, then Player.readFullState. */
		private Wire.Out entry(Hero h) throws IOException {
			Wire.Out o = new Wire.Out().i(h.id);
			o.b(0).str(h.name).b(0).b(h.gender).b(h.heroClass).b(combat.fighter(h).mode).b(0).s(400); // state, name, layer, gender, class, face (the fight mode), hair, speed x100
			combat.stats(o, h).s(h.x).s(h.y).b(0); // hp, max, mp, max, exp, x, y, mood
			return Items.gear(o, h).b(0); // weapon, ride, accessory; no effects
		}

		/** A position from PositionSync: the others on the map see the character placed there (62). */
		private void moved() throws IOException {
			for (Hero other : online()) {
				if (other != hero && other.mapId == hero.mapId) other.session.send(62, new Wire.Out().i(hero.id).s(hero.x).s(hero.y));
			}
			social.moved(hero, false);
		}

		/**
		 * Chat, opcode 21..26 = chat page 0..5, 28 = page 6 (whisper "name: text"), 27 = page 7.
		 * Pages 0 (the map) and 1 (the map's zone) come back as 61 (the log, with a bubble; no client
		 * handler logs channel 1); pages 2..5 and 7 go to relayCode2..5 and relayCode7 (types 20..24):
		 * page 4 to the guild, 5 to the party (the guild screen opens its chat on page 4, the party screen on 5;
		 * both to the sender alone without one), the others to the world.
		 */
		private void chat(int type, String text) throws IOException {
			int page = type == 28 ? 6 : type == 27 ? 7 : type - 21;
			if (page != 6) {
				Social.Guild guild = social.guildOf(hero);
				for (Hero other : online()) {
					boolean reached = page == 0 ? other.mapId == hero.mapId // the map
							: page == 1 ? other.mapId == hero.mapId && Character.sheet(other).zone == Character.sheet(hero).zone // its zone
							: page == 5 ? (hero.party != null ? hero.party.contains(other) : other == hero) // the party
							: page == 4 ? (guild != null ? guild.ranks.containsKey(other.name) : other == hero) // the guild
							: true; // the world
					if (reached) other.session.send(page < 2 ? 61 : page == 7 ? 24 : 18 + page, new Wire.Out().str(hero.name).str(text));
				}
			} else {
				int colon = text.indexOf(": ");
				String to = (colon < 0 ? text : text.substring(0, colon)).replace("/", ""); // as the client reads it (lastSenderName)
				Hero other = findOnline(to);
				if (other == null) {
					message("Người chơi " + to + " không trực tuyến.", 0);
				} else {
					Wire.Out o = new Wire.Out().str(hero.name).str(colon < 0 ? "" : text.substring(colon + 2)).str(other.name);
					other.session.send(25, o);
					if (other != hero) send(25, o);
				}
			}
		}

		/** Item.readFrom: template, equipped, time, then type/upgrade/bonus (weapon) or quantity, slot. */
		Wire.Out item(Wire.Out o, int slot, int[] it) throws IOException {
			return Items.item(o, slot, it);
		}

		/** Type 40 (onInventoryList): limit, count, items. */
		void bag() throws IOException {
			Wire.Out o = new Wire.Out().i(hero.items.bagSize).s(hero.bag.size());
			for (Map.Entry<Integer, int[]> e : hero.bag.entrySet()) item(o, e.getKey(), e.getValue());
			send(40, o);
		}

		/**
		 * 41 name: ask for friendship (the other gets 58 and answers 41 or 40), or accept one asked
		 * of this character: both get the other in their lists (47).
		 */
		private void friendAsk(String name) throws IOException {
			Hero other = findOnline(name);
			if (other == null || other == hero) {
				message("Người chơi " + name + " không trực tuyến.", 0);
			} else if (hero.friends.contains(other.name)) {
				message(other.name + " đã là bạn của bạn.", 0);
			} else if (hero.friendRequests.remove(other.name)) {
				hero.friends.add(other.name);
				other.friends.add(hero.name);
				send(47, new Wire.Out().str(other.name).b(Social.FRIEND).z(true));
				other.session.send(47, new Wire.Out().str(hero.name).b(Social.FRIEND).z(true));
			} else if (!other.friendRequests.contains(hero.name)) {
				other.friendRequests.add(hero.name);
				other.session.send(58, new Wire.Out().str(hero.name));
			}
		}

		/** 40 name: decline a friend request. */
		private void friendDecline(String name) throws IOException {
			hero.friendRequests.remove(name);
			Hero other = findOnline(name);
			if (other != null) other.session.message(hero.name + " đã từ chối lời mời kết bạn.", 0);
		}

		/** 79 name: remove a friend, on both sides (17). */
		private void friendRemove(String name) throws IOException {
			hero.friends.remove(name);
			send(17, new Wire.Out().str(name));
			Hero other = findHero(name);
			if (other != null && other.friends.remove(hero.name) && other.session != null) other.session.send(17, new Wire.Out().str(hero.name));
		}

		/** 76 name: the friends screen's row "Cập nhật" asks for that entry as kept here: 48 (updateFriendRecord: a friend, online or not), or 17 when it is no friend. */
		private void friendEntry(String name) throws IOException {
			if (hero.friends.contains(name)) send(48, new Wire.Out().str(name).b(Social.FRIEND).z(findOnline(name) != null));
			else send(17, new Wire.Out().str(name));
		}

		/**
		 * Type 93 (readInventory): locked, count, per member class, gender, level, name. A party of one
		 * made on the party screen (41) is shown, as its solo button reads it; the last one left behind
		 * by the others has no party any more (count 0).
		 */
		void roster(List<Hero> party) throws IOException {
			boolean shown = party.size() > 1 || party.size() == 1 && party.get(0).party == party;
			Wire.Out o = new Wire.Out().z(social.locked(party)).b(shown ? party.size() : 0);
			if (shown) for (Hero h : party) o.b(h.heroClass).b(h.gender).s(h.level).str(h.name);
			byte[] payload = o.bytes();
			for (Hero h : party) if (h.session != null) Wire.write(h.session.out, 93, payload);
		}

		/** 87 subject, recipient, body, gold, bag slot (-1 none): a letter to a character, for the cost the form shows in the second currency. */
		private void sendMail(String subject, String to, String body, int gold, short slot) throws IOException {
			Hero other = findHero(to);
			if (other == null) {
				message("Không tìm thấy nhân vật " + to + ".", 0);
			} else if (gold < 0 || gold > hero.gold) {
				message("Không đủ vàng.", 0);
			} else if (hero.items.coins < MAIL_COST) {
				message("Không đủ ngọc để gửi thư.", 0);
			} else {
				int[] it = slot >= 0 ? hero.bag.remove((int) slot) : null;
				hero.gold -= gold;
				hero.items.coins -= MAIL_COST;
				send(13, new Wire.Out().i(hero.items.coins));
				other.mail.add(0, new Mail(nextMailId++, hero.name, subject, body, gold, it));
				send(30, new Wire.Out().i(hero.gold));
				if (it != null) send(26, new Wire.Out().b(1).s(slot));
				message("Đã gửi thư cho " + other.name + ".", -123);
				if (other.session != null) other.session.mailList();
			}
		}

		private void deleteMail(int id) {
			hero.mail.removeIf(m -> m.id == id);
		}

		/** 95 id: take a letter's gold and item into the bag. */
		private void takeMail(int id) throws IOException {
			for (Mail m : hero.mail) {
				if (m.id != id) continue;
				int slot = hero.freeSlot();
				if (m.item != null && slot < 0) {
					message("Túi đồ đã đầy.", 0);
					return;
				}
				if (m.item != null) hero.bag.put(slot, m.item);
				hero.gold += m.gold;
				m.gold = 0;
				m.item = null;
				send(30, new Wire.Out().i(hero.gold));
				bag();
				mailList();
				return;
			}
		}

		/** Type 43 (onMailList): the letters. */
		void mailList() throws IOException {
			send(43, letters(new Wire.Out()));
		}

		/** Count, then SaveRecord.read's fields per letter: id, read, sender, subject, body, gold, 3 x int, long, int end, item; letters past their end are gone. */
		private Wire.Out letters(Wire.Out o) throws IOException {
			hero.mail.removeIf(m -> m.end * 1000L < System.currentTimeMillis());
			o.s(hero.mail.size());
			for (Mail m : hero.mail) {
				o.s(m.id).z(m.read).str(m.from).str(m.subject).str(m.body).i(m.gold).i(0).i(0).i(0).l(0).i(m.end);
				if (m.item == null) o.s(-1);
				else item(o, 0, m.item);
			}
			return o;
		}
	}

	/** The characters in the world now. */
	List<Hero> online() {
		List<Hero> list = new ArrayList<>();
		for (Session s : sessions) if (s.hero != null && s.hero.session == s) list.add(s.hero);
		return list;
	}

	Hero findOnline(String name) {
		for (Hero h : online()) if (h.name.equalsIgnoreCase(name)) return h;
		return null;
	}

	Hero findHero(String name) {
		for (Account a : accounts.values()) for (Hero h : a.heroes) if (h.name.equalsIgnoreCase(name)) return h;
		return null;
	}
}
