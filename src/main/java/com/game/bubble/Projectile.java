/*
 * Moves a sprite from its start point toward a target MapObject, and draws it along with a trail
 * of earlier positions. advance() runs step() a number of times derived from the type's delay.
 * Each step moves the position toward the target's centre and appends the position to trail, and
 * advance then moves frameIndex on. draw2() draws the trail with the type's offsets sprites and
 * the current frame, both turned toward the target. isBlocked() latches true on reaching the
 * target's box, on straying beyond 800, or when there is no target, and drawing then stops.
 */
package com.game.bubble;

import com.app.login.PacketHandler;
import com.e.network.GameData;
import com.e.network.SpriteCache;
import com.ui.screen.MapObject;
import app.graphics.GameCanvas;
import java.util.Vector;

public final class Projectile extends MapObject {
	/**
	 * Set by the static block to a 91-entry table that falls from 1000 at index 0 to 0 at index
	 * 90.
	 */
	public static int[] sinTable;
	/**
	 * Ascending 91-entry table indexed by whole degrees 0 to 90 and scanned by computeAngle.
	 */
	private static int[] tanTable;

	/**
	 * Index into GameData's npcs array. Type 6 with a non-negative ownerId moves at two thirds of
	 * its speed and is never drawn.
	 */
	private short typeId;
	/**
	 * A null target makes isBlocked latch true at once, and step then only records the current
	 * position.
	 */
	private MapObject target;
	/**
	 * Starts at -1, so advance() must run before draw2 uses it to index frames. advance keeps it
	 * within 0 to frames.length - 1 afterwards.
	 */
	private byte frameIndex = -1;
	/**
	 * Spin angle for kind 1 types; draw2 uses it instead of the direction to the target.
	 */
	private int angle = 0;
	private int counter;
	/**
	 * A positive value adds a SkillEffect at the target on impact. A negative value lets type 6 be
	 * drawn and keeps its full speed.
	 */
	private int ownerId;
	/**
	 * Past positions as {x, y} int pairs, oldest first.
	 */
	private Vector trail = new Vector();
	/**
	 * Never cleared once set, so isBlocked adds the impact effect at most once.
	 */
	private boolean blocked;

