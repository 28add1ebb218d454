package com.game.server;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: a second player speaking the client's wire format to the stand-in server (the game
 * is one singleton per JVM, so the other client is this). It registers, logs in, makes a
 * character and enters the world, then sends what the tests ask and keeps every packet it gets.
 * It also lets a test make the server open a screen on the game's side, as an NPC menu row does.
 */
public final class Peer implements AutoCloseable {
	private final Socket socket;
	private final OutputStream out;
	private final List<Wire.Frame> got = new ArrayList<>();

	public Peer(int port, String account, String character) throws Exception {
		socket = new Socket(InetAddress.getLoopbackAddress(), port);
		out = socket.getOutputStream();
		Thread reader = new Thread(() -> {
			try {
				DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
				while (true) {
					Wire.Frame f = Wire.read(in);
					synchronized (got) {
						got.add(f);
						got.notifyAll();
					}
				}
			} catch (IOException e) {
				// closed
			}
		}, "peer");
		reader.setDaemon(true);
		reader.start();
		send(-123, new Wire.Out().b(-128).str(account).str("pw1234"));
		send(-123, new Wire.Out().b(-127).str(account).str("pw1234"));
		send(-124, new Wire.Out().b(-128).b(1).b(0).str(character));
		send(-123, new Wire.Out().b(-123));
		last(7);
	}

	private void send(int type, Wire.Out o) throws IOException {
		Wire.write(out, type, o.bytes());
	}

	/** The payload of the latest packet of that type, waiting up to 20 s for one. */
	private Wire.In last(int type) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		synchronized (got) {
			while (true) {
				for (int k = got.size() - 1; k >= 0; --k) if (got.get(k).type == (byte) type) return new Wire.In(got.remove(k).payload);
				long left = end - System.currentTimeMillis();
				if (left <= 0) throw new AssertionError("no packet " + type);
				got.wait(left);
			}
		}
	}

	/** Sells a bag slot in the market (99), as TrainingPanel does; returns the vitality left (35). */
	public int sell(int slot, int feeLevel, int price) throws Exception {
		send(99, new Wire.Out().s(slot).b(feeLevel).i(price));
		return last(35).i();
	}

	/** The market's first page (101 -> 41): the sellers' names. */
	public List<String> sellers() throws Exception {
		send(101, new Wire.Out().b(0).b(0).s(0));
		Wire.In p = last(41);
		p.s();
		List<String> names = new ArrayList<>();
		for (int n = p.s(), k = 0; k < n; ++k) {
			p.l();
			names.add(p.str());
			p.i();
			p.i();
			skipItem(p);
		}
		return names;
	}

	private static void skipItem(Wire.In p) throws IOException {
		short template = p.s();
		p.b();
		p.l();
		if (template == 2) {
			p.b();
			p.b();
			p.str();
		} else {
			p.i();
		}
		p.s();
	}

	/** The latest gold (30) this client got. */
	public int gold() throws Exception {
		return last(30).i();
	}

	/** The server opens the screen of handlePacket's subtype on the game of that character (as an NPC menu row does). */
	public static void open(StandInServer server, String character, int subtype) throws IOException {
		StandInServer.Session s = server.findOnline(character).session;
		synchronized (server.accounts) {
			if (subtype == 125) server.market.queuedNotice(s, "Máy chủ sẽ bảo trì lúc 0 giờ.");
			else server.market.npcRow(s, subtype);
		}
	}

	/** That character reaches the level (Player.getLevel: the steps of Combat.LEVELS passed) through the experience kills would bring it (Combat.gain: 44). */
	public static void level(StandInServer server, String character, int level) throws IOException {
		StandInServer.Hero h = server.findOnline(character);
		long need = 0;
		for (int k = 0; k < level; ++k) need += Combat.LEVELS[k];
		synchronized (server.accounts) {
			server.combat.gain(h, Math.max(0, need - server.combat.fighter(h).exp));
		}
	}

	@Override
	public void close() throws IOException {
		socket.close();
	}
}
