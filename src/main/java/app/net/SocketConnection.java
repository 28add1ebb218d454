/*
 * Opens a TCP client socket through libGDX from a host:port string and hands out data streams over
 * it. If the address cannot be parsed or the connection fails, the error is reported, socket stays
 * null and close does nothing.
 */
package app.net;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.net.Socket;
import com.badlogic.gdx.net.SocketHints;
import com.game.bubble.GameUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class SocketConnection {
	private Socket socket;
	
	public SocketConnection (final String address) {
		try {
			final String[] arr = address.split(":");
			final String hostName = arr[0];
			final int port = Integer.parseInt(arr[1]);
			SocketHints hints = new SocketHints();
			// Connect timeout in milliseconds, so 40 seconds.
			hints.connectTimeout = 40000;
			hints.keepAlive = true;
			socket = Gdx.net.newClientSocket(Net.Protocol.TCP, hostName, port, hints);
		} catch (Exception e) {
			new StringBuilder("Không thể kết nối đến Server: ").append(address);
			GameUtil.reportError();
		}
	}
	public final DataOutputStream openOutputStream() {
		return new DataOutputStream(socket.getOutputStream());
	}
	public final DataInputStream openInputStream() {
		return new DataInputStream(socket.getInputStream());
	}
	public final void close() {
		if (socket != null) socket.dispose();
	}
}
