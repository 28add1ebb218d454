/*
 * Runs the compose screen. Items held in inputItems and materialItems are drawn in two slot grids,
 * a tap on a slot opens an item window for it, and the action hit sends the input plus every
 * filled material slot to the server in one packet. update animates the grids, ages the effect and
 * counts animTimer down each frame, and paint draws from those same fields. Held items go back to
 * the player's inventory through onBack, or through selectTab for the input slot only.
 */
package com.game.menu;

import app.graphics.GameCanvas;
import com.e.network.FontStyle;
import com.e.network.GameData;
import com.e.network.Packet;
import com.e.network.SpriteCache;
import com.game.bubble.GameUtil;
import com.game.bubble.GridScrollView;
import com.game.bubble.Hitbox2;
import com.game.bubble.Item;
import com.game.bubble.Player;
import com.game.bubble.ScrollView;
import com.game.bubble.SkillEffect;
import com.game.bubble.Strings;
import com.ui.ActionButton;
import com.ui.screen.ScreenManager;

import java.util.Vector;

/**
 * Compose page with one input slot and a grid of six material slots. Items placed here are kept
 * out of the player's inventory until the request is sent or onBack puts them back.
 */
public final class ComposePage extends ItemShopPanel {

   /**
    * Index 0 is the input slot and index 1 the material grid. getHitBoxes gives them hit ids 1001
    * and 1002, which are the cases drawItem switches on.
    */
   private GridScrollView[] slots3 = new GridScrollView[2];
   private ActionButton closeButton4;
   public Item[] inputItems = new Item[2];
   /**
    * Slots fill row by row: row r, column c is index columns * r + c, so with 2 columns, row 1,
    * column 1 is index 3. Null entries count as empty.
    */
   public Item[] materialItems = new Item[6];
   public int mode;
   public int animTimer = 0;
   /**
    * When set, the next switch to tab 1 moves the input items back to the inventory and clears the
    * flag.
    */
   public boolean itemsPending;
   public SkillEffect effect;
   // Result of the last compose, set by PacketHandler.applyTradeUpdate: 1 success, 2 failure, 3 failure with the flag set.
   public int effectMode;


   public ComposePage(ScreenManager var1) {
      super(var1, new String[]{Strings.pageTitles[0]});
      this.slots3[0] = new GridScrollView((byte)1, 124, this.getRowHeight() + 20, 30, 30, 30, 1, 1);
      this.slots3[1] = new GridScrollView((byte)1, 14, this.getRowHeight() + 20, 64, 96, 32, 3, 2);
      this.closeButton4 = this.addButton(this.width - 70, this.height - 33, Strings.pageTitles[0], this, 0, -8);
      this.addToTab(this.closeButton4, 0);
   }

   /**
    * Every grid is cleared before var2 is set, so at most one slot is highlighted across both
    * grids. drawItem passes the grid's own selectedIndex, so that grid keeps its choice.
    */
   private void selectSlot(ScrollView var1, int var2) {
      for(int var3 = 0; var3 < this.slots3.length; ++var3) {
         this.slots3[var3].selectedIndex = -1;
      }

      var1.selectedIndex = var2;
   }

   @Override
   public final void paint(GameCanvas var1) {
      if(this.getTabCount() <= 0) {
         drawPanel(var1, this.posX, this.posY, this.width, this.height, Strings.panelTitle, (byte)2, this.showFooter);
      } else {
         super.paint(var1);
      }

      if(!this.isPending() && this.getSelectedTab() == 0) {
         FontStyle.drawAligned(FontStyle.defaultStyle, var1, Strings.composeHint, 14, this.getRowHeight() + 9, 0, -10831436, -16777216);
         FontStyle.drawAligned(FontStyle.defaultStyle, var1, Strings.inputLabel, 89, this.getRowHeight() + 65, 0, -10831436, -16777216);
         FontStyle.drawAligned(FontStyle.defaultStyle, var1, Strings.materialLabel, 89, this.getRowHeight() + 80, 0, -10831436, -16777216);
         this.drawItemSlotWithText(var1, this.slots3[0].posX, this.slots3[0].posY, this.inputItems[0], this.slots3[0].selectedIndex >= 0, Strings.slotPrompt);
         // x steps back by up to 2 pixels as scaleX grows, moving once every three units: scaleX 7
         // gives 7 / 3 = 2 and 2 % 3 = 2, so x is 90.
         SpriteCache.drawClient(var1, 95, 0, 92 - GameData.getInstance().scaleX / 3 % 3, this.getRowHeight() + 25, 20);
         // the result blinks while the timer runs (only a result, 111, starts it)
         if(this.animTimer > 0 && this.animTimer % 14 > 2) {
            // The hint shows on 11 of every 14 frames: a timer of 31 gives 31 % 14 = 3 and is
            // drawn, while 30 gives 2 and is hidden.
            FontStyle.drawAligned(FontStyle.defaultStyle, var1, Strings.blinkHint, 14, this.getRowHeight() + 125, 0, -2560, -16777216);
         }

         this.paintScrollBar(var1, this.slots3[1]);
         // var2 numbers the slots in drawing order so it can be matched against the grid's
         // selectedIndex.
         int var2 = 0;

         for(int var3 = 0; var3 < this.slots3[1].itemCount; ++var3) {
            for(int var4 = 0; var4 < this.slots3[1].columns; ++var4) {
               // Both branches pass the row's label, so every slot in one row shows the same
               // label.
               if(var4 % 2 == 0) {
                  this.drawItemSlotLabeled(var1, var4 * this.slots3[1].itemSize, var3 * this.slots3[1].itemSize, this.materialItems[this.slots3[1].columns * var3 + var4], var2 == this.slots3[1].selectedIndex, Strings.slotLabels[var3]);
               } else {
                  this.drawItemSlotLabeled(var1, var4 * this.slots3[1].itemSize, var3 * this.slots3[1].itemSize, this.materialItems[this.slots3[1].columns * var3 + var4], var2 == this.slots3[1].selectedIndex, Strings.slotLabels[var3]);
               }

               ++var2;
            }
         }

         this.paintFrame(var1);
         if(this.effect != null) {
            this.effect.drawAt(var1, this.slots3[0].posX + this.slots3[0].itemSize / 2, this.slots3[0].posY + this.slots3[0].itemSize / 2);
         }

      }
   }

