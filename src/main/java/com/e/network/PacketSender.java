/*
 * Background path for Packet.send while the connection is down: starts the connection if needed,
 * waits for it, repeats the lastPacket bookkeeping and sends.
 */
package com.e.network;

import com.game.bubble.GameUtil;

final class PacketSender implements Runnable {
	private Packet packet;

	PacketSender(Packet packet) {
		this.packet = packet;
	}

	@Override
	public final void run() {
		try {
			try {
				if (!Trig.getInstance().isStarted()) {
					GameData.getInstance().connect();
				}

				// wait up to four times for the connection
				for (int retries = 4; retries > 0 && !Trig.getInstance().isConnected(); GameUtil.sleepMillis(500L)) {
					--retries;
				}

				synchronized (Packet.class) {
					if (Packet.lastPacket != null && (this.packet.type == -124 || this.packet.type == -123)) {
						Packet.lastPacket.close();
					}

					if (Packet.lastPacket == null || this.packet.type == -124 || this.packet.type == -123) {
						Packet.lastPacket = (Packet) this.packet.clone();
					}
				}
			} catch (Exception e) {
				GameUtil.handleError();
			}

			Trig.getInstance().send(this.packet);
			this.packet.close();
		} catch (Exception e) {
			GameUtil.handleError();
		}

	}
}
