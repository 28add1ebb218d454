/*
 * Pairs an opcode with its raw payload bytes, both set at construction.
 */
package com.game.bubble;

public final class Packet {
	public Packet(short opcode, byte[] payload) {
		this.opcode = opcode;
		this.payload = payload;
	}
	
	public short opcode;
	
	public byte[] payload;
}
