/*
 * Encodes primitives and strings as big-endian bytes through a DataOutputStream, either into its
 * own byte buffer or into a stream the caller supplies.
 */
package com.e.network;

import com.game.bubble.GameUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class PacketWriter {
	private ByteArrayOutputStream buffer = null;
	private DataOutputStream output = null;

	public PacketWriter() {
		this.buffer = new ByteArrayOutputStream();
		this.output = new DataOutputStream(this.buffer);
	}

	/**
	 * No buffer is made here, so toByteArray and saveTo need the no-argument constructor.
	 */
	public PacketWriter(DataOutputStream output) {
		this.output = output;
	}

	public final void flush() throws IOException {
		this.output.flush();
	}

	public final void writeByte(int value) throws IOException {
		this.output.writeByte(value);
	}

	public final void writeLong(long value) throws IOException {
		this.output.writeLong(value);
	}

	/**
	 * Mirrors PacketReader.readString: a string of 1 to 255 characters becomes a length byte then
	 * one FontStyle.charset index per character, with characters missing from the charset written
	 * as index 0; any other length becomes a zero byte then writeUTF. For example "ab" becomes
	 * three bytes. writeByte keeps the low 8 bits, so only indices below 256 read back unchanged.
	 */
	public final void writeString(String value) throws IOException {
		if (value.length() > 0 && value.length() <= 255) {
			this.output.writeByte(value.length());

			for (int i = 0; i < value.length(); ++i) {
				int ch = FontStyle.charset.indexOf(value.charAt(i));
				if (ch < 0) {
					ch = 0;
				}

				this.output.writeByte(ch);
			}
		} else {
			this.output.writeByte(0);
			this.output.writeUTF(value);
		}

	}

	public final void writeBoolean(boolean value) throws IOException {
		this.output.writeBoolean(value);
	}

	public final void writeBytes(byte[] data) throws IOException {
		for (int i = 0; i < data.length; ++i) {
			this.output.writeByte(data[i]);
		}

	}

	public final void writeShort(int value) throws IOException {
		this.output.writeShort(value);
	}

	/**
	 * Hands the buffered bytes and path to a helper, then closes and nulls both streams, so the
	 * writer cannot be used afterwards.
	 */
	public final void saveTo(String path) {
		try {
			com.appsflyer.a_2.a(path, this.buffer.toByteArray());
			if (this.output != null) {
				this.output.close();
				this.output = null;
			}

			if (this.buffer != null) {
				this.buffer.close();
				this.buffer = null;
			}
		} catch (Exception e) {
			GameUtil.handleError();
		}

	}

	public final byte[] toByteArray() {
		return this.buffer.toByteArray();
	}

	public final void close() {
		try {
			if (this.output != null) {
				this.output.close();
			}

			if (this.buffer != null) {
				this.buffer.close();
			}
		} catch (Exception e) {
			GameUtil.handleError();
		}

	}

	public final void writeInt(int value) throws IOException {
		this.output.writeInt(value);
	}
}