	static {
		byte[] bounceFrames = new byte[28];

		bounceFrames[0] = 0;
		bounceFrames[1] = 1;
		bounceFrames[2] = 2;
		bounceFrames[3] = 1;
		bounceFrames[4] = 0;
		bounceFrames[5] = 1;
		bounceFrames[6] = 2;
		bounceFrames[7] = 1;
		bounceFrames[8] = 0;
		bounceFrames[9] = 1;
		bounceFrames[10] = 2;
		bounceFrames[11] = 1;
		bounceFrames[12] = 0;
		bounceFrames[13] = 1;
		bounceFrames[14] = 2;
		bounceFrames[15] = 1;
		bounceFrames[16] = 0;
		bounceFrames[17] = 1;
		bounceFrames[18] = 2;
		bounceFrames[19] = 1;
		bounceFrames[20] = 0;
		bounceFrames[21] = 1;
		bounceFrames[22] = 2;
		bounceFrames[23] = 1;
		bounceFrames[24] = 0;
		bounceFrames[25] = 1;
		bounceFrames[26] = 2;
		bounceFrames[27] = 1;

		int[] ascendingValues = new int[91];

		ascendingValues[0] = 0;
		ascendingValues[1] = 17;
		ascendingValues[2] = 34;
		ascendingValues[3] = 52;
		ascendingValues[4] = 69;
		ascendingValues[5] = 87;
		ascendingValues[6] = 104;
		ascendingValues[7] = 121;
		ascendingValues[8] = 139;
		ascendingValues[9] = 156;
		ascendingValues[10] = 173;
		ascendingValues[11] = 190;
		ascendingValues[12] = 207;
		ascendingValues[13] = 224;
		ascendingValues[14] = 241;
		ascendingValues[15] = 258;
		ascendingValues[16] = 275;
		ascendingValues[17] = 292;
		ascendingValues[18] = 309;
		ascendingValues[19] = 325;
		ascendingValues[20] = 342;
		ascendingValues[21] = 358;
		ascendingValues[22] = 374;
		ascendingValues[23] = 390;
		ascendingValues[24] = 406;
		ascendingValues[25] = 422;
		ascendingValues[26] = 438;
		ascendingValues[27] = 453;
		ascendingValues[28] = 469;
		ascendingValues[29] = 484;
		ascendingValues[30] = 499;
		ascendingValues[31] = 515;
		ascendingValues[32] = 529;
		ascendingValues[33] = 544;
		ascendingValues[34] = 559;
		ascendingValues[35] = 573;
		ascendingValues[36] = 587;
		ascendingValues[37] = 601;
		ascendingValues[38] = 615;
		ascendingValues[39] = 629;
		ascendingValues[40] = 642;
		ascendingValues[41] = 656;
		ascendingValues[42] = 669;
		ascendingValues[43] = 681;
		ascendingValues[44] = 694;
		ascendingValues[45] = 707;
		ascendingValues[46] = 719;
		ascendingValues[47] = 731;
		ascendingValues[48] = 743;
		ascendingValues[49] = 754;
		ascendingValues[50] = 766;
		ascendingValues[51] = 777;
		ascendingValues[52] = 788;
		ascendingValues[53] = 798;
		ascendingValues[54] = 809;
		ascendingValues[55] = 819;
		ascendingValues[56] = 829;
		ascendingValues[57] = 838;
		ascendingValues[58] = 848;
		ascendingValues[59] = 857;
		ascendingValues[60] = 866;
		ascendingValues[61] = 874;
		ascendingValues[62] = 882;
		ascendingValues[63] = 891;
		ascendingValues[64] = 898;
		ascendingValues[65] = 906;
		ascendingValues[66] = 913;
		ascendingValues[67] = 920;
		ascendingValues[68] = 927;
		ascendingValues[69] = 933;
		ascendingValues[70] = 939;
		ascendingValues[71] = 945;
		ascendingValues[72] = 951;
		ascendingValues[73] = 956;
		ascendingValues[74] = 961;
		ascendingValues[75] = 965;
		ascendingValues[76] = 970;
		ascendingValues[77] = 974;
		ascendingValues[78] = 978;
		ascendingValues[79] = 981;
		ascendingValues[80] = 984;
		ascendingValues[81] = 987;
		ascendingValues[82] = 990;
		ascendingValues[83] = 992;
		ascendingValues[84] = 994;
		ascendingValues[85] = 996;
		ascendingValues[86] = 997;
		ascendingValues[87] = 998;
		ascendingValues[88] = 999;
		ascendingValues[89] = 999;
		ascendingValues[90] = 1000;

		int[] arcOffsets = new int[18];

		arcOffsets[0] = 0;
		arcOffsets[1] = 15;
		arcOffsets[2] = 37;
		arcOffsets[3] = 52;
		arcOffsets[4] = 75;
		arcOffsets[5] = 105;
		arcOffsets[6] = 127;
		arcOffsets[7] = 142;
		arcOffsets[8] = 165;
		arcOffsets[9] = 195;
		arcOffsets[10] = 217;
		arcOffsets[11] = 232;
		arcOffsets[12] = 255;
		arcOffsets[13] = 285;
		arcOffsets[14] = 307;
		arcOffsets[15] = 322;
		arcOffsets[16] = 345;
		arcOffsets[17] = 370;

		int[] directionMap = new int[16];

		directionMap[0] = 0;
		directionMap[1] = 0;
		directionMap[2] = 0;
		directionMap[3] = 7;
		directionMap[4] = 6;
		directionMap[5] = 6;
		directionMap[6] = 6;
		directionMap[7] = 2;
		directionMap[8] = 2;
		directionMap[9] = 3;
		directionMap[10] = 3;
		directionMap[11] = 4;
		directionMap[12] = 5;
		directionMap[13] = 5;
		directionMap[14] = 5;
		directionMap[15] = 1;

		int[] tanValues = new int[91];

		tanValues[0] = 0;
		tanValues[1] = 17;
		tanValues[2] = 34;
		tanValues[3] = 52;
		tanValues[4] = 69;
		tanValues[5] = 87;
		tanValues[6] = 105;
		tanValues[7] = 122;
		tanValues[8] = 140;
		tanValues[9] = 158;
		tanValues[10] = 176;
		tanValues[11] = 194;
		tanValues[12] = 212;
		tanValues[13] = 230;
		tanValues[14] = 249;
		tanValues[15] = 267;
		tanValues[16] = 286;
		tanValues[17] = 305;
		tanValues[18] = 324;
		tanValues[19] = 344;
		tanValues[20] = 363;
		tanValues[21] = 383;
		tanValues[22] = 404;
		tanValues[23] = 424;
		tanValues[24] = 445;
		tanValues[25] = 466;
		tanValues[26] = 487;
		tanValues[27] = 509;
		tanValues[28] = 531;
		tanValues[29] = 554;
		tanValues[30] = 577;
		tanValues[31] = 600;
		tanValues[32] = 624;
		tanValues[33] = 649;
		tanValues[34] = 674;
		tanValues[35] = 700;
		tanValues[36] = 726;
		tanValues[37] = 753;
		tanValues[38] = 781;
		tanValues[39] = 809;
		tanValues[40] = 839;
		tanValues[41] = 869;
		tanValues[42] = 900;
		tanValues[43] = 932;
		tanValues[44] = 965;
		tanValues[45] = 999;
		tanValues[46] = 1035;
		tanValues[47] = 1072;
		tanValues[48] = 1110;
		tanValues[49] = 1150;
		tanValues[50] = 1191;
		tanValues[51] = 1234;
		tanValues[52] = 1279;
		tanValues[53] = 1327;
		tanValues[54] = 1376;
		tanValues[55] = 1428;
		tanValues[56] = 1482;
		tanValues[57] = 1539;
		tanValues[58] = 1600;
		tanValues[59] = 1664;
		tanValues[60] = 1732;
		tanValues[61] = 1804;
		tanValues[62] = 1880;
		tanValues[63] = 1962;
		tanValues[64] = 2050;
		tanValues[65] = 2144;
		tanValues[66] = 2246;
		tanValues[67] = 2355;
		tanValues[68] = 2475;
		tanValues[69] = 2605;
		tanValues[70] = 2747;
		tanValues[71] = 2904;
		tanValues[72] = 3077;
		tanValues[73] = 3270;
		tanValues[74] = 3487;
		tanValues[75] = 3732;
		tanValues[76] = 4010;
		tanValues[77] = 4331;
		tanValues[78] = 4704;
		tanValues[79] = 5144;
		tanValues[80] = 5671;
		tanValues[81] = 6313;
		tanValues[82] = 7115;
		tanValues[83] = 8144;
		tanValues[84] = 9514;
		tanValues[85] = 11430;
		tanValues[86] = 14300;
		tanValues[87] = 19081;
		tanValues[88] = 28636;
		tanValues[89] = 57289;
		// Integer.MAX_VALUE is at least any int ratio, so the scan in computeAngle always stops by
		// index 90.
		tanValues[90] = 2147483647;
		tanTable = tanValues;

		int[] descendingValues = new int[91];

		descendingValues[0] = 1000;
		descendingValues[1] = 999;
		descendingValues[2] = 999;
		descendingValues[3] = 998;
		descendingValues[4] = 997;
		descendingValues[5] = 996;
		descendingValues[6] = 994;
		descendingValues[7] = 992;
		descendingValues[8] = 990;
		descendingValues[9] = 987;
		descendingValues[10] = 984;
		descendingValues[11] = 981;
		descendingValues[12] = 978;
		descendingValues[13] = 974;
		descendingValues[14] = 970;
		descendingValues[15] = 965;
		descendingValues[16] = 961;
		descendingValues[17] = 956;
		descendingValues[18] = 951;
		descendingValues[19] = 945;
		descendingValues[20] = 939;
		descendingValues[21] = 933;
		descendingValues[22] = 927;
		descendingValues[23] = 920;
		descendingValues[24] = 913;
		descendingValues[25] = 906;
		descendingValues[26] = 898;
		descendingValues[27] = 891;
		descendingValues[28] = 882;
		descendingValues[29] = 874;
		descendingValues[30] = 866;
		descendingValues[31] = 857;
		descendingValues[32] = 848;
		descendingValues[33] = 838;
		descendingValues[34] = 829;
		descendingValues[35] = 819;
		descendingValues[36] = 809;
		descendingValues[37] = 798;
		descendingValues[38] = 788;
		descendingValues[39] = 777;
		descendingValues[40] = 766;
		descendingValues[41] = 754;
		descendingValues[42] = 743;
		descendingValues[43] = 731;
		descendingValues[44] = 719;
		descendingValues[45] = 707;
		descendingValues[46] = 694;
		descendingValues[47] = 681;
		descendingValues[48] = 669;
		descendingValues[49] = 656;
		descendingValues[50] = 642;
		descendingValues[51] = 629;
		descendingValues[52] = 615;
		descendingValues[53] = 601;
		descendingValues[54] = 587;
		descendingValues[55] = 573;
		descendingValues[56] = 559;
		descendingValues[57] = 544;
		descendingValues[58] = 529;
		descendingValues[59] = 515;
		descendingValues[60] = 500;
		descendingValues[61] = 484;
		descendingValues[62] = 469;
		descendingValues[63] = 453;
		descendingValues[64] = 438;
		descendingValues[65] = 422;
		descendingValues[66] = 406;
		descendingValues[67] = 390;
		descendingValues[68] = 374;
		descendingValues[69] = 358;
		descendingValues[70] = 342;
		descendingValues[71] = 325;
		descendingValues[72] = 309;
		descendingValues[73] = 292;
		descendingValues[74] = 275;
		descendingValues[75] = 258;
		descendingValues[76] = 241;
		descendingValues[77] = 224;
		descendingValues[78] = 207;
		descendingValues[79] = 190;
		descendingValues[80] = 173;
		descendingValues[81] = 156;
		descendingValues[82] = 139;
		descendingValues[83] = 121;
		descendingValues[84] = 104;
		descendingValues[85] = 87;
		descendingValues[86] = 69;
		descendingValues[87] = 52;
		descendingValues[88] = 34;
		descendingValues[89] = 17;
		descendingValues[90] = 0;
		sinTable = descendingValues;
	}

