/*
 * Reads big-endian primitives and strings from a DataInputStream built over a stream or a byte
 * array, decoding what PacketWriter writes. Strings start with a one-byte length: zero means
 * modified UTF-8 follows, any other value counts bytes that each index FontStyle.charset.
 */
package com.e.network;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public final class PacketReader {
	private DataInputStream input = null;

	public PacketReader(DataInputStream stream) {
		this.input = stream;
	}

	public PacketReader(InputStream stream) {
		this.input = new DataInputStream(stream);
	}

	public PacketReader(byte[] buffer) {
		this.input = new DataInputStream(new ByteArrayInputStream(buffer));
	}

	public final boolean readBoolean() throws IOException {
		return this.input.readBoolean();
	}

	public final byte readByte() throws IOException {
		return this.input.readByte();
	}

	public final short readUnsignedByte() throws IOException {
		return (short) this.input.readUnsignedByte();
	}

	/**
	 * Reads an int length, then that many bytes in chunks of at most 8192, so a large claimed
	 * length never causes a large allocation up front. A 20000-byte array is gathered from reads
	 * of at most 8192, 8192 and 3616 bytes. A negative length throws IOException; a stream that
	 * ends early throws EOFException.
	 */
	public final byte[] readByteArray() throws IOException {
		int length = this.input.readInt();
		if (length < 0) {
			throw new IOException("Invalid array length: " + length);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, 8192));
		byte[] chunk = new byte[Math.min(length, 8192)];
		int remaining = length;
		while (remaining > 0) {
			int count = this.input.read(chunk, 0, Math.min(remaining, chunk.length));
			if (count < 0) {
				throw new EOFException();
			}
			out.write(chunk, 0, count);
			remaining -= count;
		}
		return out.toByteArray();
	}

	public final byte[] readRemainingBytes() throws IOException {
		// For a reader over a byte array, available() is the unread count, so this returns the
		// rest of that payload.
		byte[] data = new byte[this.input.available()];
		this.input.read(data);
		return data;
	}

	public final short readShort() throws IOException {
		return this.input.readShort();
	}

	public final int readUnsignedShort() throws IOException {
		return this.input.readUnsignedShort();
	}

	public final long readLong() throws IOException {
		return this.input.readLong();
	}

	public final int readInt() throws IOException {
		return this.input.readInt();
	}

	public final String readString() throws IOException {
		short length = (short) this.input.readUnsignedByte();
		String result = "";
		// a zero length means the text follows as UTF, otherwise as charset indices
		if (length == 0) {
			result = this.input.readUTF();
		} else {
			for (int i = 0; i < length; ++i) {
				result = result + FontStyle.charset.charAt(this.input.readUnsignedByte());
			}
		}

		return result;
	}

	public final void close() {
		try {
			if (this.input != null) {
				this.input.close();
			}
		} catch (Exception e) {
		}

	}
}
