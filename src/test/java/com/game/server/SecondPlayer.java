package com.game.server;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Test helper: another player for CharacterJobsTest, a small client speaking the wire format to the
 * stand-in server (the game is one singleton per JVM). It enters the world with a new character,
 * sends requests and waits for the server's packets.
 */
public final class SecondPlayer {
	private final Socket socket;
	private final OutputStream out;
	private final LinkedBlockingQueue<Wire.Frame> frames = new LinkedBlockingQueue<>();

	private SecondPlayer(int port) throws IOException {
		socket = new Socket(InetAddress.getLoopbackAddress(), port);
		out = socket.getOutputStream();
		DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
		Thread reader = new Thread(() -> {
			try {
				while (true) frames.add(Wire.read(in));
			} catch (IOException e) {
			}
		}, "second player");
		reader.setDaemon(true);
		reader.start();
	}

	/** Registers, logs in, creates the character and enters the world. */
	public static SecondPlayer enter(int port, String account, String character) throws Exception {
		SecondPlayer c = new SecondPlayer(port);
		c.send(-123, new Wire.Out().b(-128).str(account).str("pw1234").str("").str("abcdefg").b(2).i(0).i(0));
		c.await(3);
		c.send(-123, new Wire.Out().b(-127).str(account).str("pw1234").i(0).i(0));
		c.await(5);
		c.send(-124, new Wire.Out().b(-128).b(0).b(0).str(character));
		c.await(6);
		c.send(-123, new Wire.Out().b(-123));
		c.await(7);
		return c;
	}

	/** A request with a string field (e.g. 41 name: ask for friendship). */
	public void send(int type, String text) throws IOException {
		send(type, new Wire.Out().str(text));
	}

	private void send(int type, Wire.Out payload) throws IOException {
		byte[] p = payload.bytes();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		buf.write(type);
		buf.write(p.length >> 8);
		buf.write(p.length);
		for (byte b : p) buf.write(b - Wire.SHIFT);
		out.write(buf.toByteArray());
		out.flush();
	}

	/** The first string of the next packet of this type (earlier ones are dropped); fails after 30 s. */
	public String await(int type) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			Wire.Frame f = frames.poll(100, TimeUnit.MILLISECONDS);
			if (f != null && f.type == (byte) type) {
				try {
					return new Wire.In(f.payload).str();
				} catch (IOException e) {
					return "";
				}
			}
		}
		throw new AssertionError("no packet " + type + " came");
	}

	/** Packet 48 (a friend's state): true when it says the friend is online. */
	public boolean awaitFriendOnline(String name) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end) {
			Wire.Frame f = frames.poll(100, TimeUnit.MILLISECONDS);
			if (f != null && f.type == 48) {
				Wire.In in = new Wire.In(f.payload);
				if (in.str().equalsIgnoreCase(name)) {
					in.b();
					return in.b() != 0;
				}
			}
		}
		throw new AssertionError("no 48 about " + name + " came");
	}

	public void close() throws IOException {
		socket.close();
	}
}
