/*
 * A clickable button widget whose short kind picks both its size (setType) and how paint() draws
 * it: sprites, scaled pixmaps, borders and labels, some showing live counts read from
 * PacketHandler.updateCurrent(). paint() runs once more on its first call and then only once per
 * call, using the state byte. update() advances the animation frames, runs a delayed fade-out, and
 * opens the ShopMenu after a 500 ms hold on event 1020. Clicks arrive through drawItem() and
 * enter(), which forward eventId or the hit box type to parent.handleAction and may play a sound.
 * getHitBoxes() offers one box the size of the button.
 */
package com.ui;

import com.app.login.PacketHandler;
import com.app.screen.PixmapUtil;
import com.app.screen.SoundManager;
import com.e.network.FontStyle;
import com.e.network.GameData;
import com.e.network.SpriteCache;
import com.game.bubble.DragMover;
import com.game.bubble.GameUtil;
import com.game.bubble.Hitbox2;
import com.game.menu.ShopMenu;
import com.game.screens.BufferCursor;
import com.ui.screen.DrawableElement;
import com.ui.screen.Screen2;
import app.graphics.GameCanvas;

import java.util.Vector;

public class ActionButton extends DrawableElement {

	/**
	 * Long.MIN_VALUE marks that no hold has started. Only onHide() clears it.
	 */
	private long holdStart = Long.MIN_VALUE;

	/**
	 * Id sent to the parent on enter() and used as the hit box type in getHitBoxes(); 1020 also
	 * turns on the hold-to-open-shop check in update().
	 */
	public int eventId;

	public String text;

	/**
	 * Selects the size branch in setType() and the draw branch in paint(); it is also passed as
	 * the sprite or pixmap id in many branches.
	 */
	public short kind;

	/**
	 * 0 before the first paint, 1 during its second pass, 2 afterwards; canDraw() reads it.
	 */
	private byte state;

	/**
	 * -1 means no fade; -2 waits for 5000 ms after onHide(); a positive value is the alpha passed
	 * to setAlpha and drops by one per update(); at 0 the default branch of paint draws nothing.
	 */
	public int timer = -1;

	private long timestamp;

	public boolean hidden;

	/**
	 * Sprite ids cycled for kind 82 only; null for every other kind, so update() skips the frame
	 * step.
	 */
	private int[] frames;

	private int frameIndex = 0;
	public int frame;

	/**
	 * parent and text are set before setType, so the kind and size are in place before the first
	 * paint.
	 */
	public ActionButton(int x, int y, String label, Screen2 owner, int id, int type) {
		text = label;
		parent = owner;
		eventId = id;
		set(x, y);
		setType(type);
	}