	public Projectile(int typeId, int x, int y, MapObject target, int ownerId) {
		this.typeId = ((short) typeId);
		this.target = target;
		this.ownerId = ownerId;
		set(x, y);
	}

	// Angle in degrees (0-359) of the vector (dx, dy), looked up in the tangent table
	public static int computeAngle(int dx, int dy) {
		// A vertical vector gives 90 for positive dy and 270 otherwise, so (0, 0) returns 270.
		// This also keeps the division below from dividing by dx = 0.
		if (dx == 0) {
			return dy <= 0 ? 270 : 90;
		}
		// The slope |dy/dx| is scaled by 1024 through the shift by 10. For dx = 10 and dy = 10 the
		// ratio is 1024, and the first table entry not below it is at index 46.
		int ratio = Math.abs((dy << 10) / dx);

		int degrees = 0;
		// Finds the smallest degree whose table entry is at least ratio, giving a first-quadrant
		// angle of 0 to 90.
		for (;;) {
			if (degrees > 90) {
				degrees = 0;
				break;
			}
			if (tanTable[degrees] >= ratio)
				break;

			degrees++;
		}

		// Quadrant fix-ups from a base of 46: (-10, 10) gives 134, (-10, -10) gives 226 and (10,
		// -10) gives 314. (-10, 0) gives 180.
		if (dy >= 0 && dx < 0) {
			degrees = 180 - degrees;
		}
		if (dy < 0 && dx < 0) {
			degrees += 180;
		}
		if (dy < 0 && dx >= 0) {
			degrees = 360 - degrees;
		}

		return degrees;
	}

