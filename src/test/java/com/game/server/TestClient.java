package com.game.server;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Test helper: a second player for the world tests, a small client speaking the wire format
 * (Wire) to the stand-in server, since the game itself is one singleton per JVM. It registers,
 * logs in, makes a character and enters the world; then it sends requests and waits for replies.
 */
public final class TestClient {
	private final Socket socket;
	private final OutputStream out;
	private final LinkedBlockingQueue<Wire.Frame> frames = new LinkedBlockingQueue<>();
	public int id;

	private TestClient(int port) throws IOException {
		socket = new Socket(InetAddress.getLoopbackAddress(), port);
		out = socket.getOutputStream();
		DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
		Thread reader = new Thread(() -> {
			try {
				while (true) frames.add(Wire.read(in));
			} catch (IOException e) {
				// closed
			}
		}, "test client");
		reader.setDaemon(true);
		reader.start();
	}

	/** Registers account, logs in, creates character and enters the world on its map. */
	public static TestClient enter(int port, String account, String character) throws Exception {
		TestClient c = new TestClient(port);
		c.send(-123, -128, account, "pw1234", "", "abcdefg", 2, 0, 0);
		c.await(3);
		c.send(-123, -127, account, "pw1234", 0, 0);
		c.await(5);
		c.send(-124, -128, 0, 0, character);
		c.id = c.await(StandInServer.OWN_STATE).i();
		c.send(-123, -123);
		c.await(7);
		return c;
	}

	/** A request: type, then each field (Byte/Integer as byte, Short as short, String as string, Long as int). */
	public void send(int type, Object... fields) throws IOException {
		Wire.Out o = new Wire.Out();
		for (Object f : fields) {
			if (f instanceof String) o.str((String) f);
			else if (f instanceof Short) o.s((Short) f);
			else if (f instanceof Long) o.i(((Long) f).intValue());
			else if (f instanceof Boolean) o.z((Boolean) f);
			else o.b(((Number) f).intValue());
		}
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] payload = o.bytes();
		DataOutputStream d = new DataOutputStream(buf);
		d.writeByte(type);
		d.writeShort(payload.length);
		for (byte b : payload) d.writeByte(b - Wire.SHIFT);
		out.write(buf.toByteArray());
		out.flush();
	}

	/** The next packet of this type (others before it are dropped); fails after 20 s. */
	public Reply await(int type) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			Wire.Frame f = frames.poll(100, TimeUnit.MILLISECONDS);
			if (f != null && f.type == (byte) type) return new Reply(f.payload);
		}
		throw new AssertionError("no packet " + type + " came");
	}

	/** Packet 48 (a friend's state) about name: true when it says the friend is online. */
	public boolean awaitFriendOnline(String name) throws Exception {
		while (true) {
			Reply r = await(48);
			if (r.str().equalsIgnoreCase(name)) {
				r.b();
				return r.b() != 0;
			}
		}
	}

	public void close() throws IOException {
		socket.close();
	}

	/** A received payload. */
	public static final class Reply {
		private final Wire.In in;

		Reply(byte[] payload) {
			in = new Wire.In(payload);
		}

		public byte b() throws IOException { return in.b(); }
		public short s() throws IOException { return in.s(); }
		public int i() throws IOException { return in.i(); }
		public String str() throws IOException { return in.str(); }
	}
}