	/**
	 * Sets kind and, for known values, the width and height. Kinds without a case keep whatever
	 * size the widget already had. For example, kind 82 becomes 21x21 and gets ten frame ids,
	 * which paint draws centred.
	 */
	public final void setType(int type) {
		kind = (short) type;

		switch (type) {

		case -9:
		case -6:
		case -5:
		case -4:
		case -3:
			setSize(44, 20);
			break;
		case -8:
			setSize(60, 23);
			break;
		case -7:
			setSize(50, 20);
			break;
		case -2:
			setSize(20, 20);
			break;
		case 6:
			setSize(22, 22);
			break;
		case 7:
			setSize(74, 23);
			break;
		case 12:
		case 23:
		case 33:
		case 38:
		case 39:
		case 57:
		case 58:
			setSize(16, 16);
			break;
		case 13:
			setSize(130, 24);
			break;
		case 14:
		case 36:
		case 49:
		case 59:
		case 67:
		case 75:
		case 76:
		case 77:
		case 78:
		case 81:
		case 84:
		case 85:
		case 455:
		case 522:
			setSize(21, 21);
			break;
		case 15:
			setSize(70, 22);
			break;
		case 16:
			setSize(28, 28);
			break;
		case 17:
			setSize(44, 44);
			break;
		case 18:
			setSize(30, 30);
			break;
		case 19:
			setSize(30, 30);
			break;
		case 20:
			setSize(70, 70);
			break;
		case 21:
			setSize(74, 15);
			break;
		case 25:
			setSize(28, 20);
			break;
		case 42:
		case 61:
			setSize(30, 30);
			break;
		case 43:
		case 66:
		case 74:
		case 86:
		case 457:
		case 554:
			setSize(18, 18);
			break;
		case 52:
			setSize(14, 14);
			break;
		case 65:
			setSize(18, 18);
			break;
		case 79:
			setSize(73, 83);
			break;
		case 82:
			setSize(21, 21);
			frames = new int[] { 529, 530, 531, 532, 533, 534, 535, 536, 537, 538 };
			break;
		case 286:
		case 287:
			setSize(15, 12);
			break;
		case 288:
			setSize(15, 14);
			break;
		case 311:
		case 312:
		case 313:
		case 368:
		case 539:
			setSize(25, 25);
			break;
		case 373:
			setSize(50, 16);
			break;
		case 374:
			setSize(16, 16);
			break;
		case 382:
			setSize(16, 16);
			break;
		case 398:
			setSize(18, 16);
			break;
		case 524:
			setSize(52, 18);
			break;
		default:
			break;
		}

	}

