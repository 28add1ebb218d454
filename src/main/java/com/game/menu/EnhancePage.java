/*
 * Runs the enhance screen, which has an item to upgrade, a preview slot, an optional third item
 * and sixteen material slots. Every frame on tab 0, update recomputes the material value, the
 * value and level the next upgrade needs, the success rate and whether enhancing is allowed, using
 * the held items and GameData tables. paint shows those figures, and tryEnhance checks them before
 * sending. The action hit runs tryEnhance with confirmation, and a prompt answers back through
 * drawItem as hit 2001, which sends without the two confirmation checks.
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

public final class EnhancePage extends ItemShopPanel {

   /**
    * Indexes 0 to 3 are the item to upgrade, the preview, the optional third slot and the material
    * grid. getHitBoxes gives them hit ids 1001 to 1004.
    */
   private GridScrollView[] slots4 = new GridScrollView[4];
   private ActionButton closeButton5;
   /**
    * Index 0 is the item to upgrade and index 2 the optional third item. Index 1 is a preview copy
    * that update rebuilds every frame, and it is never returned to the inventory.
    */
   public Item[] inputItems = new Item[3];
   public Item[] materialItems = new Item[16];
   /**
    * This is the sum of longTableA over the materials' templateId values, recomputed every frame.
    */
   private long materialValue = 0L;
   /**
    * This is the value the next upgrade level needs, read from the table matching the item's kind.
    * It is 0 when the item is of none of the three kinds.
    */
   private long requiredValue = 0L;
   /**
    * This can exceed 100: paint caps it for display, and tryEnhance asks for confirmation above
    * 120.
    */
   private long successRate = 0L;
   /**
    * This is compared with strength plus vitality to allow enhancing, and with vitality alone to
    * decide whether to ask for confirmation.
    */
   private int requiredLevel = 0;
   /**
    * This is set true at the start of each tab 0 update. It turns false when strength plus
    * vitality is below requiredLevel or when the item cannot be upgraded.
    */
   private boolean canEnhance = false;
   public int animTimer = 0;
   /**
    * This picks the result text drawn while the timer runs: 1, 2 or 3 select a message pair, and
    * other values draw nothing.
    */
   public int effectStage = 0;
   public int mode;
   public SkillEffect effect;


   public EnhancePage(ScreenManager var1) {
      super(var1, new String[]{Strings.pageTitles[1]});
      this.slots4[0] = new GridScrollView((byte)1, 162, this.getRowHeight() + 20, 30, 30, 30, 1, 1);
      this.slots4[1] = new GridScrollView((byte)1, 242, this.getRowHeight() + 20, 30, 30, 30, 1, 1);
      this.slots4[2] = new GridScrollView((byte)1, 202, this.getRowHeight() + 65, 30, 30, 30, 1, 1);
      this.slots4[3] = new GridScrollView((byte)1, 14, this.getRowHeight() + 20, 128, 128, 32, 4, 4);
      this.closeButton5 = this.addButton(this.width - 70, this.height - 33, Strings.pageTitles[1], this, 0, -8);
      this.addToTab(this.closeButton5, 0);
   }

   /**
    * Clears the selection in all four grids before setting var2 in var1, so only one slot is
    * highlighted at a time.
    */
   private void selectSlot(ScrollView var1, int var2) {
      for(int var3 = 0; var3 < this.slots4.length; ++var3) {
         this.slots4[var3].selectedIndex = -1;
      }

      var1.selectedIndex = var2;
   }

   /**
    * The checks run in a fixed order and the first failure ends the call: not allowed, no item,
    * then a rate below 10. After that, and only with var1 true, a rate above 120 or a
    * requiredLevel above vitality opens a prompt with reply id 2001 instead of sending.
    */
   private void tryEnhance(boolean var1) {
      try {
         if(!this.canEnhance) {
            // This starts the blinking not-allowed message in paint, instead of showing a status
            // line.
            this.animTimer = 50;
            return;
         }

         if(this.inputItems[0] == null) {
            GameData.getInstance().getScreen().showStatus(Strings.noItemMessage, -65536);
            return;
         }

         if(this.successRate < 10L) {
            GameData.getInstance().getScreen().showStatus(Strings.tooFewMessage, -65536);
            return;
         }

         if(var1) {
            if(this.successRate > 120L) {
               GameData.getInstance().getScreen().showPrompt(Strings.confirmHighLevel, 2001, this);
               return;
            }

            // Strength can cover the gap that vitality leaves. With requiredLevel 12, vitality 9
            // and strength 5, the total of 14 passes update's check, but 12 > 9 still asks for
            // confirmation.
            if(this.requiredLevel > Player.getInstance().vitality) {
               GameData.getInstance().getScreen().showPrompt(Strings.confirmLowLevel, 2001, this);
               return;
            }
         }

         // The payload is the main item's sortIndex, the third slot as a short, the material count
         // as a byte, then each filled material's sortIndex. The preview in slot 1 is never sent.
         Packet var6 = new Packet((byte)107);
         var6.writeShort(this.inputItems[0].sortIndex);
         // the third slot is optional; -1 marks it as empty
         if(this.inputItems[2] != null) {
            var6.writeShort(this.inputItems[2].sortIndex);
         } else {
            var6.writeShort(-1);
         }

         int var3 = 0;

         int var4;
         for(var4 = 0; var4 < this.materialItems.length; ++var4) {
            if(this.materialItems[var4] != null) {
               ++var3;
            }
         }

         var6.writeByte(var3);

         for(var4 = 0; var4 < this.materialItems.length; ++var4) {
            if(this.materialItems[var4] != null) {
               var6.writeShort(this.materialItems[var4].sortIndex);
            }
         }

         var6.send();
      } catch (Exception var5) {
         // Any exception while checking or sending goes to GameUtil.noOp4, and the call ends.
         GameUtil.noOp4();
         return;
      }
   }

   @Override
   public final void paint(GameCanvas var1) {
      // Any exception while drawing is printed, and the rest of the frame's drawing is skipped.
      try {
         if(this.getTabCount() <= 0) {
            drawPanel(var1, this.posX, this.posY, this.width, this.height, Strings.panelTitle, (byte)2, this.showFooter);
         } else {
            super.paint(var1);
         }

         if(!this.isPending() && this.getSelectedTab() == 0) {
            FontStyle.drawAligned(FontStyle.defaultStyle, var1, Strings.enhanceHint, 14, this.getRowHeight() + 9, 0, -10831436, -16777216);
            this.drawItemSlotWithText(var1, this.slots4[0].posX, this.slots4[0].posY, this.inputItems[0], this.slots4[0].selectedIndex >= 0, Strings.weaponLabel);
            this.drawItemSlotWithText(var1, this.slots4[1].posX, this.slots4[1].posY, this.inputItems[1], this.slots4[1].selectedIndex >= 0, Strings.secondaryLabel);
            this.drawItemSlotWithText(var1, this.slots4[2].posX, this.slots4[2].posY, this.inputItems[2], this.slots4[2].selectedIndex >= 0, Strings.accessoryLabel);
            // x steps back by up to 2 pixels as scaleX grows, once every three units: scaleX 4
            // gives 4 / 3 = 1 and 1 % 3 = 1, so x is 209.
            SpriteCache.drawClient(var1, 95, 0, 210 - GameData.getInstance().scaleX / 3 % 3, this.getRowHeight() + 25, 20);
            if(this.inputItems[0] != null) {
               // The levels show under the first two slots, so the preview reads one higher than
               // the item, for example (+4) and (+5).
               FontStyle.drawAligned(FontStyle.defaultStyle, var1, "(+" + (int)this.inputItems[0].upgradeLevel + ")", 169, this.getRowHeight() + 60, 33, -1, -16777216);
               if(this.inputItems[1] != null) {
                  FontStyle.drawAligned(FontStyle.defaultStyle, var1, "(+" + (int)this.inputItems[1].upgradeLevel + ")", 249, this.getRowHeight() + 60, 33, -1, -16777216);
               }

               if(!this.canEnhance) {
                  // While enhancing is not allowed, the message is steady at timer 0 and otherwise
                  // shows when timer % 10 is above 5: a timer of 47 draws it, while 44 hides it.
                  if(this.animTimer == 0 || this.animTimer % 10 > 5) {
                     // An upgradeable item shows the level needed, and one that cannot be upgraded
                     // shows idleHint.
                     if(this.inputItems[0].canUpgrade()) {
                        FontStyle.drawAligned(FontStyle.defaultStyle, var1, Strings.successPrefix + this.requiredLevel + Strings.successSuffix, 149, this.getRowHeight() + 108, 0, -65536, -16777216);
                     } else {
                        FontStyle.drawMeasured(FontStyle.defaultStyle, var1, Strings.idleHint, 149, this.getRowHeight() + 108, 0, -2560, -16777216);
                     }
                  }
               } else if(this.animTimer > 0) {
                  // The result text shows on 6 of every 14 frames: a timer of 22 gives 8 and is
                  // drawn, while 20 gives 6 and is hidden.
                  if(this.animTimer % 14 > 7) {
                     if(this.effectStage == 1) {
                        FontStyle.drawMeasured(FontStyle.defaultStyle, var1, Strings.enhanceOkA, 149, this.getRowHeight() + 108, 0, -2560, -16777216);
                        FontStyle.drawMeasured(FontStyle.defaultStyle, var1, Strings.enhanceOkB, 149, this.getRowHeight() + 124, 0, -2560, -16777216);
                     } else if(this.effectStage == 2) {
                        FontStyle.drawMeasured(FontStyle.defaultStyle, var1, Strings.enhanceFailA, 149, this.getRowHeight() + 108, 0, -1, -16777216);
                        FontStyle.drawMeasured(FontStyle.defaultStyle, var1, Strings.enhanceFailB, 149, this.getRowHeight() + 124, 0, -1, -16777216);
                     } else if(this.effectStage == 3) {
                        FontStyle.drawMeasured(FontStyle.defaultStyle, var1, Strings.enhanceFailA, 149, this.getRowHeight() + 108, 0, -1, -16777216);
                        FontStyle.drawMeasured(FontStyle.defaultStyle, var1, Strings.enhanceFailC, 149, this.getRowHeight() + 124, 0, -1, -16777216);
                     }
                  }
               } else if(this.inputItems[0].canUpgrade()) {
                  // The rate is capped at 100 for display only, so a successRate of 150 shows 100
                  // %.
                  FontStyle.drawAligned(FontStyle.defaultStyle, var1, Strings.rateLabel + " " + (this.successRate > 100L?100L:this.successRate) + " %", 149, this.getRowHeight() + 108, 0, -30976, -16777216);
                  // The shortfall is requiredLevel minus vitality, or 0 when vitality covers it.
                  // For example, requiredLevel 12 and vitality 9 show 3, and the ngọc line then
                  // shows 9.
                  if(this.requiredLevel <= Player.getInstance().vitality) {
                     FontStyle.drawAligned(FontStyle.defaultStyle, var1, Strings.requiredLabel + " 0", 149, this.getRowHeight() + 124, 0, -30976, -16777216);
                     FontStyle.drawAligned(FontStyle.defaultStyle, var1, Strings.enhanceCostLabel + " " + this.requiredLevel, 149, this.getRowHeight() + 140, 0, -30976, -16777216);
                  } else {
                     FontStyle.drawAligned(FontStyle.defaultStyle, var1, Strings.requiredLabel + " " + (this.requiredLevel - Player.getInstance().vitality), 149, this.getRowHeight() + 124, 0, -30976, -16777216);
                     FontStyle.drawAligned(FontStyle.defaultStyle, var1, Strings.enhanceCostLabel + " " + Player.getInstance().vitality, 149, this.getRowHeight() + 140, 0, -30976, -16777216);
                  }
               } else {
                  FontStyle.drawMeasured(FontStyle.defaultStyle, var1, Strings.idleHint, 149, this.getRowHeight() + 108, 0, -2560, -16777216);
               }
            }

            this.paintScrollBar(var1, this.slots4[3]);

            // Each slot draws materialItems[columns * row + column], with columns taken from the
            // grid itself.
            for(int var2 = 0; var2 < this.slots4[3].itemCount; ++var2) {
               for(int var3 = 0; var3 < this.slots4[3].columns; ++var3) {
                  this.drawItemSlotLabeled(var1, var3 * this.slots4[3].itemSize, var2 * this.slots4[3].itemSize, this.materialItems[this.slots4[3].columns * var2 + var3], this.slots4[3].itemCount * var2 + var3 == this.slots4[3].selectedIndex, Strings.slotLabelEnh);
               }
            }

            this.paintFrame(var1);
            if(this.effect != null) {
               // The effect is centred on the preview slot, not on the item being upgraded.
               this.effect.drawAt(var1, this.slots4[1].posX + this.slots4[1].itemSize / 2, this.slots4[1].posY + this.slots4[1].itemSize / 2);
            }

            return;
         }
      } catch (Exception var7) {
         var7.printStackTrace();
         return;
      }
   }

   @Override
   public final void drawItem(Hitbox2 var1, int var2, int var3) {
      // A type 0 hit while the selected tab index equals the tab count returns all held items
      // before the base class handles the hit.
      if(this.getSelectedTab() == this.getTabCount() && var1.type == 0) {
         this.onBack();
      }

      super.drawItem(var1, var2, var3);
      if(this.getSelectedTab() == 0) {
         switch(var1.type) {
         case 0:
            this.tryEnhance(true);
            return;
         case 1001:
            this.mode = 1;
            this.selectSlot(var1.owner, var1.owner.selectedIndex);
            this.focusedItem = this.createItemWindowFromGrid(var1, this, this.inputItems[0]);
            return;
         case 1002:
            this.mode = 2;
            this.selectSlot(var1.owner, var1.owner.selectedIndex);
            this.focusedItem = this.createItemWindowFromGrid(var1, this, this.inputItems[1]);
            return;
         case 1003:
            this.mode = 3;
            this.selectSlot(var1.owner, var1.owner.selectedIndex);
            // An empty third slot shows a fixed text tip placed 124 pixels left of the slot,
            // instead of an item window.
            if(this.inputItems[2] == null) {
               this.focusedItem = this.createTextWindow("Cấp cường hóa từ +9 trở lên, khi cường hóa thất bại sẽ bị giảm cấp cường hóa nếu không sử dụng bảo hiểm cường hóa.", this, var1.owner.posX - 124, var1.owner.posY, 100);
            } else {
               this.focusedItem = this.createItemWindowFromGrid(var1, this, this.inputItems[2]);
            }

            return;
         case 1004:
            this.mode = 4;
            this.selectSlot(var1.owner, var1.owner.selectedIndex);
            // The grid's selectedIndex picks the material shown, so it must lie in 0 to 15.
            this.focusedItem = this.createItemWindowFromGrid(var1, this, this.materialItems[var1.owner.selectedIndex]);
            return;
         case 2001:
            // confirmed from the prompt: send without further checks
            this.tryEnhance(false);
            return;
         default:
            return;
         }
      }

   }

   @Override
   public final void update() {
      try {
         super.update();
         if(this.getSelectedTab() == 0) {
            // Every derived field is reset before recomputing, so no value carries over from an
            // earlier set of items.
            this.canEnhance = true;
            this.requiredLevel = 0;
            this.successRate = 0L;
            this.requiredValue = 0L;
            this.materialValue = 0L;

            for(int var1 = 0; var1 < this.materialItems.length; ++var1) {
               if(this.materialItems[var1] != null) {
                  // Each material adds the longTableA entry for its templateId, so two materials
                  // worth 150 and 100 give 250.
                  this.materialValue += GameData.getInstance().longTableA[this.materialItems[var1].templateId];
               }
            }

            if(this.inputItems[0] != null) {
               // slot 1 previews the item at the next upgrade level
               this.inputItems[1] = this.inputItems[0].copy();
               // The copy is flagged equipped and raised one level, so the tables below are read
               // at the target level: an item at +4 reads entry 5.
               this.inputItems[1].equipped = true;
               this.inputItems[1].setUpgradeLevel(this.inputItems[1].upgradeLevel + 1);
               // Only the first matching kind is used. An item of none of the three kinds leaves
               // requiredLevel and requiredValue at 0, which gives a rate of 0 and therefore the
               // tooFewMessage status in tryEnhance.
               if(this.inputItems[0].isWeapon()) {
                  this.requiredLevel = GameData.getInstance().intTableB[this.inputItems[1].upgradeLevel];
                  this.requiredValue = GameData.getInstance().longTableB[this.inputItems[1].upgradeLevel];
               } else if(this.inputItems[0].isArmorSlot()) {
                  this.requiredLevel = GameData.getInstance().intTableC[this.inputItems[1].upgradeLevel];
                  this.requiredValue = GameData.getInstance().longTableC[this.inputItems[1].upgradeLevel];
               } else if(this.inputItems[0].isAccessory()) {
                  this.requiredLevel = GameData.getInstance().intTableD[this.inputItems[1].upgradeLevel];
                  this.requiredValue = GameData.getInstance().longTableD[this.inputItems[1].upgradeLevel];
               }

               // The sum is taken as a long, so adding the two stats cannot overflow an int.
               if((long)Player.getInstance().strength + Player.getInstance().vitality < this.requiredLevel) {
                  this.canEnhance = false;
               }

               // Integer division truncates: 250 of material value against 400 required gives 62.
               // A requiredValue of 0 leaves the rate at 0.
               this.successRate = this.requiredValue == 0L ? 0L : this.materialValue * 100L / this.requiredValue;
               // An item that cannot be upgraded gets no preview and cannot be enhanced, whatever
               // the rate.
               if(!this.inputItems[0].canUpgrade()) {
                  this.inputItems[1] = null;
                  this.canEnhance = false;
               }
            } else {
               // Without an item the preview is cleared too, so paint shows the first two slots
               // empty.
               this.inputItems[1] = null;
            }

            for(int var2 = 0; var2 < this.slots4.length; ++var2) {
               this.slots4[var2].animate();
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
            return;
         }
      } catch (Exception var3) {
         GameUtil.noOp4();
         return;
      }
   }

   @Override
   public final void selectTab(int var1) {
      super.selectTab(var1);
      // On any tab switch, an item in slot 0 that can no longer be upgraded is moved back to its
      // inventory slot.
      if(this.inputItems != null && this.inputItems[0] != null && !this.inputItems[0].canUpgrade()) {
         Player.getInstance().inventory[this.inputItems[0].sortIndex] = this.inputItems[0];
         this.inputItems[0] = null;
      }

   }

   @Override
   public final Vector getHitBoxes() {
      Vector var1 = super.getHitBoxes();
      if(this.getSelectedTab() == 0) {
         for(int var2 = 0; var2 < this.slots4.length; ++var2) {
            var1.addElement(this.slots4[var2].createHitbox(var2 + 1001, this));
         }
      }

      return var1;
   }

   @Override
   public final void onBack() {
      // The main item, the third item and every material return to the inventory slots named by
      // their sortIndex and are nulled here. The preview copy in slot 1 is not returned.
      super.onBack();
      if(this.inputItems[0] != null) {
         Player.getInstance().inventory[this.inputItems[0].sortIndex] = this.inputItems[0];
         this.inputItems[0] = null;
      }

      if(this.inputItems[2] != null) {
         Player.getInstance().inventory[this.inputItems[2].sortIndex] = this.inputItems[2];
         this.inputItems[2] = null;
      }

      for(int var1 = 0; var1 < this.materialItems.length; ++var1) {
         if(this.materialItems[var1] != null) {
            Player.getInstance().inventory[this.materialItems[var1].sortIndex] = this.materialItems[var1];
            this.materialItems[var1] = null;
         }
      }

   }
}