   @Override
   public final void drawItem(Hitbox2 var1, int var2, int var3) {
      // A type 0 hit while the selected tab index equals the tab count returns all held items
      // first. The base class then handles the hit as usual.
      if(this.getSelectedTab() == this.getTabCount() && var1.type == 0) {
         this.onBack();
      }

      super.drawItem(var1, var2, var3);
      // The phase is read again after super.drawItem, so a hit that changes the phase skips the
      // slot actions below.
      if(this.getSelectedTab() == 0) {
         switch(var1.type) {
         case 0:
            try {
               int var8 = 0;

               for(int var5 = 0; var5 < this.materialItems.length; ++var5) {
                  if(this.materialItems[var5] != null) {
                     ++var8;
                  }
               }

               // Sending needs the input and at least one material; otherwise composeHint is shown
               // as a status line and nothing is sent.
               if(this.inputItems[0] != null && var8 != 0) {
                  // The payload is the input's sortIndex as a short, the material count as a byte,
                  // then each filled material's sortIndex as a short in array order. The count
                  // must therefore equal the number of shorts that follow it.
                  Packet var4 = new Packet((byte)-35);
                  var4.writeShort(this.inputItems[0].sortIndex);
                  var4.writeByte(var8);

                  for(int var6 = 0; var6 < this.materialItems.length; ++var6) {
                     if(this.materialItems[var6] != null) {
                        var4.writeShort(this.materialItems[var6].sortIndex);
                     }
                  }

                  var4.send();
                  return;
               }

               GameData.getInstance().getScreen().showStatus(Strings.composeHint, -65536);
               return;
            } catch (Exception var9) {
               // Any exception while building or sending goes to GameUtil.noOp4, and the hit ends
               // without a status line.
               GameUtil.noOp4();
               return;
            }
         case 1001:
            this.mode = 1;
            this.selectSlot(var1.owner, var1.owner.selectedIndex);
            this.focusedItem = this.createItemWindowFromGrid(var1, this, this.inputItems[0]);
            return;
         case 1002:
            this.mode = 2;
            this.selectSlot(var1.owner, var1.owner.selectedIndex);
            // The grid's selectedIndex picks which material is shown, so it must lie in 0 to 5.
            this.focusedItem = this.createItemWindowFromGrid(var1, this, this.materialItems[var1.owner.selectedIndex]);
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
         for(int var1 = 0; var1 < this.materialItems.length; ++var1) {
            if(this.materialItems[var1] != null) {
               this.materialItems[var1].getEnchantLevel();
            }
         }

         // Grids animate only on tab 0, while the effect and the timer below advance on every tab.
         for(int var2 = 0; var2 < this.slots3.length; ++var2) {
            this.slots3[var2].animate();
         }
      }

      if(this.effect != null) {
         this.effect.update();
         if(this.effect.isExpired()) {
            this.effect = null;
         }
      }

      if(this.animTimer > 0) {
         --this.animTimer;
      }

   }

   @Override
   public final void selectTab(int var1) {
      super.selectTab(var1);
      // Only inputItems are returned here; the material slots keep their items.
      if(var1 == 1 && this.itemsPending) {
         this.itemsPending = false;

         for(int var2 = 0; var2 < this.inputItems.length; ++var2) {
            if(this.inputItems[var2] != null) {
               Player.getInstance().inventory[this.inputItems[var2].sortIndex] = this.inputItems[var2];
               this.inputItems[var2] = null;
            }
         }
      }

   }

   @Override
   public final Vector getHitBoxes() {
      Vector var1 = super.getHitBoxes();
      if(this.getSelectedTab() == 0) {
         // hit box ids start at 1001, one per slot grid
         for(int var2 = 0; var2 < this.slots3.length; ++var2) {
            var1.addElement(this.slots3[var2].createHitbox(var2 + 1001, this));
         }
      }

      return var1;
   }

   @Override
   public final void onBack() {
      // Each item is written back to the inventory slot named by its sortIndex, replacing whatever
      // is there. Its slot here is then nulled, so a later call cannot return it twice.
      super.onBack();
      if(this.inputItems[0] != null) {
         Player.getInstance().inventory[this.inputItems[0].sortIndex] = this.inputItems[0];
         this.inputItems[0] = null;
      }

      for(int var1 = 0; var1 < this.materialItems.length; ++var1) {
         if(this.materialItems[var1] != null) {
            Player.getInstance().inventory[this.materialItems[var1].sortIndex] = this.materialItems[var1];
            this.materialItems[var1] = null;
         }
      }

   }
}