	@Override
	public void paint(GameCanvas canvas) {
		// Saved translation, restored after the state-1 pass; they stay 0 on any pass that does
		// not read them.
		int tx = 0;
		int ty = 0;
		try {
			if (highlighted) {
				return;
			}
			// Only the second pass (state 1) saves the translation and moves it to -5000,-5000
			// before drawing.
			if (state == 0x1) {
				tx = canvas.getTranslateX();
				ty = canvas.getTranslateY();
				setTranslation(canvas, -5000, -5000);
			}
			// Local copy of the field, compared below with int literals; 0xfffffffd is -3 as an
			// int, so the comparison matches the short -3.
			short kind = this.kind;
			if (canDraw()) {
				canvas.setBatchParam(0x1e);
			}
			try {
				int style = 0;

				// cases that return draw their own label; the others fall through to the label below
				switch (this.kind) {

				case -9:
				case -6:
				case -5:
				case -4:
				case -3:
					PixmapUtil.drawScaled(canvas, 15, frame, 1, 1, width - 2, height - 2);
					canvas.resetShader();
					// Maps kind to label style: -3 gives 2, -4 gives 3, -6 gives 1, -9 gives 4,
					// and -5 keeps 0; styles 0 and 1 sit one pixel higher than 2 to 4.
					if (kind == 0xfffffffd) {
						style = 0x2;
					} else if (kind == 0xfffffffc) {
						style = 0x3;
					} else if (kind != 0xfffffffb) {
						if (kind == 0xfffffffa) {
							style = 0x1;
						} else if (kind == 0xfffffff7) {
							style = 0x4;
						}
					}
					if (style == 0 || style == 0x1) {

						if (canDraw()) {
							drawItemLabel(canvas, width / 2 - 13 + 1, height / 2, "", (byte) style);

						} else {

							drawItemLabel(canvas, width / 2 - 13, height / 2 - 1, "", (byte) style);

						}
					} else {

						if (canDraw()) {
							drawItemLabel(canvas, width / 2 - 13 + 1, height / 2 + 1, "", (byte) style);
						} else {

							drawItemLabel(canvas, width / 2 - 13, height / 2, "", (byte) style);
						}
					}
					canvas.setTint(3432304);
					canvas.drawBorder(0x0, 0x0, width - 1, height - 1);
					canvas.setTint(1651003);
					canvas.drawBorder(0x1, 0x1, width - 2 - 1, height - 2 - 1);
					break;
				case -8:
					// When disabled, sprite 370 is drawn with a grey label and the method returns,
					// skipping the shared label.
					if (disabled) {
						SpriteCache.drawClient(canvas, 370, frame, 0, 0, 0x14);
						FontStyle.drawAligned(FontStyle.defaultStyle, canvas, text, width / 2, height / 2, 0x2, -3089954,
								0x00000000
						);
						return;
					}
					SpriteCache.drawClient(canvas, 7, frame, 0, 0, 0x14);
					break;
				case -7:
					PixmapUtil.drawScaled(canvas, 15, frame, 1, 1, width - 2, height - 2);
					canvas.resetShader();
					canvas.setTint(3432304);
					canvas.drawBorder(0x0, 0x0, width - 1, height - 1);
					canvas.setTint(1651003);
					canvas.drawBorder(0x1, 0x1, width - 2 - 1, height - 2 - 1);
					if (canDraw()) {
						FontStyle.drawAligned(FontStyle.defaultStyle, canvas, text, width / 2 + 1, height / 2 + 1, 0x2,
								-6908266, -15191233
						);
					} else {

						FontStyle.drawAligned(FontStyle.defaultStyle, canvas, text, width / 2, height / 2, 0x2, -6908266, -16777216
						);
					}
					return;
				case -2:
					if (canDraw()) {
						FontStyle.drawAligned(FontStyle.defaultStyle, canvas, text, width / 2 + 1, height / 2 + 1, 0x2,
								-2560, -15191233
						);
					} else {

						FontStyle.drawAligned(FontStyle.defaultStyle, canvas, text, width / 2, height / 2, 0x2, -2560, -16777216
						);
					}
					return;
				case 7:
					if (disabled) {

						PixmapUtil.drawScaled(canvas, 370, 0, 0, 0x0, 74, height);
						FontStyle.drawAligned(FontStyle.defaultStyle, canvas, text, width / 2, height / 2, 0x2, -3089954,
								0x00000000
						);
						return;
					}
					PixmapUtil.drawScaled(canvas, kind, 0, 0, 0x0, 74, height);
					break;
				case 13:
					SpriteCache.drawClient(canvas, kind, frame, 0, 0, 0x14);
					if (canDraw()) {
						FontStyle.drawAligned(FontStyle.italicStyle, canvas, text, width / 2 + 1, height / 2, 0x2, 0xffffffff, -16742145
						);
					} else {

						FontStyle.drawAligned(FontStyle.italicStyle, canvas, text, width / 2, height / 2 - 1, 0x2, 0xffffffff, -16742145
						);
					}
					return;
				case 14:
				case 17:
				case 78:
				case 313:
				case 522:
					if (canDraw()) {
						SpriteCache.drawClient(canvas, kind, frame, 0, 0, 0x14);
					}

					break;
				case 15:
					PixmapUtil.drawScaled(canvas, kind, frame, 1, 1, width - 2, height - 2);
					canvas.resetShader();
					canvas.setTint(3432304);
					canvas.drawBorder(0x0, 0x0, width - 1, height - 1);
					canvas.setTint(1651003);
					canvas.drawBorder(0x1, 0x1, width - 2 - 1, height - 2 - 1);
					break;
				case 25:
					PixmapUtil.drawScaled(canvas, 15, frame, 1, 1, width - 2, height - 2);
					SpriteCache.drawClient(canvas, kind, frame, 14, 10, 3);
					canvas.resetShader();
					canvas.setTint(3432304);
					canvas.drawBorder(0x0, 0x0, width - 1, height - 1);
					canvas.setTint(1651003);
					canvas.drawBorder(0x1, 0x1, width - 2 - 1, height - 2 - 1);

					break;
				case 33:
				case 38:
					SpriteCache.drawClient(canvas, 107, frame, -2, -2, 0x14);
					SpriteCache.drawClient(canvas, kind, frame, 0, 0, 0x14);
					break;
				case 36:
					if (canDraw()) {
						SpriteCache.drawClient(canvas, kind, frame, 0, 0, 0x14);
					}

					// Blinks sprite 0x4d while the cursor is active; scaleX mod 20 in 13..19 shows
					// it, so it is visible 7 of every 20 counts.
					if (BufferCursor.isActive() && GameData.getInstance().scaleX % 20 > 12) {
						SpriteCache.drawClient(canvas, 0x4d, 0x0, 0x0, 0x0, 0x0);
					}

					break;
				case 42:

					SpriteCache.drawClient(canvas, kind, frame, 0, 0, 0x14);
					if (canDraw()) {
						FontStyle.drawAligned(FontStyle.italicStyle, canvas, text, width / 2, height / 2, 0x2, 0xffffffff, 0xffff0000
								);
					} else {

						FontStyle.drawAligned(FontStyle.boldStyle, canvas, text, width / 2, height / 2, 0x2, 0xffffffff, 0xffff0000
								);
					}
					return;
				case 49:
					if (canDraw()) {
						SpriteCache.drawClient(canvas, kind, frame, 0, 0, 0x14);
					}

					// Same 7-of-20 blink, for sprite 0x4b while the current handler is busy.
					if (PacketHandler.updateCurrent().busy && GameData.getInstance().scaleX % 20 > 12) {

						SpriteCache.drawClient(canvas, 0x4b, 0x0, 0x0, 0x0, 0x0);
					}

					break;
				case 79:
					// text must hold at least two space-separated words; with one word, arr[1]
					// throws after arr[0] is drawn, and the inner catch prints the trace.
					String[] arr = text.split(" ");

					if (canDraw()) {
						PixmapUtil.drawText(canvas, 79, 0, -0x2, -0x2, 0x69);

						FontStyle.drawAligned(FontStyle.styles[0x6], canvas, arr[0], width / 2 + 1, height / 2 + 1 - 3, 0x02, 0xffffffff,
								-16742145
						);
						FontStyle.drawAligned(FontStyle.styles[0x6], canvas, arr[1], width / 2 + 1, height / 2 + 1 + 10, 0x2,
								0xffffffff, -16742145
						);
					} else {

						SpriteCache.drawClient(canvas, kind, frame, 0, 0, 0x14);

						FontStyle.drawAligned(FontStyle.styles[0x6], canvas, arr[0], width / 2, height / 2 - 3, 0x02, 0xffffffff, 0x00000000
						);

						FontStyle.drawAligned(FontStyle.styles[0x6], canvas, arr[1], width / 2, height / 2 + 10, 0x2, 0xffffffff,
								0x00000000
						);
					}

					return;
				case 82:
					if (canDraw()) {
						SpriteCache.drawClient(canvas, kind, frame, 0, 0, 0x14);
					}
					// Draws the current animation frame centred, one pixel right and down;
					// frameIndex is advanced by update().
					SpriteCache.drawClient(canvas, frames[frameIndex], 0, width / 2 + 1, height / 2 + 1, 0x3);
					break;
				case	286:
				case	287:
				case	288:
				if (canDraw()) {
					SpriteCache.drawClient(canvas, kind, frame, 1, 1, 0x14);
				} else {

					SpriteCache.drawClient(canvas, kind, frame, 0, 0, 0x14);
				}

				break;
				case 311:

					if (canDraw()) {

						SpriteCache.drawClient(canvas, kind, frame, 0, 0, 0x14);
					}
					// Shows the current handler's colCount under the icon; 312 and 368 draw
					// cursorX2 and the store member count the same way.
					FontStyle.drawAligned(FontStyle.emptyStyle, canvas, "" + PacketHandler.updateCurrent().colCount, width / 2, height / 2 + 7, 2, 0xffffffff,
							0xff000000
					);

					break;
				case 312:

					if (canDraw()) {

						SpriteCache.drawClient(canvas, kind, frame, 0, 0, 0x14);
					}
					FontStyle.drawAligned(FontStyle.emptyStyle, canvas, "" + PacketHandler.updateCurrent().cursorX2, width / 2, height / 2 + 7, 2, 0xffffffff,
							0xff000000
					);

					break;
				case 368:

					SpriteCache.drawClient(canvas, kind, frame, 0, 0, 0x14);
					FontStyle.drawAligned(FontStyle.emptyStyle, canvas, "" + PacketHandler.updateCurrent().store.members.size(), width / 2 + 1, height / 2 + 7,
							0x2, 0xffffffff, 0xff000000
					);

					break;
				case 373:
					if (canDraw()) {
						FontStyle.drawAligned(FontStyle.defaultStyle, canvas, text, width / 2 + 1, height / 2 + 1, 0x2,
								-3476028, -16777216
						);
					} else {

						FontStyle.drawAligned(FontStyle.defaultStyle, canvas, text, width / 2, height / 2, 0x2, -3476028, -16777216
						);
					}
					return;
				case 374:
					if (canDraw()) {
						SpriteCache.drawClient(canvas, kind, frame, 0, 0, 0x14);
					}
					return;
				case 398:
					if (canDraw()) {

						SpriteCache.drawClient(canvas, kind, frame, -1, 1, 0x14);
					} else {

						SpriteCache.drawClient(canvas, kind, frame, 0, 0, 0x14);
					}

					return;
				case 539:

					SpriteCache.drawClient(canvas, kind, frame, 0, 0, 0x14);
					// Draws the item sprite and cursorIndex only when activeTurn is a valid index
					// into GameData items, that is 0 to length minus 1.
					if (PacketHandler.updateCurrent().activeTurn >= 0) {
						if (PacketHandler.updateCurrent().activeTurn < GameData.getInstance().items.length) {
							SpriteCache.drawClient(canvas, GameData.getInstance().items[PacketHandler.updateCurrent().activeTurn].spriteId, frame, width / 2, height / 2,
									3);
							FontStyle.drawAligned(FontStyle.emptyStyle, canvas, "" + PacketHandler.updateCurrent().cursorIndex, width / 2, height / 2 + 7, 2, 0xffffffff,
									0xff000000
							);
						}
					}
					break;
				default:
					// Fade handling: timer 0 hides the sprite entirely, and a positive timer draws
					// it at that alpha, then resets alpha.
					if (timer == 0) {
						return;
					}
					if (timer > 0) {
						canvas.setAlpha(timer);
					}
					SpriteCache.drawClient(canvas, kind, frame, 0, 0, 0x14);
					if (timer > 0) {
						canvas.resetAlpha();

					}
					break;

				}
				// Branches that break reach this shared label. It is grey when disabled, otherwise
				// white, shifted one pixel while canDraw() is true.
				if (disabled) {
					FontStyle.drawAligned(FontStyle.defaultStyle, canvas, text, width / 2, height / 2, 0x2, -11184811,
							0x00000000
					);
				} else {

					if (canDraw()) {
						FontStyle.drawText(canvas, this.text, width / 2 + 1, height / 2 + 1, 0x2, 0xffffffff);
					} else {
						FontStyle.drawText(canvas, text, width / 2, height / 2, 0x2, 0xffffffff);
					}
				}

			} catch (Exception e) {
				// Drawing errors are printed; the finally still resets the shader if canDraw() set
				// the batch param.
				e.printStackTrace();
			} finally {
				if (canDraw()) {
					canvas.resetShader();
				}
			}
		} catch (Exception e) {
			// Errors from the translation steps are swallowed so the state transition in the
			// finally still runs.
			GameUtil.noOp4();
		} finally {
			// state 0 renders a second time; state 1 restores the saved translation
			if (state == 0x0) {
				state = 0x1;
				paint(canvas);
			} else if (state == 0x1) {
				state = 0x2;
				setTranslation(canvas, tx, ty);
			}
		}
	}

