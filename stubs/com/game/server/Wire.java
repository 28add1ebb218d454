/*
 * Stand-in for the game's server (not part of the client; the real server is not in the project).
 * The client's wire format: framing, the payload byte shift, and the PacketWriter/PacketReader
 * field encodings.
 */
package com.game.server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

final class Wire {
	/**
	 * The client's FontStyle.charset (also Strings.charTable): a string of 1..255 characters goes
	 * on the wire as one index into it per character. It is copied here because touching
	 * FontStyle runs its static initialiser, which needs libGDX.
	 */
	static final String CHARSET = " 0123456789+-*='\"\\/_?.,ˋˊ~ˀ:;|<>[]{}!@#$%^&*()aáàảãạâấầẩẫậăắằẳẵặbcdđeéèẻẽẹêếềểễệfghiíìỉĩịjklmnoóòỏõọôốồổỗộơớờởỡợpqrstuúùủũụưứừửữựvxyýỳỷỹỵzwAÁÀẢÃẠÂẤẦẨẪẬĂẮẰẲẴẶBCDĐEÉÈẺẼẸÊẾỀỂỄỆFGHIÍÌỈĨỊJKLMNOÓÒỎÕỌÔỐỒỔỖỘƠỚỜỞỠỢPQRSTUÚÙỦŨỤƯỨỪỬỮỰVXYÝỲỶỸỴZW";
	/** GameData.seedKey: every payload byte is shifted by its length - 1. */
	static final String KEY = "abcdefg";
	static final int SHIFT = KEY.length() - 1;

	private Wire() {
	}

	/** One packet: its type byte and its plain payload. */
	static final class Frame {
		final byte type;
		final byte[] payload;

		Frame(byte type, byte[] payload) {
			this.type = type;
			this.payload = payload;
		}
	}

	/** Reads one frame: [type][uint16 len][payload], or [-128][type][int32 len][payload]. */
	static Frame read(DataInputStream in) throws IOException {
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
		for (int i = 0; i < length; ++i) payload[i] = (byte) (payload[i] + SHIFT);
		return new Frame(type, payload);
	}

	/** Writes one frame in the framing Trig reads, payload bytes shifted down. */
	static void write(OutputStream out, int type, byte[] payload) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream(payload.length + 6);
		DataOutputStream d = new DataOutputStream(buf);
		if (payload.length > 0xFFFF) {
			d.writeByte(-128);
			d.writeByte(type);
			d.writeInt(payload.length);
		} else {
			d.writeByte(type);
			d.writeShort(payload.length);
		}
		for (int i = 0; i < payload.length; ++i) d.writeByte(payload[i] - SHIFT);
		synchronized (out) {
			out.write(buf.toByteArray());
			out.flush();
		}
	}

	/** A payload being built, in PacketWriter's encodings. */
	static final class Out {
		private final ByteArrayOutputStream buf = new ByteArrayOutputStream();
		private final DataOutputStream d = new DataOutputStream(buf);

		Out b(int v) throws IOException { d.writeByte(v); return this; }
		Out s(int v) throws IOException { d.writeShort(v); return this; }
		Out i(int v) throws IOException { d.writeInt(v); return this; }
		Out l(long v) throws IOException { d.writeLong(v); return this; }
		Out z(boolean v) throws IOException { d.writeBoolean(v); return this; }
		Out raw(byte[] v) throws IOException { d.write(v); return this; }

		/** int32 length, then the bytes (PacketReader.readByteArray). */
		Out bytes(byte[] v) throws IOException { d.writeInt(v.length); d.write(v); return this; }

		/**
		 * PacketWriter.writeString: 1..255 characters as charset indices. A string holding a
		 * character outside the charset goes as 0 + writeUTF (which PacketReader also reads), so
		 * no character is lost.
		 */
		Out str(String v) throws IOException {
			boolean indexed = v.length() > 0 && v.length() <= 255;
			for (int k = 0; indexed && k < v.length(); ++k) indexed = CHARSET.indexOf(v.charAt(k)) >= 0;
			if (indexed) {
				d.writeByte(v.length());
				for (int k = 0; k < v.length(); ++k) d.writeByte(CHARSET.indexOf(v.charAt(k)));
			} else {
				d.writeByte(0);
				d.writeUTF(v);
			}
			return this;
		}

		byte[] bytes() { return buf.toByteArray(); }
	}

	/** A received payload, in PacketReader's encodings. */
	static final class In {
		private final DataInputStream d;

		In(byte[] payload) { d = new DataInputStream(new ByteArrayInputStream(payload)); }

		byte b() throws IOException { return d.readByte(); }
		short s() throws IOException { return d.readShort(); }
		int i() throws IOException { return d.readInt(); }
		long l() throws IOException { return d.readLong(); }
		int available() throws IOException { return d.available(); }

		String str() throws IOException {
			int length = d.readUnsignedByte();
			if (length == 0) return d.readUTF();
			StringBuilder sb = new StringBuilder(length);
			for (int k = 0; k < length; ++k) sb.append(CHARSET.charAt(d.readUnsignedByte()));
			return sb.toString();
		}
	}

}