	/**
	 * Looks up the type data on every call, so typeId must stay a valid index into npcs.
	 */
	private AnimationData getData() {
		return (GameData.getInstance()).npcs[typeId];
	}

	/**
	 * One movement tick. The axis with the larger distance to the target centre takes the full
	 * step and the other axis a proportional share, and the new position is then appended to
	 * trail.
	 */
	private void step() {
		counter++;

		if (target != null) {
			int distX = GameUtil.abs((this.target.getCenterX() - posX));
			int distY = GameUtil.abs((target.getCenterY() - posY));

			int stepX = getData().speed;
			int stepY = stepX;

			// Type 6 with a non-negative owner uses two thirds of speed (speed 6 gives 4). Both
			// axes then start from that same step.
			if (typeId == 6 && ownerId >= 0) {
				stepY = (stepX << 1) / 3;
			}

			stepX = stepY;

			try {
				// The smaller distance is divided down. With step 6, distX 30 and distY 10, 30 / 6
				// = 5 and the y step is 10 / 5 = 2, giving a move of (6, 2).
				if (distY > distX) {
					stepX = distX / (distY / stepY);
				} else {
					int scaledY = distY / (distX / stepY);
					stepX = stepY;
					stepY = scaledY;
				}
			} catch (Exception e) {
				// When the larger distance is below the step, or the step is 0, the inner division
				// is by zero. The caught exception leaves both axes at the full step.
				stepX = stepY;
			}
			// Each axis moves at least 1 per tick, and an axis already level with the target
			// centre is left alone by the comparisons below.
			if (stepX <= 0)
				stepX = 1;
			if (stepY <= 0) {
				stepY = 1;
			}
			if (posX > target.getCenterX()) {
				this.posX = ((short) (this.posX - stepX));
			} else if (posX < target.getCenterX()) {
				this.posX = ((short) (this.posX + stepX));
			}
			if (posY > target.getCenterY()) {
				this.posY = ((short) (this.posY - stepY));
			} else if (posY < target.getCenterY()) {
				this.posY = ((short) (this.posY + stepY));
			}
		}

		// Drops the oldest point before adding, so trail holds at most offsets.length + 1 entries.
		// draw2 relies on this bound when it indexes offsets.
		if ((getData().offsets != null) && (trail.size() > getData().offsets.length))
			trail.removeElementAt(0);
		trail.addElement(new int[] { posX, posY });
	}