	/**
	 * On the first paint call the state-0 pass usually draws the normal look, and the state-1 pass
	 * at the shifted translation draws the pressed look.
	 */
	public final boolean canDraw() {
		// True only while not disabled or highlighted, and then only on the state-1 pass, while
		// hidden is set, or while isExpired(0) holds. Most branches use it to pick the pressed
		// look, often offset by one pixel.
		return !disabled && !highlighted && (state == 1 || hidden || isExpired(0));
	}

	@Override
	public final void drawItem(Hitbox2 box, int x, int y) {
		if(disabled || highlighted){
			return;
		}
			if (box.owner != null && box.owner instanceof DragMover) {
				if (!((DragMover)box.owner).moved) {
					parent.handleAction(box.type, null, this);
					SoundManager.getInstance().playFirstSound();
				}
			} else {
				parent.handleAction(box.type, null, this);
				if (box.type != 1080
						&& box.type != 1081) {
					if (parent instanceof PacketHandler) {
						if (box.type != 1001 && box.type != 1002 && box.type != 1003 && box.type != 1004
								&& (box.type < 1020 || box.type >= 1030)) {
							SoundManager.getInstance().playFirstSound();
						}
					} else {
						SoundManager.getInstance().playFirstSound();
					}
				}
			}
		
	}

