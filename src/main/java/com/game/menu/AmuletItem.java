/*
 * Holds up to six inlay items in a slot grid plus one result cell, draws them on tab 0, and on
 * that tab's button sends the inventory positions of the filled slots to the server. On tab 0 the
 * two grids add hit boxes typed by grid order, and drawItem turns those taps into a selection and
 * an item window. update animates the grids and runs the effect until it expires. onBack puts
 * every slot item back into the player's inventory and empties the slots.
 */
package com.game.menu;

import app.graphics.GameCanvas;
import com.e.network.FontStyle;
import com.e.network.GameData;
import com.e.network.Packet;
import com.game.bubble.GameUtil;
import com.game.bubble.GridScrollView;
import com.game.bubble.Hitbox2;
import com.game.bubble.Item;
import com.game.bubble.Player;
import com.game.bubble.SkillEffect;
import com.game.bubble.Strings;
import com.ui.ActionButton;
import com.ui.screen.ScreenManager;

import java.util.Vector;

/**
 * Amulet page: inlay items placed from the inventory tab (ItemTooltip events 138 and 139) wait in
 * slots; the button of tab 0 ("Khảm bùa") sends them. The server's item update shows the new item with
 * effect 114 and empties the slots (PacketHandler.applyItemUpdate).
 */
public final class AmuletItem extends ItemShopPanel {

   /**
    * Index 0 is the slot grid and index 1 the single result cell; the order sets their hit box
    * types in getHitBoxes.
    */
   private GridScrollView[] grids = new GridScrollView[2];
   private ActionButton closeButton;
   public Item[] slots = new Item[6];
   public Item item;
   /**
    * The last grid touched on tab 0: 1 for the slots, 2 for the result item.
    */
   public int mode;
   public SkillEffect effect;

   public AmuletItem(ScreenManager navigator) {
      super(navigator, new String[]{Strings.amuletTitle});
      this.grids[0] = new GridScrollView((byte)1, 14, this.getRowHeight() + 20, 64, 96, 32, 3, 2);
      this.grids[1] = new GridScrollView((byte)1, 124, this.getRowHeight() + 20, 30, 30, 30, 1, 1);
      // The button's event 0 arrives in drawItem as a hit box of type 0, which sends the request.
      this.closeButton = this.addButton(this.width - 70, this.height - 33, Strings.amuletTitle, this, 0, -8);
      this.addToTab(this.closeButton, 0);
   }

   @Override
   public final void paint(GameCanvas g) {
      super.paint(g);
      // Other tabs and the pending state draw only what the superclass paints.
      if(!this.isPending() && this.getSelectedTab() == 0) {
         FontStyle.drawAligned(FontStyle.defaultStyle, g, Strings.amuletBonusTitle, 14, this.getRowHeight() + 9, 0, -10831436, -16777216);
         this.drawItemSlotWithText(g, this.grids[1].posX, this.grids[1].posY, this.item, this.grids[1].selectedIndex >= 0, Strings.slotPrompt);
         this.paintScrollBar(g, this.grids[0]);
         for(int row = 0; row < this.grids[0].itemCount; ++row) {
            for(int col = 0; col < this.grids[0].columns; ++col) {
               // Slots fill row by row: with c columns, row 1 column 0 is slot c.
               int index = this.grids[0].columns * row + col;
               this.drawItemSlotPlain(g, col * this.grids[0].itemSize, row * this.grids[0].itemSize, this.slots[index], index == this.grids[0].selectedIndex);
            }
         }
         this.paintFrame(g);
         if(this.effect != null) {
            this.effect.drawAt(g, this.grids[1].posX + this.grids[1].itemSize / 2, this.grids[1].posY + this.grids[1].itemSize / 2);
         }
      }
   }

   @Override
   public final void drawItem(Hitbox2 hitbox, int x, int y) {
      // This runs onBack before the superclass sees the same box, so the slot items are back in
      // the inventory first.
      if(this.getSelectedTab() == this.getTabCount() && hitbox.type == 0) {
         this.onBack();
      }
      super.drawItem(hitbox, x, y);
      if(this.getSelectedTab() == 0) {
         switch(hitbox.type) {
         case 0:
            try {
               int count = 0;
               for(int i = 0; i < this.slots.length; ++i) {
                  if(this.slots[i] != null) {
                     ++count;
                  }
               }
               // Nothing is sent when every slot is empty; only a status line appears.
               if(count == 0) {
                  GameData.getInstance().getScreen().showStatus(Strings.slotPrompt, -65536);
                  return;
               }
               // Guess: 109 follows the 104..108 requests of the sibling item pages; the code
               // shows no type for this request.
               Packet packet = new Packet((byte)109);
               // The count must equal the number of shorts that follow, so both loops use the same
               // null test; with slots 0 and 3 filled this writes 2, then those two sortIndex
               // values in slot order.
               packet.writeByte(count);
               for(int i = 0; i < this.slots.length; ++i) {
                  if(this.slots[i] != null) {
                     packet.writeShort(this.slots[i].sortIndex);
                  }
               }
               packet.send();
            } catch (Exception e) {
               // A failure while building or sending leaves the slots unchanged.
               GameUtil.noOp4();
            }
            return;
         case 1001:
            this.mode = 1;
            // Only one grid keeps a selection, so at most one cell is drawn selected.
            this.grids[1].selectedIndex = -1;
            this.grids[0].selectedIndex = hitbox.owner.selectedIndex;
            // A tap outside any cell leaves selectedIndex negative and opens no window.
            if (hitbox.owner.selectedIndex >= 0)
               this.focusedItem = createItemWindowFromGrid(hitbox, this, this.slots[hitbox.owner.selectedIndex]);
            return;
         case 1002:
            this.mode = 2;
            this.grids[0].selectedIndex = -1;
            this.grids[1].selectedIndex = hitbox.owner.selectedIndex;
            this.focusedItem = createItemWindowFromGrid(hitbox, this, this.item);
            return;
         default:
            return;
         }
      }
   }

   @Override
   public final void update() {
      super.update();
      if(this.getSelectedTab() == 0) {
         for(int i = 0; i < this.grids.length; ++i) {
            this.grids[i].animate();
         }
      }
      if(this.effect != null) {
         this.effect.update();
         // Dropping the expired effect stops paint from drawing it.
         if(this.effect.isExpired()) {
            this.effect = null;
         }
      }
   }

   @Override
   public final Vector getHitBoxes() {
      Vector boxes = super.getHitBoxes();
      if(this.getSelectedTab() == 0) {
         for(int i = 0; i < this.grids.length; ++i) {
            // This gives type 1001 to the slot grid and 1002 to the result cell, the cases
            // drawItem handles.
            boxes.addElement(this.grids[i].createHitbox(i + 1001, this));
         }
      }
      return boxes;
   }

   @Override
   public final void onBack() {
      // Slot items go back to their inventory positions, as on the sibling pages.
      super.onBack();
      for(int i = 0; i < this.slots.length; ++i) {
         if(this.slots[i] != null) {
            // sortIndex is the same value sent to the server; clearing each slot afterwards makes
            // a second onBack do nothing.
            Player.getInstance().inventory[this.slots[i].sortIndex] = this.slots[i];
            this.slots[i] = null;
         }
      }
   }
}
