/*
 * Dialog that shows one SaveRecord: labelled title and name lines, its extra text wrapped into a
 * scrollable area, and, when hasData is true, an attached item with its value, tier and slot.
 * Button hits reach drawItem by event id: 1000 replies through the MailboxScreen parent, 1001
 * closes, 1002 asks for confirmation and the resulting 2002 sends the delete request, and 1003
 * sends packet 95 with the record type. getHitBoxes rebuilds the button, text, item-slot and
 * full-dialog boxes on each call.
 */
package com.game.screens;

import app.graphics.GameCanvas;
import com.game.bubble.GameUtil;
import com.game.bubble.Hitbox2;
import com.game.bubble.SaveRecord;
import com.game.bubble.ScrollView;
import com.game.bubble.Strings;
import com.e.network.FontStyle;
import com.e.network.GameData;
import com.e.network.Packet;
import com.game.menu.MailboxScreen;
import com.ui.screen.ItemGroup;
import com.ui.screen.Screen2;
import com.ui.ActionButton;

import java.util.Vector;

public final class ResultDialog extends ItemGroup {

	private SaveRecord res;

	private String[] labels;

	private ActionButton[] colBtns;

	private ScrollView[] colStates;
	private ScrollView textArea;
	private ScrollView svAv;
	
	
	public ResultDialog(int px, int py, int boxId, Screen2 parent, SaveRecord res) {
		this.parent = parent;
		this.res = res;
		this.set(px, py);

		// Records with data get 35 extra pixels of height for the item section.
		if (!res.hasData()) {
			this.setSize(200, 165);
		} else {
			this.setSize(200, 200);
		}

		colBtns = new ActionButton[4];
		// The item row sits at height - 50 and the bottom buttons at height - 26, so a 200-pixel
		// dialog puts them at 150 and 174.
		int y2 = height-50;

		int bottom = height-26;
		
		
		colBtns[0] = new ActionButton(this.width - 53, bottom, Strings.labelReply, parent, 1000,
				15);
		colBtns[0].setSize(49, 22);

		colBtns[1] = new ActionButton(this.width - 17, 3, "", parent, 1001,
				52);

		colBtns[2] = new ActionButton(this.width - 104, bottom, Strings.labelDelete, parent, 1002,
				15);
		colBtns[2].setSize(49, 22);

		// The action button exists only for records with data; otherwise its slot stays null, and
		// getHitBoxes skips null slots.
		if (res.hasData()) {
			colBtns[3] = new ActionButton(90, y2, Strings.labelAction, parent, 1003,
					15);
			colBtns[3].setSize(49, 18);
		}

		// The states are created after every button slot is assigned, so they line up index by
		// index with colBtns.
		colStates = createStates(colBtns);

		labels  = FontStyle.splitToArray(FontStyle.defaultStyle, res.extra, this.width-18);
		

		// The text area is 84 pixels tall with 14-pixel lines, so six lines show before scrolling.
		textArea = new ScrollView((byte) 1, 2, 40, this.width - 4, 84, 14, this.labels.length);

		// This single 28×28 cell anchors both the item slot drawing and the position of the item
		// window opened by a 1011 hit.
		svAv = new ScrollView((byte) 1, 54, y2-11, 28, 28,
				28, 1);
	}

	/**
	 * Records with data are never deleted here and only show a message in red (-65536). Otherwise
	 * ty = true opens a prompt that reports back as 2002, and ty = false sends the delete request
	 * for this record.
	 */
	private void submitResult(boolean ty) {
		try {
			if (res.hasData()) {

				GameData.getInstance().getScreen().showMessage(Strings.msgNotAvailable, -65536);

			} else {

				if (ty) {
					GameData.getInstance().getScreen().showPrompt(Strings.msgConfirmTitle, 2002, this);
				} else {
					Vector res1 = new Vector();
					res1.add(res);
					MailboxScreen.sendDeleteRequest(res1);
				}
			}

		} catch (Exception e) {
		}
	}

	public final void onClose() {
		parent.removeItem(this);
	}

