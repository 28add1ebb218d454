/*
 * A map object drawn from the ActorData found at index kind in GameData's units table. Its bounds
 * are centred horizontally on posX, with posY as the bottom edge. advanceFrame moves stateTimer
 * through the current state's frame sequence, sets frame from it and updates the attached
 * SkillEffects. draw2 then renders that frame's mesh pieces, mirrored when dirty is set. Both
 * methods skip state 6.
 */
package com.game.bubble;

import java.util.Vector;

import app.graphics.GameCanvas;
import com.e.network.FontStyle;
import com.e.network.GameData;
import com.e.network.SpriteCache;
import com.ui.screen.MapObject;

public final class AnimatedSprite extends MapObject {
	/**
	 * Index into GameData's units table; it also gates the name label (2 and up), mirroring (above
	 * 2) and getTier.
	 */
	public short kind;
	
	/**
	 * Index into the unit's parts array, taken from the animation sequence in advanceFrame.
	 */
	private byte frame;
	public Vector effects;

	@Override
	public final int copy() {
		// Left edge: with posX 100 and width 40 the box spans 80 to 120.
		return posX - width / 2;
	}

	@Override
	public final int getRight() {
		return posX + width / 2;
	}

	@Override
	public final int getTop() {
		// posY is the bottom edge, so the top lies one full height above it.
		return posY - height;
	}

	@Override
	public final int getBottom() {
		return posY;
	}

	@Override
	public final String getName() {
		return getData().name;
	}

	@Override
	public final String getSummary() {
		return getData().hp + "/" + getData().hp;
	}

	@Override
	public final String getKind() {
		return getData().mp + "/" + getData().mp;
	}

	public AnimatedSprite(byte state4, int kind, int x, int y) {
		this.effects = new Vector();
		this.state4 = state4;
		this.kind = (short) kind;

		set(x, y);
		// Size comes from the unit data, so kind must be set before this call.
		setSize(getData().frameWidth, getData().frameHeight);

		// randomBelow(2) picks direction 3 or 2 with equal chance; advanceFrame later maps
		// direction 2 to mirrored drawing.
		if (GameUtil.randomBelow(2) == 0) {
			direction = 3;
		} else {
			direction = 2;
		}
	}
	
	@Override
	public final void draw2(GameCanvas g) {
		try {
			// Nothing is drawn in state 6 or while isPlayableScreen reports true.
			if (state4 == 6 || GameUtil.isPlayableScreen()) {
				return;
			}
			MeshData data = getData().parts[frame];
			for (int i = 0; i < data.triangles.length; i++) {
				// Mirrored drawing subtracts the piece's x offset and uses the reversed angle
				// table, flipping the figure horizontally.
				if (dirty) {
					SpriteCache.drawChar(g, data.triangles[i].coordX, GameUtil.codeToReverseAngle(data.triangles[i].kind),
							posX - data.triangles[i].coordY, posY + data.triangles[i].coordZ, 33);
				} else {
					SpriteCache.drawChar(g, data.triangles[i].coordX, GameUtil.codeToAngle(data.triangles[i].kind), posX
							+ data.triangles[i].coordY, posY + data.triangles[i].coordZ, 33);
				}
			}
			if (kind >= 2) {
				// The name sits 10 pixels above the top edge.
				FontStyle.drawText(g, getData().name, posX, posY - height - 10, 2, -1);
			}

		} catch (Exception e) {
		}
	}

	public final ActorData getData() {
		return GameData.getInstance().units[kind];
	}

	public final void advanceFrame() {
		try {
			if (state4 != 6) {
				stateTimer++;
				// The counter wraps: with a 4-frame sequence, 3 steps to 4 and then resets to 0.
				if (stateTimer >= getData().animations[state4].length) {
					stateTimer = 0;
				}
				frame = getData().animations[state4][stateTimer];
				// Walking backwards lets removeElement drop an expired effect without skipping the
				// next one.
				for (int i = effects.size() - 1; i >= 0; i--) {
					SkillEffect frame = (SkillEffect) effects.elementAt(i);
					frame.followTarget(this);
					if (frame.isExpired()) {
						effects.removeElement(frame);
					}
				}
				// Only kinds above 2 update dirty; lower kinds keep whatever value they already
				// had.
				if (kind > 2) {
					if (direction == 2) {
						dirty = true;
					} else {
						dirty = false;
					}
				}
		}
		} catch (Exception e) {
			GameUtil.noOp4();
		}
	}
	
	
	
	/**
	 * State 6 is not drawn and has no hit box.
	 */
	public final boolean isHidden() {
		return state4 == 6;
	}

	public final int getTier(){
		// For a non-negative kind this yields 1 to 5; kind 7 gives 7%5+1 = 3.
		return kind%5+1;
	}
	
}