	/**
	 * Box edges are centred on (posX, posY) and use the size from the last draw. copy() gives the
	 * left edge, and isBlocked reads the target's copy() the same way.
	 */
	@Override
	public final int getRight() {
		return posX + width / 2;
	}

	@Override
	public final int copy() {
		return posX - width / 2;
	}

	@Override
	public final void draw2(GameCanvas graphics) {
		// The isBlocked() call here can itself register the impact, so drawing also drives hit
		// detection.
		if (!(this.isBlocked()) && !(GameUtil.isPlayableScreen()) && !(ConfigStore.getInstance()
				.isFlagSet(11)) && (typeId != 6 || ownerId < 0)) {

			int angle;

			if (getData().offsets != null && getData().offsets.length > 0) {
				// Walks the trail from the newest-but-one point back to the oldest, pairing each
				// with offsets[j]. The newest point is left for the main frame, and j stays below
				// offsets.length.
				for (int i = trail.size() - 2, j = 0; i >= 0; i--, j++) {
					int[] point = (int[]) trail.elementAt(i);

					// target is non-null here because isBlocked() returned false. Each trail
					// sprite faces from its own point toward the target centre.
					angle = computeAngle((target.getCenterX() - point[0]),
							(target.getCenterY() - point[1]));

					if (getData().kind == 1) {
						angle = this.angle;
					}
					// Flipping is turned on only around each draw call, so the canvas is left with
					// flipping off.
					graphics.setFlipped(true);

					SpriteCache.drawChar(graphics, getData().offsets[j], angle, point[0], point[1], 3);
					graphics.setFlipped(false);
				}
			}

			if (getData().frames != null && getData().frames.length > 0) {
				short s = this.getData().frames[frameIndex];

				angle = target.getCenterX() - posX;

				int j = target.getCenterY() - posY;

				graphics.setFlipped(true);

				int k = computeAngle(angle, j);

				if (getData().kind == 1) {
					k = this.angle;
				}
				short[] size = SpriteCache.drawChar(graphics, s, k, posX, posY, 3);

				graphics.setFlipped(false);

				// The drawn size becomes the box that the edge methods and isBlocked's overlap
				// test use.
				setSize(size[0], size[1]);
			}
		}
	}

	@Override
	public final int getTop() {
		return posY - height / 2;
	}

	@Override
	public final int getBottom() {
		return posY + height / 2;
	}

	@Override
	public final String getName() {
		return null;
	}

	@Override
	public final String getSummary() {
		return null;
	}

	@Override
	public final String getKind() {
		return null;
	}

	public final boolean isBlocked() {
		// Once latched, later calls return true without testing again or adding another effect.
		if (blocked) {
			return blocked;
		}

		if (target == null) {
			blocked = true;

			return blocked;
		}

		// Tests a 20 by 20 box around this position against the target's box.
		if (GameUtil.rectsOverlap(posX - 10, posY - 10, posX + 10, posY + 10, target.copy(), target.getTop(),
				target.getRight(), target.getBottom())) {

			if (ownerId > 0) {
				SkillEffect skillEffect = new SkillEffect(ownerId, target.posX, target.posY);

				PacketHandler.updateCurrent().particles.add(skillEffect);
			}

			blocked = true;
		} else if (GameUtil.distance(posX, posY, target.copy(), target.getTop()) > 800) {
			blocked = true;
		}

		return blocked;
	}

	public final void advance() {
		// Runs delay / 10 whole steps, plus one more when the remainder is non-zero and scaleX %
		// 10 is at most that remainder. For example, delay 25 runs 2 steps, and a third when
		// scaleX % 10 is 0 to 5.
		int steps = getData().delay / 10;
		int remainder = getData().delay % 10;

		for (int i = 0; i < steps; i++) {
			step();
		}

		if (remainder != 0 && (GameData.getInstance()).scaleX % 10 <= remainder) {
			step();
		}

		if (getData().frames != null) {
			int frameCount = getData().frames.length;

			if (getData().kind == 1) {
				// Kind 1 spins 30 degrees per advance, cycling 0, 30, ..., 330, 0.
				angle += 30;

				if (angle >= 360) {
					angle = 0;
				}
			}

			// With 3 frames, frameIndex runs 0, 1, 2, 0 from the first call.
			frameIndex++;

			if (frameIndex >= frameCount) {
				frameIndex = 0;
			}
		}
	}
}