	@Override
	public final void paint(GameCanvas g2d) {

		int t1 = g2d.getTranslateX();
		int t2 = g2d.getTranslateY();

		this.drawBorderedBox(g2d, 0, 0, this.width, this.height, 80, 55, 56);

		FontStyle.drawAligned(FontStyle.defaultStyle, g2d, Strings.labelTitle, 40, 12, 1, -10831436,
				-16777216);
		FontStyle.drawAligned(FontStyle.defaultStyle, g2d, res.desc, 45, 12, 0, -1,
				-16777216);
		

		FontStyle.drawAligned(FontStyle.defaultStyle, g2d, Strings.labelSub, 40, 26,  1, -10831436,
				-16777216);
		FontStyle.drawAligned(FontStyle.defaultStyle, g2d, res.name, 45, 26,  0, -3901063,
				-16777216);

		if(res.hasData()) {
			// Giá trị item
			FontStyle.drawAligned(FontStyle.defaultStyle, g2d, Strings.labelValue, 8, this.height-58, 0,
					-10831436, -16777216);

			FontStyle.drawAligned(FontStyle.defaultStyle, g2d, GameUtil.formatLong(res.getMaxValue()), 90, this.height-58, 0,
					-3089954, -16777216);

			// The first positive field in the order expB, expC, expD chooses tier 1, 2 or 3;
			// otherwise a positive expTime gives 6, and the default is 0.
			byte tier = 0;

			if (res.expB > 0) {
				tier = 1;
			} else if (res.expC > 0) {
				tier = 2;
			} else if (res.expD > 0) {
				tier = 3;
			} else if (res.expTime>0L) {
				tier = 6;
			}
			
			this.drawItemLabel(g2d, 90, this.height - 60, GameUtil.formatLong(res.getMaxValue()), tier);
			
			this.drawItemSlot(g2d, svAv.posX, svAv.posY, res.data, false);
			
		}
		
		// The text area's border extends 5 pixels above and below its scroll view.
		this.drawBorderedBox(g2d, 2, textArea.posY-5, this.width-4, textArea.height+10, 3, 55, 56);

		this.paintScrollBar(g2d, this.textArea);

		for (int i = 0; i < this.labels.length; i++) {
			if (textArea.isNearVisible(i)) {
				FontStyle.drawAligned(FontStyle.defaultStyle, g2d, labels[i], 10, 7 + (textArea.itemSize * i), 0,
						-1, -16777216);
			}

		}

		this.paintFrame(g2d);

		this.drawOffset(g2d, t1, t2);

		this.drawGroup(g2d, colBtns, t1, t2);

	}

	@Override
	public final void drawItem(Hitbox2 hb, int x, int y) {
		switch (hb.type) {

		case 1000:

			// The dialog closes before the reply starts; the cast requires the parent to be a
			// MailboxScreen.
			this.onClose();

			((MailboxScreen) parent).replyTo(res);

			break;

		case 1001:
			this.onClose();
			break;

		// Delete closes the dialog first and then asks for confirmation; the prompt targets this
		// dialog, so the 2002 answer still arrives here.
		case 1002: {
			this.onClose();
			submitResult(true);
		}
			break;

		case 1003:

			this.onClose();
			try {
				if (res.hasData()) {

					// Packet 95 carries only the record type as a short and is sent only when the
					// record has data.
					Packet msg = new Packet((byte) 95);
					msg.writeShort(res.type);
					msg.send();
				}

			} catch (Exception e) {
			}

			break;

		case 1011:

			
			// The item window opens 68 pixels above the item cell and becomes the parent's focused
			// item.
			parent.focusedItem = this.createItemWindow(parent, hb.owner.posX,hb.owner.posY-68, 28, res.data);
			
			break;

		case 2002:

			submitResult(false);

			break;

		default:
			break;
		}
	}

	@Override
	public final void update() {
		textArea.animate();
		svAv.animate();

		// The action button slot is cleared on every frame for records without data.
		if (!res.hasData()) {
			colBtns[3] = null;
		}
		
		syncStates(colBtns, colStates);
	}

	@Override
	public final Vector getHitBoxes() {
		Vector hitBoxes = new Vector();

		for (int i = 0; i < colStates.length; i++) {
			if (colStates[i] == null || colBtns[i] == null) {
				continue;
			}

			hitBoxes.addElement(colStates[i].createHitbox(colBtns[i].eventId, this));
		}

		hitBoxes.addElement(textArea.createHitbox(1010, this));

		hitBoxes.addElement(svAv.createHitbox(1011, this));
		
		// The full-size 1500 box is added last; drawItem has no case for 1500, so it falls through
		// to default.
		hitBoxes.addElement(new Hitbox2(1500, 0, 0, this.width, this.height, null, this));

		return hitBoxes;
	}
}
