/*
 * Runs the craft screen, which works like the compose screen but adds a choice between two bonus
 * options. Each frame, the input item's bonuses are parsed and the selected option's caption shows
 * its bonus with the sum of the materials' getEnchantLevel values added. The send step refuses an
 * option that is already at its maximum, and otherwise sends the chosen option, the input and
 * every filled material slot in one packet. update, paint and drawItem all read the same item
 * arrays and optionGroup.state, and onBack returns every held item to the player's inventory.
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
import com.game.bubble.SelectionGroup;
import com.game.bubble.SkillEffect;
import com.game.bubble.StatRef;
import com.game.bubble.Strings;
import com.ui.ActionButton;
import com.ui.RadioButton;
import com.ui.screen.ScreenManager;

import java.util.Vector;

public final class CraftPage extends ItemShopPanel {

   private ActionButton closeButton6;
   public Item[] inputItems = new Item[2];
   public Item[] materialItems = new Item[6];
   /**
    * Its state is the chosen option index. It is used both to index the parsed bonuses and as the
    * first byte of the request.
    */
   private SelectionGroup optionGroup;
   private RadioButton[] optionButtons = new RadioButton[2];
   public int animTimer = 0;
   public int mode;
   /**
    * Index 0 is the input slot and index 1 the material grid, with hit ids 1001 and 1002.
    */
   private GridScrollView[] slots5 = new GridScrollView[2];
   public SkillEffect effect;


   public CraftPage(ScreenManager var1) {
      super(var1, new String[]{Strings.pageTitles[2]});
      this.slots5[0] = new GridScrollView((byte)1, 124, this.getRowHeight() + 20, 30, 30, 30, 1, 1);
      this.slots5[1] = new GridScrollView((byte)1, 14, this.getRowHeight() + 20, 64, 96, 32, 3, 2);
      this.closeButton6 = this.addButton(this.width - 70, this.height - 33, Strings.pageTitles[2], this, 0, -8);
      this.addToTab(this.closeButton6, 0);
      // The two option buttons share optionGroup. Their captions start empty and are set by update
      // while an input is held.
      this.optionGroup = new SelectionGroup(0);
      this.optionButtons[0] = this.addIconButton(89, this.getRowHeight() + 77, "", this, this.optionGroup);
      this.optionButtons[1] = this.addIconButton(89, this.getRowHeight() + 97, "", this, this.optionGroup);
      this.addToTab(this.optionButtons[0], 0);
      this.addToTab(this.optionButtons[1], 0);
   }

   /**
    * Clears every grid's selection before setting var2 in var1, so only one slot is highlighted
    * across both grids.
    */
   private void selectSlot(ScrollView var1, int var2) {
      for(int var3 = 0; var3 < this.slots5.length; ++var3) {
         this.slots5[var3].selectedIndex = -1;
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
         FontStyle.drawAligned(FontStyle.defaultStyle, var1, Strings.craftLabel, 14, this.getRowHeight() + 9, 0, -10831436, -16777216);
         // The optional-bonus label appears only once an input is placed, which matches when
         // update fills in the option captions.
         if(this.inputItems[0] != null) {
            FontStyle.drawAligned(FontStyle.defaultStyle, var1, Strings.craftLabelOptional, 89, this.getRowHeight() + 65, 0, -10831436, -16777216);
         }

         this.drawItemSlotWithText(var1, this.slots5[0].posX, this.slots5[0].posY, this.inputItems[0], this.slots5[0].selectedIndex >= 0, Strings.slotPromptAlt);
         SpriteCache.drawClient(var1, 95, 0, 92 - GameData.getInstance().scaleX / 3 % 3, this.getRowHeight() + 25, 20);
         // The hint shows on 11 of every 14 frames while the timer runs: 45 % 14 = 3 is drawn,
         // while 42 % 14 = 0 is hidden.
         if(this.animTimer > 0 && this.animTimer % 14 > 2) {
            FontStyle.drawAligned(FontStyle.defaultStyle, var1, Strings.craftHint, 14, this.getRowHeight() + 125, 0, -2560, -16777216);
         }

         this.paintScrollBar(var1, this.slots5[1]);
         int var2 = 0;

         for(int var3 = 0; var3 < this.slots5[1].itemCount; ++var3) {
            for(int var4 = 0; var4 < this.slots5[1].columns; ++var4) {
               // Labels alternate by column: even columns get optionLabels[0] and odd ones get
               // optionLabels[1], so with 2 columns the left column shows the first label.
               if(var4 % 2 == 0) {
                  this.drawItemSlotLabeled(var1, var4 * this.slots5[1].itemSize, var3 * this.slots5[1].itemSize, this.materialItems[this.slots5[1].columns * var3 + var4], var2 == this.slots5[1].selectedIndex, Strings.optionLabels[0]);
               } else {
                  this.drawItemSlotLabeled(var1, var4 * this.slots5[1].itemSize, var3 * this.slots5[1].itemSize, this.materialItems[this.slots5[1].columns * var3 + var4], var2 == this.slots5[1].selectedIndex, Strings.optionLabels[1]);
               }

               ++var2;
            }
         }

         this.paintFrame(var1);
         if(this.effect != null) {
            // The effect is centred on the input slot by adding half of itemSize to its corner
            // coordinates.
            this.effect.drawAt(var1, this.slots5[0].posX + this.slots5[0].itemSize / 2, this.slots5[0].posY + this.slots5[0].itemSize / 2);
         }

      }
   }

   @Override
   public final void drawItem(Hitbox2 var1, int var2, int var3) {
      if(this.getSelectedTab() == this.getTabCount() && var1.type == 0) {
         this.onBack();
      }

      super.drawItem(var1, var2, var3);
      if(this.getSelectedTab() == 0) {
         switch(var1.type) {
         case 0:
            try {
               int var5 = 0;

               for(int var6 = 0; var6 < this.materialItems.length; ++var6) {
                  if(this.materialItems[var6] != null) {
                     ++var5;
                  }
               }

               // Sending needs the input and at least one material; otherwise noBaseMessage is
               // shown and nothing is sent.
               if(this.inputItems[0] != null && var5 != 0) {
                  // The result is indexed by the option state, so it must hold an entry for option
                  // 0 and for option 1.
                  StatRef[] var7 = this.inputItems[0].parseBonuses();
                  // the selected option is already at its maximum
                  boolean var10 = var7[this.optionGroup.state].params[1] >= var7[this.optionGroup.state].getMaxValue();
                  // A params[1] equal to or above getMaxValue stops the send with lowValueMessage,
                  // so a value of 10 against a maximum of 10 is refused.
                  if(var10) {
                     GameData.getInstance().getScreen().showStatus(Strings.lowValueMessage, -2560);
                     return;
                  }

                  // The payload is the option state as a byte, the input's sortIndex as a short,
                  // the material count as a byte, then each filled material's sortIndex as a short
                  // in array order.
                  Packet var8 = new Packet((byte)106);
                  var8.writeByte(this.optionGroup.state);
                  var8.writeShort(this.inputItems[0].sortIndex);
                  var8.writeByte(var5);

                  for(int var9 = 0; var9 < this.materialItems.length; ++var9) {
                     if(this.materialItems[var9] != null) {
                        var8.writeShort(this.materialItems[var9].sortIndex);
                     }
                  }

                  var8.send();
                  return;
               }

               GameData.getInstance().getScreen().showStatus(Strings.noBaseMessage, -65536);
               return;
            } catch (Exception var11) {
               // Any exception while checking or sending goes to GameUtil.noOp4, and the hit ends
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
         // var1 totals getEnchantLevel over the filled materials, for example 2 + 3 = 5 for two
         // materials at those levels.
         int var1 = 0;

         int var2;
         for(var2 = 0; var2 < this.materialItems.length; ++var2) {
            if(this.materialItems[var2] != null) {
               var1 += this.materialItems[var2].getEnchantLevel();
            }
         }

         if(this.inputItems[0] != null) {
            StatRef[] var3 = this.inputItems[0].parseBonuses();

            // the selected option shows the bonus with the materials applied
            for(int var4 = 0; var4 < this.optionButtons.length; ++var4) {
               // An input is present on this branch, so both buttons are unhighlighted; the else
               // branch highlights both when the input slot is empty.
               this.optionButtons[var4].highlighted = false;
               if(this.optionButtons[var4].isSelected()) {
                  // Captions are rewritten every frame, so a change of selection or of materials
                  // shows on the next update. The unselected option always shows its base bonus
                  // from getBonusText(0).
                  this.optionButtons[var4].setCaption(var3[var4].getBonusText(var1));
               } else {
                  this.optionButtons[var4].setCaption(var3[var4].getBonusText(0));
               }
            }
         } else {
            for(var2 = 0; var2 < this.optionButtons.length; ++var2) {
               this.optionButtons[var2].highlighted = true;
            }
         }

         // Grids animate only on tab 0, while the effect and the timer below advance on every tab.
         for(var2 = 0; var2 < this.slots5.length; ++var2) {
            this.slots5[var2].animate();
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
   public final Vector getHitBoxes() {
      Vector var1 = super.getHitBoxes();
      if(this.getSelectedTab() == 0) {
         for(int var2 = 0; var2 < this.slots5.length; ++var2) {
            var1.addElement(this.slots5[var2].createHitbox(var2 + 1001, this));
         }
      }

      return var1;
   }

   @Override
   public final void onBack() {
      // Each held item goes back to the inventory slot named by its sortIndex, replacing whatever
      // is there. It is then nulled here, so a later call cannot return it twice.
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
