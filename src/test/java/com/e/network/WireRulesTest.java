/*
 * Checks the byte forms everything on the wire rests on. Packet.encode writes a type and a length
 * header, then a payload shifted by the key. Trig, connected to a local ServerSocket, reads frames
 * built that way back into Packets. PacketWriter and PacketReader carry strings as charset indices
 * or UTF, and byte arrays with an int length. BitmapFont2 finds markup tags. A headless
 * application and a GL proxy are set up once so that class set-up touching Gdx can run, and
 * stopGdx clears the Trig singleton before the application exits.
 */
package com.e.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.game.bubble.MarkupTag;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Vector;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The wire rules under every job: Packet's framing, Trig's reading of it, and the string and array forms. */
public class WireRulesTest {
	/**
	 * Shared by all tests and exited once in stopGdx.
	 */
	private static HeadlessApplication app;

	@BeforeClass
	public static void startGdx() {
		app = new HeadlessApplication(new ApplicationAdapter() {});
		// no GL context here; FontStyle's class set-up only needs texture calls that answer 0
		if (Gdx.gl == null) Gdx.gl = Gdx.gl20 = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class[] {GL20.class},
				(p, m, a) -> m.getReturnType() == int.class ? 0 : m.getReturnType() == boolean.class ? false : null);
	}

	@AfterClass
	public static void stopGdx() {
		// Trig is one instance per process, so it is cleared here rather than per test.
		Trig.getInstance().clear();
		app.exit();
	}

	/**
	 * Builds a frame byte by byte through Packet; the key affects only how the payload is shifted.
	 */
	private static byte[] frame(int type, byte[] payload, String key) throws IOException {
		Packet p = new Packet((byte) type);
		for (byte b : payload) p.writeByte(b);
		return p.encode(key);
	}

	@Test
	public void encodeWritesTypeUint16LengthAndShiftsPayloadByKeyLengthLessOne() throws IOException {
		// Key "abcde" has length 5, so each byte drops by 4: 2 becomes -2 (0xFE), 1 becomes -3
		// (0xFD), 0xFF (-1) becomes -5 (0xFB). The header is type 7, then length 3 as a big-endian
		// uint16.
		byte[] out = frame(7, new byte[] {2, 1, (byte) 0xFF}, "abcde");
		assertArrayEquals(new byte[] {7, 0, 3, (byte) 0xFE, (byte) 0xFD, (byte) 0xFB}, out);
	}

	@Test
	public void encodeSwitchesToMarkerAndIntLengthOnlyAbove65535() throws IOException {
		// Key "a" gives a shift of 0, so the zero payload passes unchanged. 65535 bytes still fit
		// the uint16 length 0xFFFF, while 65536 bytes get the -128 marker, then the type, then the
		// int 0x00010000.
		byte[] at = frame(9, new byte[65535], "a");
		assertEquals(3 + 65535, at.length);
		assertArrayEquals(new byte[] {9, (byte) 0xFF, (byte) 0xFF}, Arrays.copyOf(at, 3));
		byte[] over = frame(9, new byte[65536], "a");
		assertEquals(6 + 65536, over.length);
		assertArrayEquals(new byte[] {-128, 9, 0, 1, 0, 0}, Arrays.copyOf(over, 6));
	}

	/** Trig connects to a local server, sends its client state framed, and reads back short and long frames. */
	@Test(timeout = 20000)
	public void trigReadsBackTheFramesThatEncodeWrites() throws Exception {
		// The same key Trig uses to undo the shift, so the frames written below come back as the
		// original bytes.
		String key = GameData.getInstance().seedKey;
		byte[] longPayload = new byte[70000];
		// Varied bytes make any misplaced byte show. 70000 is above 65535, so this frame takes the
		// marker and int-length form.
		for (int i = 0; i < longPayload.length; i++) longPayload[i] = (byte) (i * 31);
		// Port 0 picks a free port, and the backlog of 1 on the loopback address takes Trig's
		// single connection.
		try (ServerSocket server = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
			// Accept and reads are bounded at 10 s, inside the test's 20 s timeout.
			server.setSoTimeout(10000);
			Trig.getInstance().connect("127.0.0.1:" + server.getLocalPort());
			try (Socket s = server.accept()) {
				s.setSoTimeout(10000);
				DataInputStream in = new DataInputStream(s.getInputStream());
				// On connect Trig first sends its client state. The test asserts type -113 and 33
				// payload bytes, then reads those bytes and discards them.
				assertEquals("client state packet type", -113, in.readByte());
				int length = in.readUnsignedShort();
				assertEquals("client state payload bytes", 33, length);
				in.readFully(new byte[length]);
				DataOutputStream out = new DataOutputStream(s.getOutputStream());
				out.write(frame(3, new byte[] {-128, 0, 127}, key));
				out.write(frame(-5, longPayload, key));
				out.flush();
				// received is private, so it is read by reflection; the loop below polls it until
				// both frames are parsed, and the test timeout bounds the wait.
				Field f = Trig.class.getDeclaredField("received");
				f.setAccessible(true);
				Vector received = (Vector) f.get(Trig.getInstance());
				while (received.size() < 2) Thread.sleep(10);
				Packet first = (Packet) received.elementAt(0);
				Packet second = (Packet) received.elementAt(1);
				assertEquals(3, first.type);
				// readRemainingBytes returns the payload after unshifting, equal to what frame was
				// given.
				assertArrayEquals(new byte[] {-128, 0, 127}, first.readRemainingBytes());
				assertEquals(-5, second.type);
				assertArrayEquals(longPayload, second.readRemainingBytes());
			}
		}
	}

	private static byte[] written(String s) throws IOException {
		PacketWriter w = new PacketWriter();
		w.writeString(s);
		return w.toByteArray();
	}

	private static String readBack(byte[] data) throws IOException {
		return new PacketReader(data).readString();
	}

	@Test
	public void stringsOfOneTo255CharsGoAsCharsetIndicesAndOthersAsUtf() throws IOException {
		// Indices are looked up in the charset rather than written as numbers, so the check holds
		// if the charset order changes.
		int a = FontStyle.charset.indexOf('a');
		int dd = FontStyle.charset.indexOf('Đ');
		// "Đa" has 2 chars: a length byte of 2, then one charset index per char.
		assertArrayEquals(new byte[] {2, (byte) dd, (byte) a}, written("Đa"));
		assertEquals("Đăng ký, 9+1=10", readBack(written("Đăng ký, 9+1=10")));
		// The empty string falls outside 1 to 255, so it takes the UTF form: a 0 marker, then a
		// uint16 byte length of 0.
		assertArrayEquals(new byte[] {0, 0, 0}, written(""));
		assertEquals("", readBack(written("")));
		char[] c255 = new char[255];
		Arrays.fill(c255, 'Z');
		// 255 chars still use indices: 1 length byte plus 255 bytes makes 256.
		assertEquals(256, written(new String(c255)).length);
		char[] c256 = new char[256];
		Arrays.fill(c256, 'ệ');
		// 256 chars switch to UTF. Each "ệ" takes 3 bytes, so the uint16 length after the 0 marker
		// is 768.
		byte[] utf = written(new String(c256));
		assertEquals(0, utf[0]);
		assertEquals(256 * 3, ((utf[1] & 0xFF) << 8) | (utf[2] & 0xFF));
		assertEquals(new String(c256), readBack(utf));
	}

	@Test
	public void charOutsideCharsetBecomesIndexZero() throws IOException {
		// "€" is not in the charset, so it is written as index 0 and reads back as
		// charset.charAt(0); the original char is lost.
		assertArrayEquals(new byte[] {3, (byte) FontStyle.charset.indexOf('x'), 0, (byte) FontStyle.charset.indexOf('y')}, written("x€y"));
		assertEquals("x" + FontStyle.charset.charAt(0) + "y", readBack(written("x€y")));
	}

	@Test
	public void markupTagsMatchCaseInsensitivelyCountingFromTheTextStart() {
		// The pair is {position from the text start, tag length}. At start 0, "<h>" at position 0
		// is passed over for "<N>" at 5, following table order. At start 1, "<G2>" is found at 4
		// with length 4. "<h>" lies before start 1, so the third lookup gives null.
		assertArrayEquals("first tag in table order at or after start", new int[] {5, 3}, BitmapFont2.indexOfTag("<h>ab<N>", 0));
		assertArrayEquals(new int[] {4, 4}, BitmapFont2.indexOfTag("<n>x<G2>", 1));
		assertEquals(null, BitmapFont2.indexOfTag("<h>ab", 1));
		assertEquals(MarkupTag.HIGHLIGHT, BitmapFont2.earliestTag("ab<Q>c<r>d<n>"));
		// tagPrefixAt matches only at position 0, ignoring case, so "x<g2>" gives null.
		assertEquals(MarkupTag.GRADE2, BitmapFont2.tagPrefixAt("<G2>x<n>"));
		assertEquals(null, BitmapFont2.tagPrefixAt("x<g2>"));
	}

	@Test
	public void byteArraysAreIntLengthPrefixedAndBadLengthsFail() throws IOException {
		byte[] data = new byte[20000];
		for (int i = 0; i < data.length; i++) data[i] = (byte) i;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		PacketWriter w = new PacketWriter(new DataOutputStream(bytes));
		// An int length followed by the raw bytes is the form readByteArray reads. The trailing 42
		// shows that the reader stops exactly at the end of the array.
		w.writeInt(data.length);
		w.writeBytes(data);
		w.writeByte(42);
		w.flush();
		PacketReader r = new PacketReader(bytes.toByteArray());
		assertArrayEquals(data, r.readByteArray());
		assertEquals(42, r.readByte());
		try {
			// These four bytes read as the int -2. EOFException is caught before the IOException
			// it extends, so a length treated as data fails, while a plain IOException must name
			// -2.
			new PacketReader(new byte[] {-1, -1, -1, -2}).readByteArray();
			fail("negative length accepted");
		} catch (EOFException e) {
			fail("negative length read as data");
		} catch (IOException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("-2"));
		}
		try {
			// The length says 5, but only 2 bytes follow, so reading ends in EOFException.
			new PacketReader(new byte[] {0, 0, 0, 5, 1, 2}).readByteArray();
			fail("short array accepted");
		} catch (EOFException e) {
			// expected
		}
	}
}
