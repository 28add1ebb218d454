package com.game.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

/**
 * Test side: a second player speaking the client's wire format to the stand-in server, since the
 * game is one singleton per JVM. What the server sends it is read and dropped.
 */
public final class WireClient implements AutoCloseable {
	private final Socket socket;
	private final OutputStream out;

	public WireClient(int port) throws IOException {
		socket = new Socket(InetAddress.getLoopbackAddress(), port);
		out = socket.getOutputStream();
		Thread drain = new Thread(() -> {
			try (InputStream in = socket.getInputStream()) {
				byte[] buf = new byte[8192];
				while (in.read(buf) >= 0) {
				}
			} catch (IOException e) {
			}
		}, "wire client");
		drain.setDaemon(true);
		drain.start();
	}

	/** Registers (-123/-128), logs in (-123/-127), creates a character (-124/-128) and enters the map (-123/-123). */
	public void enterWorld(String account, String name) throws IOException {
		Wire.write(out, -123, new Wire.Out().b(-128).str(account).str("pw1234").bytes());
		Wire.write(out, -123, new Wire.Out().b(-127).str(account).str("pw1234").bytes());
		Wire.write(out, -124, new Wire.Out().b(-128).b(0).b(0).str(name).bytes());
		Wire.write(out, -123, new Wire.Out().b(-123).bytes());
	}

	/** 116: uses (or puts on) the item in a bag slot. */
	public void useItem(int slot) throws IOException {
		Wire.write(out, 116, new Wire.Out().s(slot).bytes());
	}

	@Override
	public void close() throws IOException {
		socket.close();
	}
}