	@Override
	public final void enter() {
		if (canDraw()) {
			parent.handleKeyData(eventId, null);

		}
		if (input.isConfirm()) {
			parent.handleAction(eventId, null, this);

		}
	}

	@Override
	public void onHide() {
		// Resetting holdStart restarts the 500 ms hold in update(); a waiting fade (-2) gets its
		// start time here.
		super.onHide();
		holdStart = Long.MIN_VALUE;
		if (timer == -0x2) {
			timestamp = GameUtil.now();
		}
	}

	@Override
	public final void update() {
		// Frame step happens when scaleX is a multiple of 4, wrapping to 0 after the last entry;
		// with ten frames, a full cycle takes ten such steps.
		if (frames != null && GameData.getInstance().scaleX % 0x4 == 0x0) {
			frameIndex++;
			if (frameIndex >= frames.length) {
				frameIndex = 0;
			}
		}
		// -2 means wait. Once 5000 ms have passed since onHide() stamped timestamp, the fade starts
		// at 100.
		if (timer == -0x2) {
			if (GameUtil.now() - timestamp >= 5000L) {
				timer = 0x64;
			}
		} else if (timer > 0x0) {
			timer--;
		}
		if (eventId == 1020) {
			// The hold counts only while canDraw() holds, the parent is a PacketHandler and the
			// shop is closed. The first qualifying update stamps holdStart, and after 500 ms the
			// shop opens and the handler's target and facing flag are cleared. Because holdStart
			// is cleared only in onHide(), a later hold without onHide() opens the shop at once.
			if (canDraw()
					&&
					parent instanceof PacketHandler && !ShopMenu.getInstance().isEnabled()) {
				if (holdStart == Long.MIN_VALUE) {
					holdStart = GameUtil.now();
				} else if (GameUtil.now() - holdStart >= 500L) {
					ShopMenu.sessionFlag = true;
					ShopMenu.getInstance().setEnabled(true);
					PacketHandler.updateCurrent().target = null;
					PacketHandler.updateCurrent().facingFlag = false;
				}
			}
		}
	}

	@Override
	public Vector getHitBoxes() {
		Vector vector = new Vector();
		// No hit area while disabled or highlighted, matching the early returns in handleEvent and
		// render.
		if (disabled || highlighted) {
			return vector;
		}
		// One box covering the whole button from its origin, typed with eventId and owned by no
		// mover, so drawItem() takes the non-drag path.
		vector.addElement(new Hitbox2(eventId, 0, 0, width, height, null, this));
		return vector;
	}
}
