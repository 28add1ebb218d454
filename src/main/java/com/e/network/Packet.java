/*
 * Wraps one message as a type byte plus a payload that is either written through a PacketWriter or
 * read back through a PacketReader. Outgoing packets come from the create factories or the
 * type-only constructor and are filled with the write methods. send either sends at once over the
 * Trig connection or hands the packet to a PacketSender thread. encode turns the written payload
 * into the framed, shifted bytes. Under the Packet.class lock, both send paths keep a clone in
 * lastPacket so resendLast can repeat it.
 */
package com.e.network;

import com.game.bubble.GameUtil;

import java.io.IOException;

public final class Packet implements Cloneable {
	private PacketReader reader = null;
	private PacketWriter writer = null;
	public byte type;
	static Packet lastPacket = null;

	/**
	 * Outgoing packet: only the write methods and encode work on it, since reader stays null and
	 * every read method would throw NullPointerException.
	 */
	public Packet(byte type) {
		this.type = type;
		this.writer = new PacketWriter();
	}

	/**
	 * Incoming packet over data: only the read methods work, and encode returns null because
	 * writer is null.
	 */
	public Packet(byte type, byte[] data) {
		this.type = type;
		this.reader = new PacketReader(data);
	}

	/**
	 * Starts a type -125 packet whose payload begins with subtype; createAction, createEvent,
	 * createQuery and createReply follow the same pattern with types -123, -122, -112 and -111.
	 */
	public static Packet createUpdate(byte subtype) throws IOException {
		Packet packet = new Packet((byte) -125);
		packet.writeByte(subtype);
		return packet;
	}

	public static Packet createSync(byte subtype) throws IOException {
		Packet packet = new Packet((byte) -124);
		packet.writeByte(-128);
		return packet;
	}

	public static Packet createAction(byte subtype) throws IOException {
		Packet packet = new Packet((byte) -123);
		packet.writeByte(subtype);
		return packet;
	}

	public static Packet createEvent(byte subtype) throws IOException {
		Packet packet = new Packet((byte) -122);
		packet.writeByte(subtype);
		return packet;
	}

	public static Packet createQuery(byte subtype) throws IOException {
		Packet packet = new Packet((byte) -112);
		packet.writeByte(subtype);
		return packet;
	}

	public static Packet createReply(byte subtype) throws IOException {
		Packet packet = new Packet((byte) -111);
		packet.writeByte(subtype);
		return packet;
	}

	/**
	 * Does nothing until send has stored a packet.
	 */
	public static void resendLast() {
		if (lastPacket != null) {
			lastPacket.send();
		}

	}

	public final void close() {
		if (this.reader != null) {
			this.reader.close();
		}

		if (this.writer != null) {
			this.writer.close();
		}

	}

	public final void writeByte(int value) throws IOException {
		this.writer.writeByte(value);
	}

	public final void writeLong(long value) throws IOException {
		this.writer.writeLong(value);
	}

	public final void writeBoolean(boolean value) throws IOException {
		this.writer.writeBoolean(value);
	}

	/**
	 * Builds the frame. Payloads up to 65535 bytes get the type byte and a two-byte length; larger
	 * ones get the -128 marker, the type byte and a four-byte length. A 300-byte payload therefore
	 * yields 1 + 2 + 300 = 303 bytes. Returns null when there is no writer or writing fails, after
	 * GameUtil.handleError runs.
	 */
	public final byte[] encode(String appVersion) {
		byte[] result = null;

		try {
			if (this.writer != null) {
				this.writer.flush();
				byte[] payload = this.writer.toByteArray();
				PacketWriter finalWriter = new PacketWriter();
				// large payloads get a marker byte and an int length
				if (payload.length > '\uffff') {
					finalWriter.writeByte(-128);
					finalWriter.writeByte(this.type);
					finalWriter.writeInt(payload.length);
				} else {
					finalWriter.writeByte(this.type);
					finalWriter.writeShort(payload.length);
				}

				// payload bytes are shifted by the key length
				for (int i = 0; i < payload.length; ++i) {
					// For an appVersion of length 5 each byte drops by 4, so 10 becomes 6;
					// writeByte keeps the low 8 bits, so values wrap.
					finalWriter.writeByte(payload[i] - (appVersion.length() - 1));
				}

				result = finalWriter.toByteArray();
				finalWriter.close();
			}
		} catch (Exception e) {
			GameUtil.handleError();
		}

		// Closes the packet whether or not encoding succeeded.
		this.close();
		return result;
	}

	public final void writeShort(int value) throws IOException {
		this.writer.writeShort(value);
	}

	public final void writeString(String value) throws IOException {
		this.writer.writeString(value);
	}

	public final void writeInt(int value) throws IOException {
		this.writer.writeInt(value);
	}

	public final boolean readBoolean() throws IOException {
		return this.reader.readBoolean();
	}

	public final byte readByte() throws IOException {
		return this.reader.readByte();
	}

	public final short readUnsignedByte() throws IOException {
		return this.reader.readUnsignedByte();
	}

	public final byte[] readByteArray() throws IOException {
		return this.reader.readByteArray();
	}

	public final byte[] readRemainingBytes() throws IOException {
		return this.reader.readRemainingBytes();
	}

	public final short readShort() throws IOException {
		return this.reader.readShort();
	}

	public final int readUnsignedShort() throws IOException {
		return this.reader.readUnsignedShort();
	}

	public final long readLong() throws IOException {
		return this.reader.readLong();
	}

	public final int readInt() throws IOException {
		return this.reader.readInt();
	}

	public final String readString() throws IOException {
		return this.reader.readString();
	}

	public final void send() {
		if (!Trig.getInstance().isConnected()) {
			(new Thread(new PacketSender(this))).start();
		} else {
			try {
				synchronized (Packet.class) {
					// Types -124 and -123 always replace lastPacket, closing the previous one
					// first; any other type is stored only while nothing is stored yet.
					if (lastPacket != null && (this.type == -124 || this.type == -123)) {
						lastPacket.close();
					}

					if (lastPacket == null || this.type == -124 || this.type == -123) {
						// Object.clone is shallow, so the stored copy shares this packet's reader
						// and writer objects.
						lastPacket = (Packet) super.clone();
					}
				}
			} catch (Exception e) {
				GameUtil.handleError();
			}

			Trig.getInstance().send(this);
			this.close();
		}
	}

	/**
	 * Overridden so PacketSender, in the same package, may call clone on a Packet.
	 */
	@Override
	protected Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
