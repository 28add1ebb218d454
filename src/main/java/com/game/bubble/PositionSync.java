/*
 * Reports the local player's position to the server. During PacketHandler.busy2 it only records
 * the position, and otherwise it sends once movement passes a threshold. lastX and lastY hold the
 * last reported point that sendMove compares against. After each send, sendIdleState may add one
 * more packet.
 */
package com.game.bubble;

import com.app.login.PacketHandler;
import com.e.network.Packet;

public final class PositionSync {
	private static Packet packet = null;

	public static short lastX;

	public static short lastY;

	public static void sendInit() {
		try {
			(packet = new Packet((byte) 127)).send();
		} catch (Exception exception) {
		}
	}

	/**
	 * Sends only without a chase target, and only when forced or when the Chebyshev distance from
	 * the last sent point exceeds 60. Example: lastX 100, posX 170, posY unchanged gives 70, so
	 * packet 125 carries x alone. With force set but no movement, nothing is sent.
	 */
	public static void sendMove(boolean force) {
		try {
			if (PacketHandler.busy2) {

				// While busy2 is set, the position is recorded as already sent, so movement during
				// that time is never reported.
				lastX = (Player.getInstance()).posX;
				lastY = (Player.getInstance()).posY;
			} else if ((Player.getInstance()).chase == null) {
				int i = (Player.getInstance()).posX - lastX;
				int j = (Player.getInstance()).posY - lastY;

				if (force || GameUtil.chebyshevDistance((Player.getInstance()).posX,
						(Player.getInstance()).posY, lastX, lastY) > 60) {
					// Both axes changed sends both coordinates, while a change on one axis sends
					// only that coordinate.
					if (i != 0 && j != 0) {
						lastX = (Player.getInstance()).posX;
						lastY = (Player.getInstance()).posY;

						(packet = new Packet((byte) 123)).writeShort(lastX);

						packet.writeShort(lastY);

						packet.send();

						sendIdleState();
					} else if (i != 0) {
						lastX = (Player.getInstance()).posX;
						lastY = (Player.getInstance()).posY;
						(packet = new Packet((byte) 125)).writeShort(lastX);

						packet.send();

						sendIdleState();
					} else if (j != 0) {
						lastX = (Player.getInstance()).posX;
						lastY = (Player.getInstance()).posY;
						(packet = new Packet((byte) 124)).writeShort(lastY);

						packet.send();

						sendIdleState();
					}
				}
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	private static void sendIdleState() {
		// Acts only when the player's faceStyle is 2 and the current map tile kind is 10.
		if ((Player.getInstance()).faceStyle != 2 || PacketHandler.updateCurrent().getMapTile().kind != 10) {
			return;
		}
		boolean bool = true;

		for (int i = 0; i < PacketHandler.updateCurrent().characters.size(); i++) {
			Player player = (Player) PacketHandler.updateCurrent().characters.get(i);

			// A different character with faceStyle 2 that passes its own contains check suppresses
			// the packet.
			if (player.faceStyle == 2 && !player.name.equals((Player.getInstance()).name)
					&& player.contains(player.posX, player.posY)) {
				bool = false;

				break;
			}
		}
		if (bool) {
			(new Packet((byte) -37)).send();
		}
	}
}
