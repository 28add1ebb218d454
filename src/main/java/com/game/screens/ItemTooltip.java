/*
 * Shows a popup card for one Item: a title with upgrade stars, a scrolling list of description
 * lines, and a row of action buttons chosen from the screen that opened it. buildInfoLines runs
 * once from either constructor and fills the shared state that update, getHitBoxes and paint later
 * read: the parallel buttons and sprites arrays, infoLines and infoPanel. The buttons carry event
 * ids 100 to 144 back into drawItem. drawItem either moves the item between the player's inventory
 * array and a slot array on the parent screen, sends a packet, or opens a prompt whose answer
 * comes back as a 2000-series event. buildInfoLines must have run with a non-null item before the
 * other methods are used, because they dereference buttons, sprites and infoPanel.
 */
package com.game.screens;

import com.game.menu.MailboxScreen;
import com.game.menu.ItemCategoryPanel;
import com.game.menu.QuantityDialog;
import com.game.menu.EquipPage;
import com.game.menu.ItemListPage;
import com.game.menu.BagPage;
import com.game.menu.StorageWindow;
import com.game.menu.ComposePage;
import com.game.menu.EnhancePage;
import com.game.menu.CraftPage;
import com.game.menu.AmuletItem;
import com.game.menu.ArmySelectScreen;
import com.game.menu.PlayerInfoScreen;
import com.game.menu.CombineScreen;
import com.game.menu.BagScreen;
import com.game.menu.ItemShopPanel;
import com.game.menu.PurchaseDialog;
import com.game.menu.MenuScreen;
import com.game.menu.InventoryScreen4;
import com.game.menu.TrainingPanel;
import com.game.menu.ItemSetScreen;
import com.game.bubble.Item;
import com.game.bubble.LogEntry;
import com.game.bubble.InfoLine;
import com.game.bubble.Hitbox2;
import com.game.bubble.ScrollView;
import com.game.bubble.Portal;
import com.game.bubble.GameUtil;
import com.game.bubble.Player;
import com.game.bubble.StatRef;
import com.game.bubble.Strings;
import com.e.network.FontStyle;
import com.e.network.GameData;
import com.e.network.Packet;
import com.e.network.SpriteCache;
import com.app.login.PacketHandler;
import com.ui.screen.ItemGroup;
import com.ui.screen.Screen2;
import com.ui.screen.TabbedScreen;
import com.ui.ActionButton;
import app.graphics.GameCanvas;

import java.util.Vector;

/**
 * Most button events in drawItem first detach the tooltip from its parent (the inherited parent
 * field) through refreshScreen, then act on the item the tooltip was built for.
 */
public final class ItemTooltip extends ItemGroup {
   /**
    * Index 0 is the close button (event 100), placed at the top-right corner. Indexes from 1 up
    * are the action buttons, in the order buildInfoLines added them.
    */
   private ActionButton[] buttons;
   /**
    * Built by createStates from buttons after their final positions are set, one entry per button.
    * getHitBoxes pairs sprites[i] with buttons[i].eventId, so both arrays must keep the same
    * length and order.
    */
   private ScrollView[] sprites;
   /**
    * Scroll view over the info lines, created with infoLines.size() + 1 rows and a height of 105.
    * expand replaces it with a 135-high view over the same rows.
    */
   private ScrollView infoPanel;
   private Item item;
   /**
    * Set by expand. After that, update highlights every action button and getHitBoxes exposes only
    * the close button.
    */
   private boolean expanded;
   /**
    * Filled once by buildInfoLines and read by paint, which draws entry i on row i of infoPanel.
    * Nothing else changes it after construction.
    */
   private Vector infoLines = new Vector();
   /**
    * Index of the star that paint draws with setBatchParam(30). It stays -1, so no star is picked,
    * until update first advances it, and it only advances for upgrade levels 8 to 16.
    */
   private int animFrame = -1;
   /**
    * Set only by the LogEntry constructor. When non-null it adds a select button with event 134
    * and a price line taken from source.kind, and paint draws source.item in a slot at the top
    * right.
    */
   private LogEntry source;

   /**
    * Builds a tooltip for an item that comes from a log entry; the purchase in event 2003
    * identifies the entry by its time value.
    */
   public ItemTooltip(int x, int y, int flags, Screen2 owner, LogEntry entry) {
      this.source = entry;
      // source is assigned before this call because buildInfoLines reads it to decide on the 134
      // button and on the price line.
      this.buildInfoLines(x, y, 1044, owner, entry.item);
   }

   @Override
   public final void drawItem(Hitbox2 hitbox, int touchX, int touchY) {
      switch(hitbox.type) {
      // Close button: detaching the tooltip is the whole action.
      case 100:
         this.refreshScreen();
         break;
      // Select button, built for ItemCategoryPanel on tab 0 and for ItemListPage. It opens a
      // PurchaseDialog for this item on the parent's navigator.
      case 101:
         this.refreshScreen();
         if(this.parent instanceof ItemCategoryPanel) {
            ItemShopPanel shop = (ItemShopPanel)this.parent;
            shop.navigator.pushScreen(new PurchaseDialog(shop.navigator, this.item));
         } else if(this.parent instanceof ItemListPage) {
            ItemListPage listPage = (ItemListPage)this.parent;
            listPage.navigator.pushScreen(new PurchaseDialog(listPage.navigator, this.item));
         }
         break;
      // Split button, added in the ItemShopPanel branch when the item's enchant level is at least
      // 2. It opens a QuantityDialog for the item.
      case 102:
         this.refreshScreen();
         ItemShopPanel splitShop = (ItemShopPanel)this.parent;
         splitShop.navigator.pushScreen(new QuantityDialog(splitShop.navigator, this.item));
         break;
      // Trade button. An upgraded item that is protected, sealed or linked is refused with a
      // status message. Anything else asks for confirmation, which comes back as event 2000.
      case 103:
         this.refreshScreen();
         // Example: upgradeLevel 3 with isSealed() true shows tradeBlockedText. upgradeLevel 0
         // goes to the prompt whatever the three flags say.
         if(this.item.upgradeLevel > 0 && (this.item.isProtected() || this.item.isSealed() || this.item.isLinked())) {
            GameData.getInstance().getScreen().showStatus(Strings.tradeBlockedText, -65536);
         } else {
            GameData.getInstance().getScreen().showPrompt(Strings.confirmTradeText, 2000, this);
         }
         break;
      // Use button. An equipable item not yet equipped needs confirmation (event 2001). Anything
      // else is handed to PacketHandler.sendPacket at once.
      case 104:
         this.refreshScreen();
         if(this.item.isEquipable() && !this.item.equipped) {
            GameData.getInstance().getScreen().showPrompt(Strings.confirmUseText, 2001, this);
         } else {
            // The same updateCurrent and sendPacket pair runs for event 2001, so the confirmed and
            // unconfirmed paths end in the same calls.
            PacketHandler.updateCurrent();
            PacketHandler.sendPacket(this.item);
         }
         break;
      // Remove button in MenuScreen when its currentTab is 0. It sends opcode 113 with the
      // template subtype as one byte. Event 128 is the currentTab 1 counterpart with opcode 37.
      case 105:
         this.refreshScreen();

         // Failures while building or sending the packet are passed to noOp4 and the switch ends.
         // The tooltip has already been detached at that point.
         try {
            Packet packet = new Packet((byte)113);
            packet.writeByte((int)this.item.getTemplate().subtype);
            packet.send();
            break;
         } catch (Exception ex) {
            GameUtil.noOp4();
            break;
         }
      // Reserve store button from InventoryScreen4 on a tab other than 0 in mode 0. It sends the
      // inventory sortIndex as a short under opcode 115.
      case 106:
         this.refreshScreen();

         try {
            Packet packet = new Packet((byte)115);
            packet.writeShort(this.item.sortIndex);
            packet.send();
            break;
         } catch (Exception ex) {
            GameUtil.noOp4();
            break;
         }
      // Reserve take-out button from InventoryScreen4 tab 0. It sends the sortIndex as a short
      // under opcode 114.
      case 107:
         this.refreshScreen();

         try {
            Packet packet = new Packet((byte)114);
            packet.writeShort(this.item.sortIndex);
            packet.send();
            break;
         } catch (Exception ex) {
            GameUtil.noOp4();
            break;
         }
      // Take-back button from ItemShopPanel in mode 1. This case writes sortIndex with writeByte,
      // whereas events 106, 107 and 131 use writeShort.
      case 108:
         this.refreshScreen();

         try {
            Packet packet = new Packet((byte)112);
            packet.writeByte(this.item.sortIndex);
            packet.send();
            break;
         } catch (Exception ex) {
            GameUtil.noOp4();
            break;
         }
      // Discard button. Template ids 5 to 11, plus the ids listed one by one, ask for confirmation
      // that returns as event 2005. Any other template goes straight to sendUseRequest.
      case 109:
         this.refreshScreen();
         Item target = this.item;
         // The condition is true when the template is outside that set. For example templateId 12
         // sends at once, while templateId 7 or 231 opens the confirmation prompt.
         if((target.templateId < 5 || target.templateId > 11) && target.templateId != 231 && target.templateId != 176 && target.templateId != 160 && target.templateId != 161 && target.templateId != 169 && target.templateId != 170 && target.templateId != 156 && target.templateId != 157 && target.templateId != 158 && target.templateId != 159 && target.templateId != 162 && target.templateId != 166 && target.templateId != 168 && target.templateId != 182 && target.templateId != 183 && target.templateId != 184 && target.templateId != 177) {
            this.sendUseRequest();
         } else {
            GameData.getInstance().getScreen().showPrompt(Strings.confirmDiscardPrefix + this.item.getTemplate().name + Strings.questionSuffix, 2005, this);
         }
         break;
      // Events 110 and 111 belong to ArmySelectScreen: place into slots6, or take back out.
      case 110:
         this.refreshScreen();
         this.storeInShieldSlot();
         break;
      case 111:
         this.refreshScreen();
         this.takeFromShieldSlot();
         break;
      // Events 112 and 113 belong to EnhancePage: place into the input or material slots, or
      // remove from either.
      case 112:
         this.refreshScreen();
         this.storeInRingSlots();
         break;
      case 113:
         this.refreshScreen();
         this.takeFromRingSlots();
         break;
      // EquipPage place. The page has a single working slot, equipped[0]. An item already there is
      // written back to the inventory at its own sortIndex before the new item takes the slot, so
      // nothing is lost from the inventory array.
      case 114:
         this.refreshScreen();

         try {
            EquipPage equipPage = (EquipPage)this.parent;
            if(equipPage.equipped[0] != null) {
               Player.getInstance().inventory[equipPage.equipped[0].sortIndex] = equipPage.equipped[0];
            }

            // The new item's inventory cell is cleared only after the swap. The item then lives
            // only in equipped[0] until event 115 puts it back.
            equipPage.equipped[0] = this.item;
            Player.getInstance().inventory[this.item.sortIndex] = null;
         } catch (Exception ex) {
            GameUtil.noOp4();
         }
         break;
      // EquipPage remove: returns the item from equipped to its inventory cell.
      case 115:
         this.refreshScreen();
         this.takeFromArmorSlots();
         break;
      // CombineScreen place picks a slot by kind. Subtype 25 goes to slot 2, any other item with
      // upgradeLevel above 0 goes to slot 0, and the rest go to slot 1. Example: subtype 3 with
      // upgradeLevel 5 lands in slot 0, and whatever sat there returns to the inventory.
      case 116:
         this.refreshScreen();

         try {
            CombineScreen combine = (CombineScreen)this.parent;
            if(this.item.getTemplate().subtype == 25) {
               if(combine.slotItems[2] != null) {
                  Player.getInstance().inventory[combine.slotItems[2].sortIndex] = combine.slotItems[2];
               }

               combine.slotItems[2] = this.item;
               Player.getInstance().inventory[this.item.sortIndex] = null;
               break;
            } else if(this.item.upgradeLevel > 0) {
               if(combine.slotItems[0] != null) {
                  Player.getInstance().inventory[combine.slotItems[0].sortIndex] = combine.slotItems[0];
               }

               combine.slotItems[0] = this.item;
               Player.getInstance().inventory[this.item.sortIndex] = null;
               break;
            } else {
               if(combine.slotItems[1] != null) {
                  Player.getInstance().inventory[combine.slotItems[1].sortIndex] = combine.slotItems[1];
               }

               combine.slotItems[1] = this.item;
               Player.getInstance().inventory[this.item.sortIndex] = null;
               break;
            }
         } catch (Exception ex) {
            GameUtil.noOp4();
            break;
         }
      // Removes the item from whichever CombineScreen slot holds it.
      case 117:
         this.refreshScreen();
         this.takeFromGlovesSlots();
         break;
      // Events 118 and 119 belong to CraftPage: place into the input or material slots, or remove.
      case 118:
         this.refreshScreen();
         this.storeInBootsSlots();
         break;
      case 119:
         this.refreshScreen();
         this.takeFromBootsSlots();
         break;
      // TrainingPanel holds one pending item. A previous one is returned to the inventory, the new
      // one takes its place, and refreshTab(1) runs after the swap.
      case 120:
         this.refreshScreen();

         try {
            TrainingPanel training = (TrainingPanel)this.parent;
            if(training.pendingItem != null) {
               Player.getInstance().inventory[training.pendingItem.sortIndex] = training.pendingItem;
            }

            training.pendingItem = this.item;
            Player.getInstance().inventory[this.item.sortIndex] = null;
            training.refreshTab(1);
         } catch (Exception ex) {
            GameUtil.noOp4();
         }
         break;
      // Returns the pending item to its inventory cell and empties the panel's slot. This button
      // is built when the panel is on tab 0 in mode 3.
      case 121:
         this.refreshScreen();
         TrainingPanel releasePanel = (TrainingPanel)this.parent;
         Player.getInstance().inventory[releasePanel.pendingItem.sortIndex] = releasePanel.pendingItem;
         releasePanel.pendingItem = null;
         break;
      // Select button of TrainingPanel modes 1 and 2: passes true to requestSelected.
      case 122:
         this.refreshScreen();
         ((TrainingPanel)this.parent).requestSelected(true);
         break;
      // The mailbox holds one attachment. Placing a new item sends any earlier attachment back to
      // the inventory first.
      case 123:
         this.refreshScreen();

         try {
            MailboxScreen mailbox = (MailboxScreen)this.parent;
            if(mailbox.attachment != null) {
               Player.getInstance().inventory[mailbox.attachment.sortIndex] = mailbox.attachment;
            }

            mailbox.attachment = this.item;
            Player.getInstance().inventory[this.item.sortIndex] = null;
         } catch (Exception ex) {
            GameUtil.noOp4();
         }
         break;
      // Returns the attachment to its inventory cell and clears it.
      case 124:
         this.refreshScreen();
         MailboxScreen releaseMailbox = (MailboxScreen)this.parent;
         Player.getInstance().inventory[releaseMailbox.attachment.sortIndex] = releaseMailbox.attachment;
         releaseMailbox.attachment = null;
         break;
      // Events 125 and 126 belong to StorageWindow: fill the first free leftItems slot, or take
      // the item back out.
      case 125:
         this.refreshScreen();
         this.storeInWeaponSlots();
         break;
      case 126:
         this.refreshScreen();
         this.takeFromWeaponSlots();
         break;
      // Sell button, added for equipable items in the shop. An unequipped equipable item is
      // confirmed first (event 2002). Otherwise sendSellRequest runs directly.
      case 127:
         this.refreshScreen();
         if(this.item.isEquipable() && !this.item.equipped) {
            GameData.getInstance().getScreen().showPrompt(Strings.confirmSellEquipText, 2002, this);
         } else {
            this.sendSellRequest();
         }
         break;
      // MenuScreen remove for currentTab 1: opcode 37 with the template subtype as a byte.
      case 128:
         this.refreshScreen();

         try {
            Packet packet = new Packet((byte)37);
            packet.writeByte((int)this.item.getTemplate().subtype);
            packet.send();
            break;
         } catch (Exception ex) {
            GameUtil.noOp4();
            break;
         }
      // Events 129 and 130 belong to BagPage: store into the first free bagItems slot, or take
      // out.
      case 129:
         this.refreshScreen();
         this.storeInPouch();
         break;
      case 130:
         this.refreshScreen();
         this.takeFromPouch();
         break;
      // Activate button, built in the shop in place of Use when the item has subtype 99 and an
      // empty or null bonusText. It sends opcode -3 with sortIndex as a short.
      case 131:
         this.refreshScreen();

         try {
            Packet packet = new Packet((byte)-3);
            packet.writeShort(this.item.sortIndex);
            packet.send();
            break;
         } catch (Exception ex) {
            GameUtil.noOp4();
            break;
         }
      // Toggle button of TrainingPanel tab 1. It passes the inverse of the player's isHidden flag
      // to confirmSelected: false when hidden, true otherwise.
      case 132:
         this.refreshScreen();
         TrainingPanel togglePanel = (TrainingPanel)this.parent;
         if(Player.getInstance().isHidden) {
            togglePanel.confirmSelected(false);
         } else {
            togglePanel.confirmSelected(true);
         }
         break;
      // Buy button for a log-entry item. It shows a titled dialog whose message includes the price
      // source.kind. Confirming returns 2003. The other answer id, 2004, has no case here, so it
      // leaves everything unchanged.
      case 134:
         this.refreshScreen();
         GameData.getInstance().getScreen().showTitledDialog(Strings.confirmBuyPrefix + GameUtil.formatInt(this.source.kind) + Strings.questionSuffix, Strings.buyTitle, 2003, 2004, this);
         break;
      // Events 135 and 136 belong to ItemSetScreen: stage into the first free stagedItems slot, or
      // take out.
      case 135:
         this.refreshScreen();
         this.storeInMountSlots();
         break;
      case 136:
         this.refreshScreen();
         this.takeFromMountSlots();
         break;
      // Shortcut button. It stores the template id as the handler's activeTurn, enables the
      // handler's active item and shows a notice built from that template's name. buildInfoLines
      // does not offer this button when the item already is the activeTurn.
      case 137:
         this.refreshScreen();

         try {
            PacketHandler handler = PacketHandler.updateCurrent();
            int templateId = this.item.templateId;
            handler.activeTurn = templateId;
            handler.activeItem.setDisabled(false);
            handler.showNotice(GameData.getInstance().items[templateId].name + Strings.shortcutSetSuffix, -1);
            com.appsflyer.a_2.a("shortcutItem", templateId);
            break;
         } catch (Exception ex) {
            GameUtil.noOp4();
            break;
         }
      // Events 138 and 139 belong to AmuletItem: place into slots, or remove.
      case 138:
         this.refreshScreen();
         this.storeInAmuletSlots();
         break;
      case 139:
         this.refreshScreen();
         this.takeFromAmuletSlots();
         break;
      // Display button of PlayerInfoScreen at rank 5. It sends action -90 with the item's position
      // in the screen's cards Vector. indexOf yields -1 when the item is not in the list.
      case 140:
         this.refreshScreen();

         try {
            PlayerInfoScreen infoScreen = (PlayerInfoScreen)this.parent;
            Packet packet = Packet.createAction((byte)-90);
            packet.writeShort(infoScreen.cards.indexOf(this.item));
            packet.send();
         } catch (Exception ex) {
         }
         break;
      // Events 141 and 142 belong to BagScreen: store into the first free bagItems slot, or take
      // out.
      case 141:
         this.refreshScreen();
         this.storeInBag();
         break;
      case 142:
         this.refreshScreen();
         this.takeFromBag();
         break;
      // Events 143 and 144 belong to ComposePage: place into the input or material slots, or
      // remove.
      case 143:
         this.refreshScreen();
         this.storeInHelmetSlots();
         break;
      case 144:
         this.refreshScreen();
         this.takeFromHelmetSlots();
         break;
      // Confirmed trade from event 103: opcode 119 with the sortIndex as a short.
      case 2000:
         try {
            Packet packet = new Packet((byte)119);
            packet.writeShort(this.item.sortIndex);
            packet.send();
         } catch (Exception ex) {
            GameUtil.noOp4();
         }
         break;
      // Confirmed use from event 104; it makes the same call pair as the unconfirmed branch.
      case 2001:
         PacketHandler.updateCurrent();
         PacketHandler.sendPacket(this.item);
         break;
      // Confirmed sell from event 127.
      case 2002:
         this.sendSellRequest();
         break;
      // Confirmed purchase from event 134. The log entry's time is written as a long to tell the
      // server which entry is meant.
      case 2003:
         try {
            Packet packet = new Packet((byte)98);
            packet.writeLong(this.source.time);
            packet.send();
         } catch (Exception ex) {
            GameUtil.noOp4();
         }
         break;
      // Confirmed discard from event 109. As the last case it needs no break.
      case 2005:
         this.sendUseRequest();
      }

      if(hitbox.type != 1010 && hitbox.type == 1011) {
      }
   }

   @Override
   public final void update() {
      if(this.expanded) {
         // The loop starts at 1, so the close button keeps its normal look while every action
         // button shows as highlighted.
         for(int index = 1; index < this.buttons.length; ++index) {
            this.buttons[index].setHighlighted(true);
         }
      }

      // Copies the button states onto their sprites so the sprites drawn and hit-tested match the
      // buttons.
      this.syncStates(this.buttons, this.sprites);
      this.infoPanel.animate();
      // Levels 8 to 11 advance the highlighted star on ticks where GameData's scaleX is a multiple
      // of 5. Levels 12 to 16 advance it on multiples of 4. Other levels leave animFrame as it is.
      if(this.item.upgradeLevel >= 8 && this.item.upgradeLevel <= 11 && GameData.getInstance().scaleX % 5 == 0 || this.item.upgradeLevel >= 12 && this.item.upgradeLevel <= 16 && GameData.getInstance().scaleX % 4 == 0) {
         ++this.animFrame;
         // The highlight cycles over 0 to upgradeLevel / 2. Example: level 9 cycles 0 to 4,
         // covering four full stars and the half star at 4. Level 12 cycles 0 to 6, but paint
         // draws only stars 0 to 5 at that level, so frame 6 gives a beat with no star
         // highlighted.
         if(this.animFrame > this.item.upgradeLevel / 2) {
            this.animFrame = 0;
         }
      }

      // Moves the guide marker onto this tooltip when the current step expects this item.
      if(PacketHandler.updateCurrent().activeIndex <= 10 && (!(this.parent instanceof TabbedScreen) || ((TabbedScreen)this.parent).getSelectedTab() != 0)) {
         // Only the tooltip that is the parent's focusedItem moves the guide marker. The anchor is
         // this tooltip's bottom-right corner in the parent's coordinates.
         if(this.parent.focusedItem.equals(this)) {
            // currentSlot may be null. Cases 5, 9 and 10, which compare against it, check for that
            // before use.
            Portal slot = PacketHandler.updateCurrent().currentSlot();
            int anchorX = this.parent.posX + this.posX + this.width;
            int anchorY = this.parent.posY + this.posY + this.height;
            // activeIndex picks the step and subState narrows it. The offsets match the button
            // layout of buildInfoLines: x - 35 falls inside button 1 (width - 51 to width - 5), x
            // - 70 inside button 2 (width - 102 to width - 56). y - 12 lies inside the button row
            // at height - 26 to height - 4.
            switch(PacketHandler.updateCurrent().activeIndex) {
            case 0:
               if(PacketHandler.updateCurrent().subState == 0 && (this.item.templateId == 28 || this.item.templateId == 188)) {
                  GameData.getInstance().session.setPosition(anchorX - 35, anchorY - 12);
                  GameData.getInstance().session.enable();
               } else if(PacketHandler.updateCurrent().subState == 2 && this.item.templateId == 198) {
                  GameData.getInstance().session.setPosition(anchorX - 70, anchorY - 12);
                  GameData.getInstance().session.enable();
               }
               break;
            // Falls through into the break shared by cases 2, 4 and 8, so nothing further runs
            // after the check.
            case 1:
               if(PacketHandler.updateCurrent().subState == 2 && this.item.templateId == 199) {
                  GameData.getInstance().session.setPosition(anchorX - 70, anchorY - 12);
                  GameData.getInstance().session.enable();
               }
            case 2:
            case 4:
            case 8:
            default:
               break;
            case 3:
               if(this.item.templateId == 197 && PacketHandler.updateCurrent().subState == 3) {
                  GameData.getInstance().session.setPosition(anchorX - 70, anchorY - 12);
                  GameData.getInstance().session.enable();
               }
               break;
            case 5:
               // Step 5 points at the tooltip whose item matches the template of the guide's
               // current slot, but only in subState 3.
               if(slot != null && this.item.templateId == slot.getTemplateId() && PacketHandler.updateCurrent().subState == 3) {
                  GameData.getInstance().session.setPosition(anchorX - 35, anchorY - 12);
                  GameData.getInstance().session.enable();
               }
               break;
            case 6:
               if(PacketHandler.updateCurrent().subState == 3 && this.item.templateId == 201) {
                  GameData.getInstance().session.setPosition(anchorX - 70, anchorY - 12);
                  GameData.getInstance().session.enable();
               }
               break;
            case 7:
               if(PacketHandler.updateCurrent().subState == 3 && (this.item.templateId == 207 || this.item.templateId == 208)) {
                  GameData.getInstance().session.setPosition(anchorX - 70, anchorY - 12);
                  GameData.getInstance().session.enable();
               }
               break;
            case 9:
               if ((PacketHandler.updateCurrent().subState == 1 || PacketHandler.updateCurrent().subState == 2) && slot != null && this.item.templateId == slot.getTemplateId()) {
                  GameData.getInstance().session.setPosition(anchorX - 35, anchorY - 12);
                  GameData.getInstance().session.enable();
               }
               break;
            case 10:
               if ((PacketHandler.updateCurrent().subState == 1 || PacketHandler.updateCurrent().subState == 3 || PacketHandler.updateCurrent().subState == 4) && slot != null && this.item.templateId == slot.getTemplateId()) {
                  GameData.getInstance().session.setPosition(anchorX - 35, anchorY - 12);
                  GameData.getInstance().session.enable();
               }
            }
         }

      }
   }

   @Override
   public final Vector getHitBoxes() {
      Vector hitBoxes = new Vector();
      if(this.expanded) {
         hitBoxes.addElement(this.sprites[0].createHitbox(this.buttons[0].eventId, this));
      } else {
         for(int index = 0; index < this.sprites.length; ++index) {
            hitBoxes.addElement(this.sprites[index].createHitbox(this.buttons[index].eventId, this));
         }
      }

      // Type 1010 covers the info panel's bounds and type 1011 covers the whole tooltip. Both
      // carry infoPanel. drawItem has no case for either, so touching them detaches nothing.
      hitBoxes.addElement(new Hitbox2(1010, this.infoPanel.posX, this.infoPanel.posY, this.infoPanel.posX + this.infoPanel.width, this.infoPanel.posY + this.infoPanel.height, this.infoPanel, this));
      hitBoxes.addElement(new Hitbox2(1011, 0, 0, this.width, this.height, this.infoPanel, this));
      return hitBoxes;
   }

   /**
    * Builds a tooltip for a plain item. source stays null, so no buy button, price line or slot
    * image appears.
    */
   public ItemTooltip(int x, int y, int flags, Screen2 owner, Item shownItem) {
      this.buildInfoLines(x, y, 1044, owner, shownItem);
   }

   /**
    * Puts the item into the first null entry of the BagScreen's bagItems. Example: [A, null, null]
    * receives it at index 1. With no free entry a status message is shown and the inventory is
    * left untouched.
    */
   private void storeInBag() {
      try {
         BagScreen bag = (BagScreen)this.parent;
         boolean placed = false;
         int index = 0;

         while(true) {
            if(index >= bag.bagItems.length) {
               if(!placed) {
                  GameData.getInstance().getScreen().showStatus(Strings.noFreeSlotText, -65536);
                  return;
               }
               break;
            }

            if(bag.bagItems[index] == null) {
               placed = true;
               bag.bagItems[index] = this.item;
               break;
            }

            ++index;
         }

         // Reached only after a slot took the item, so the item is held by the bag and no longer
         // by the inventory cell.
         Player.getInstance().inventory[this.item.sortIndex] = null;
      } catch (Exception ex) {
         GameUtil.noOp4();
      }
   }

   /**
    * Finds the first bag slot equal to the item, writes the item back to its inventory cell and
    * empties that slot. If no slot matches, nothing changes.
    */
   private void takeFromBag() {
      try {
         Item[] slots = ((BagScreen)this.parent).bagItems;

         for(int index = 0; index < slots.length; ++index) {
            if(slots[index] != null && slots[index].equals(this.item)) {
               Player.getInstance().inventory[this.item.sortIndex] = this.item;
               slots[index] = null;
               break;
            }
         }
      } catch (Exception ex) {
         GameUtil.noOp4();
      }
   }

   /**
    * Same search-and-return as takeFromBag, over BagPage.bagItems.
    */
   private void takeFromPouch() {
      try {
         Item[] slots = ((BagPage)this.parent).bagItems;

         for(int index = 0; index < slots.length; ++index) {
            if(slots[index] != null && slots[index].equals(this.item)) {
               Player.getInstance().inventory[this.item.sortIndex] = this.item;
               slots[index] = null;
               break;
            }
         }
      } catch (Exception ex) {
         GameUtil.noOp4();
      }
   }

   /**
    * Same search-and-return over ItemSetScreen.stagedItems.
    */
   private void takeFromMountSlots() {
      try {
         Item[] slots = ((ItemSetScreen)this.parent).stagedItems;

         for(int index = 0; index < slots.length; ++index) {
            if(slots[index] != null && slots[index].equals(this.item)) {
               Player.getInstance().inventory[this.item.sortIndex] = this.item;
               slots[index] = null;
               break;
            }
         }
      } catch (Exception ex) {
         GameUtil.noOp4();
      }
   }

   /**
    * Picks the title colour by upgrade tier, with the same thresholds as the star sprites in
    * paint: 15 and up, 12 to 14, 8 to 11, 4 to 7, 1 to 3, and a default for 0 or below. Example:
    * level 10 takes the third value.
    */
   private static int rarityColor(int level) {
      int color = level >= 15?-2560:(level >= 12?-5045763:(level >= 8?-502187:(level >= 4?-12482305:(level > 0?-4850610:-1))));
      return color;
   }

   /**
    * Names the two attributes a set effect raises for subtypes 0 to 9, each followed by the grade
    * name at gradeNames[grade - 1]. Example: itemType 2 with grade 3 gives attributeNames[7] and
    * attributeNames[8], each tagged with gradeNames[2]. Other subtypes give an empty string. A
    * grade that indexes outside gradeNames throws, which is caught and also gives an empty string.
    */
   private static String effectText(int itemType, int grade) {
      try {
         String text;
         switch(itemType) {
         case 0:
            text = Strings.attributeNames[3] + " (" + Strings.gradeNames[grade - 1] + "), " + Strings.attributeNames[4] + " (" + Strings.gradeNames[grade - 1] + ")";
            break;
         case 1:
            text = Strings.firstStatOfTypeOne + " (" + Strings.gradeNames[grade - 1] + ") " + Strings.secondStatOfTypeOne + " (" + Strings.gradeNames[grade - 1] + ")";
            break;
         case 2:
            text = Strings.attributeNames[7] + " (" + Strings.gradeNames[grade - 1] + "), " + Strings.attributeNames[8] + " (" + Strings.gradeNames[grade - 1] + ")";
            break;
         case 3:
            text = Strings.attributeNames[0] + " (" + Strings.gradeNames[grade - 1] + "), " + Strings.attributeNames[4] + " (" + Strings.gradeNames[grade - 1] + ")";
            break;
         case 4:
            text = Strings.attributeNames[0] + " (" + Strings.gradeNames[grade - 1] + "), " + Strings.attributeNames[3] + " (" + Strings.gradeNames[grade - 1] + ")";
            break;
         case 5:
            text = Strings.attributeNames[6] + " (" + Strings.gradeNames[grade - 1] + "), " + Strings.attributeNames[9] + " (" + Strings.gradeNames[grade - 1] + ")";
            break;
         case 6:
            text = Strings.attributeNames[5] + " (" + Strings.gradeNames[grade - 1] + "), " + Strings.attributeNames[9] + " (" + Strings.gradeNames[grade - 1] + ")";
            break;
         case 7:
            text = Strings.attributeNames[2] + " (" + Strings.gradeNames[grade - 1] + "), " + Strings.attributeNames[8] + " (" + Strings.gradeNames[grade - 1] + ")";
            break;
         case 8:
            text = Strings.attributeNames[2] + " (" + Strings.gradeNames[grade - 1] + "), " + Strings.attributeNames[7] + " (" + Strings.gradeNames[grade - 1] + ")";
            break;
         case 9:
            text = Strings.attributeNames[6] + " (" + Strings.gradeNames[grade - 1] + "), " + Strings.attributeNames[5] + " (" + Strings.gradeNames[grade - 1] + ")";
            break;
         default:
            text = "";
         }

         return text;
      } catch (Exception ex) {
         GameUtil.noOp4();
         return "";
      }
   }

   /**
    * Builds the whole tooltip in one pass. It stores parent and item, sets the position and a 250
    * by 142 size, then builds the button list and the info lines. A null item leaves buttons,
    * sprites and infoPanel unset. Any exception is printed and leaves the tooltip partly built.
    */
   private void buildInfoLines(int x, int y, int flags, Screen2 owner, Item shownItem) {
      if(shownItem != null) {
         try {
            this.parent = owner;
            this.item = shownItem;
            this.set(x, y);
            // The size is set before the buttons are made because their positions are computed
            // from width and height. The size may change later, and the positions are set again
            // then.
            this.setSize(250, 142);
            Vector buttonList = new Vector();
            // The close button is added first so it is always buttons[0]. It uses event 100 and is
            // placed at its final spot near the end.
            buttonList.add(new ActionButton(0, 3, "", owner, 100, 52));
            if(owner instanceof ItemShopPanel) {
               ItemShopPanel shop = (ItemShopPanel)owner;
               // Shop actions appear only when getSelectedTab() equals getTabCount(). The discard,
               // split and shortcut buttons also depend on that tab, but not on the level or
               // gender check below.
               if(shop.getSelectedTab() == shop.getTabCount()) {
                  // The item must be within the player's level, and its category must be 2 or
                  // equal the player's gender. In mode 0 this allows use or activate and sell; in
                  // mode 1 it allows take back.
                  if(this.item.getTemplate().levelRequirement <= Player.getInstance().getLevel() && (this.item.getTemplate().category == 2 || this.item.getTemplate().category == Player.getInstance().gender)) {
                     if(shop.getMode() == 0) {
                        // Only subtype 12 also requires enough skill points. For the others the
                        // skill test is skipped.
                        boolean needsSkill = this.item.getTemplate().subtype == 12;
                        if(!needsSkill || Player.getInstance().skillPoints >= this.item.getTemplate().requiredSkill) {
                           // Subtypes 21, 98 and 25 and templates 162 and 176 get no use or
                           // activate button, though they may still get sell.
                           if(this.item.getTemplate().subtype != 21 && this.item.getTemplate().subtype != 98 && this.item.getTemplate().subtype != 25 && this.item.templateId != 162 && this.item.templateId != 176) {
                              // Subtype 99 with no bonus text gets Activate (event 131) instead of
                              // Use (event 104).
                              if(this.item.getTemplate().subtype == 99 && (this.item.bonusText == null || this.item.bonusText.length() == 0)) {
                                 buttonList.add(new ActionButton(this.width - 51, this.height - 26, Strings.activateText, owner, 131, 15));
                              } else {
                                 buttonList.add(new ActionButton(this.width - 51, this.height - 26, Strings.useText, owner, 104, 15));
                              }
                           }

                           if(this.item.isEquipable()) {
                              buttonList.add(new ActionButton(this.width - 51, this.height - 26, Strings.sellText, owner, 127, 15));
                           }
                        }
                     } else if(shop.getMode() == 1) {
                        buttonList.add(new ActionButton(this.width - 51, this.height - 26, Strings.takeBackText, owner, 108, 15));
                     }
                  }

                  if(!this.item.equipped) {
                     buttonList.add(new ActionButton(this.width - 51, this.height - 26, Strings.discardText, owner, 109, 15));
                  }

                  if(this.item.getEnchantLevel() >= 2) {
                     buttonList.add(new ActionButton(this.width - 51, this.height - 26, Strings.splitText, owner, 102, 15));
                  }

                  // Subtypes 100, 26, 27 and 29 can become the shortcut item, unless they already
                  // are the handler's activeTurn.
                  if((this.item.getTemplate().subtype == 100 || this.item.getTemplate().subtype == 26 || this.item.getTemplate().subtype == 27 || this.item.getTemplate().subtype == 29) && this.item.templateId != PacketHandler.updateCurrent().activeTurn) {
                     buttonList.add(new ActionButton(this.width - 51, this.height - 26, Strings.shortcutText, owner, 137, 15));
                  }
               }
            }

            // The following else-if chain adds at most one owner-specific button. Most branches
            // share a pattern: tab 0 shows the staged side and offers remove; another tab in mode
            // 0 offers place when the item qualifies.
            if(owner instanceof ItemCategoryPanel) {
               ItemCategoryPanel categoryPanel = (ItemCategoryPanel)owner;
               if(categoryPanel.getSelectedTab() == 0) {
                  buttonList.add(new ActionButton(this.width - 51, this.height - 26, Strings.selectText, owner, 101, 15));
               } else if(categoryPanel.getMode() == 0) {
                  buttonList.add(new ActionButton(this.width - 51, this.height - 26, Strings.tradeText, owner, 103, 15));
               }
            } else if(owner instanceof ItemListPage) {
               buttonList.add(new ActionButton(this.width - 51, this.height - 26, Strings.selectText, owner, 101, 15));
            } else if(owner instanceof MenuScreen) {
               MenuScreen menu = (MenuScreen)owner;
               if(menu.getSelectedTab() == 0) {
                  // Which remove event is used depends on currentTab: 105 for tab 0 and 128 for
                  // tab 1. The two send different opcodes.
                  if(menu.currentTab() == 0) {
                     buttonList.add(new ActionButton(this.width - 51, this.height - 26, Strings.removeText, owner, 105, 15));
                  } else if(menu.currentTab() == 1) {
                     buttonList.add(new ActionButton(this.width - 51, this.height - 26, Strings.removeText, owner, 128, 15));
                  }
               }
            } else if(owner instanceof InventoryScreen4) {
               InventoryScreen4 inventoryScreen = (InventoryScreen4)owner;
               if(inventoryScreen.getSelectedTab() == 0) {
                  buttonList.add(new ActionButton(this.width - 51, this.height - 26, Strings.reserveTakeOutText, owner, 107, 15));
               } else if(inventoryScreen.getMode() == 0) {
                  buttonList.add(new ActionButton(this.width - 51, this.height - 26, Strings.reserveStoreText, owner, 106, 15));
               }
            } else if(owner instanceof StorageWindow) {
               StorageWindow storage = (StorageWindow)owner;
               // StorageWindow offers buttons only while its progress is 0. Remove also needs
               // selectedIndex 1 on tab 0, and place needs an unequipped item.
               if(storage.progress == 0) {
                  if(storage.getSelectedTab() == 0) {
                     if(storage.selectedIndex == 1) {
                        buttonList.add(new ActionButton(this.width - 51, this.height - 26, Strings.removeText, owner, 126, 15));
                     }
                  } else if(storage.getMode() == 0 && !shownItem.equipped) {
                     buttonList.add(new ActionButton(this.width - 51, this.height - 26, Strings.placeText, owner, 125, 15));
                  }
               }
            } else if(owner instanceof ArmySelectScreen) {
               ArmySelectScreen army = (ArmySelectScreen)owner;
               if(army.getSelectedTab() == 0) {
                  buttonList.add(new ActionButton(this.width - 51, this.height - 26, Strings.removeText, owner, 111, 15));
               } else if(army.getMode() == 0 && shownItem.getTemplate().subtype == 21) {
                  buttonList.add(new ActionButton(this.width - 51, this.height - 26, Strings.placeText, owner, 110, 15));
               }
            } else if(owner instanceof EnhancePage) {
               EnhancePage enhance = (EnhancePage)owner;
               if(enhance.getSelectedTab() == 0) {
                  // Remove is offered in enhance modes 1, 3 and 4, but not in mode 2.
                  if(enhance.mode == 1 || enhance.mode == 3 || enhance.mode == 4) {
                     buttonList.add(new ActionButton(this.width - 51, this.height - 26, Strings.removeText, owner, 113, 15));
                  }
               } else if(enhance.getMode() == 0 && (shownItem.getTemplate().subtype == 21 || shownItem.canUpgrade() || shownItem.templateId == 162)) {
                  buttonList.add(new ActionButton(this.width - 51, this.height - 26, Strings.placeText, owner, 112, 15));
               }
            } else if(owner instanceof EquipPage) {
               EquipPage equipPage = (EquipPage)owner;
               if(equipPage.getSelectedTab() == 0) {
                  if(equipPage.mode == 1) {
                     buttonList.add(new ActionButton(this.width - 51, this.height - 26, Strings.removeText, owner, 115, 15));
                  }
               } else if(equipPage.getMode() == 0) {
                  // Only upgraded gear of subtypes 0 to 9 can enter EquipPage. An unupgraded piece
                  // gets no place button.
                  boolean upgradedGear = shownItem.getTemplate().subtype >= 0 && shownItem.getTemplate().subtype <= 9 && shownItem.upgradeLevel > 0;
                  if(upgradedGear) {
                     buttonList.add(new ActionButton(this.width - 51, this.height - 26, Strings.placeText, owner, 114, 15));
                  }
               }
            } else if(owner instanceof CombineScreen) {
               CombineScreen combine = (CombineScreen)owner;
               if(combine.getSelectedTab() == 0) {
                  buttonList.add(new ActionButton(this.width - 51, this.height - 26, Strings.removeText, owner, 117, 15));
               } else if(combine.getMode() == 0) {
                  // Gear of subtypes 0 to 9 and subtype 25 qualify. Case 116 then routes them by
                  // subtype and upgrade level.
                  boolean combinable = shownItem.getTemplate().subtype >= 0 && shownItem.getTemplate().subtype <= 9 || shownItem.getTemplate().subtype == 25;
                  if(combinable) {
                     buttonList.add(new ActionButton(this.width - 51, this.height - 26, Strings.placeText, owner, 116, 15));
                  }
               }
            } else if(owner instanceof CraftPage) {
               CraftPage craft = (CraftPage)owner;
               if(craft.getSelectedTab() == 0) {
                  if(craft.mode == 1 || craft.mode == 2) {
                     buttonList.add(new ActionButton(this.width - 51, this.height - 26, Strings.removeText, owner, 119, 15));
                  }
               } else if(craft.getMode() == 0) {
                  // Subtype 13 or template 160 qualify. storeInBootsSlots puts subtype 13 into the
                  // input slot and everything else into the materials.
                  boolean craftable = shownItem.getTemplate().subtype == 13 || shownItem.templateId == 160;
                  if(craftable) {
                     buttonList.add(new ActionButton(this.width - 51, this.height - 26, Strings.placeText, owner, 118, 15));
                  }
               }
            } else if(owner instanceof ComposePage) {
               ComposePage compose = (ComposePage)owner;
               if(compose.getSelectedTab() == 0) {
                  if(compose.mode == 1 || compose.mode == 2) {
                     buttonList.add(new ActionButton(this.width - 51, this.height - 26, Strings.removeText, owner, 144, 15));
                  }
               } else if(compose.getMode() == 0) {
                  // Composable subtype 1 items or template 353 qualify. storeInHelmetSlots puts
                  // subtype 1 into the input slot and others into the materials.
                  boolean composable = shownItem.getTemplate().subtype == 1 && shownItem.isComposable() || shownItem.templateId == 353;
                  if(composable) {
                     buttonList.add(new ActionButton(this.width - 51, this.height - 26, Strings.placeText, owner, 143, 15));
                  }
               }
            } else if(owner instanceof TrainingPanel) {
               TrainingPanel training = (TrainingPanel)owner;
               if(training.getSelectedTab() == 0) {
                  if(training.mode == 1 || training.mode == 2) {
                     buttonList.add(new ActionButton(this.width - 51, this.height - 26, Strings.selectText, owner, 122, 15));
                     // On the panel's tab 1 a toggle button (event 132) is added next to select.
                     if(training.getTab() == 1) {
                        buttonList.add(new ActionButton(this.width - 51, this.height - 26, Strings.toggleText, owner, 132, 15));
                     }
                  } else if(training.mode == 3) {
                     buttonList.add(new ActionButton(this.width - 51, this.height - 26, Strings.removeText, owner, 121, 15));
                  }
               } else if(training.getMode() == 0 && !shownItem.equipped && shownItem.obtainedTime == -1L) {
                  buttonList.add(new ActionButton(this.width - 51, this.height - 26, Strings.placeText, owner, 120, 15));
               }
            } else if(owner instanceof MailboxScreen) {
               MailboxScreen mailbox = (MailboxScreen)owner;
               if(mailbox.getSelectedTab() == 1) {
                  buttonList.add(new ActionButton(this.width - 51, this.height - 26, Strings.removeText, owner, 124, 15));
               } else if(mailbox.getSelectedTab() == mailbox.getTabCount() && mailbox.getMode() == 0 && !shownItem.equipped) {
                  buttonList.add(new ActionButton(this.width - 51, this.height - 26, Strings.placeText, owner, 123, 15));
               }
            } else if(owner instanceof BagPage) {
               BagPage bagPage = (BagPage)owner;
               if(bagPage.getSelectedTab() == 0) {
                  buttonList.add(new ActionButton(this.width - 51, this.height - 26, Strings.removeText, owner, 130, 15));
               } else if(bagPage.getMode() == 0) {
                  buttonList.add(new ActionButton(this.width - 51, this.height - 26, Strings.placeText, owner, 129, 15));
               }
            } else if(owner instanceof ItemSetScreen) {
               ItemSetScreen setScreen = (ItemSetScreen)owner;
               if(setScreen.getSelectedTab() == 0) {
                  buttonList.add(new ActionButton(this.width - 51, this.height - 26, Strings.removeText, owner, 136, 15));
               } else if(setScreen.category == 40 && setScreen.getMode() == 0 && shownItem.computeBonusPoints() > 0) {
                  buttonList.add(new ActionButton(this.width - 51, this.height - 26, Strings.placeText, owner, 135, 15));
               } else if((setScreen.category == 60 || setScreen.category == 67) && setScreen.getMode() == 0 && shownItem.isWeapon() || (setScreen.category == 63 || setScreen.category == 66) && setScreen.getMode() == 0 && shownItem.isArmorSlot() || (setScreen.category == 64 || setScreen.category == 69) && setScreen.getMode() == 0 && shownItem.isAccessory() || (setScreen.category == 65 || setScreen.category == 68) && setScreen.getMode() == 0 && shownItem.fitsFourthSetSlot()) {
                  buttonList.add(new ActionButton(this.width - 51, this.height - 26, Strings.placeText, owner, 135, 15));
               }
            } else if(owner instanceof BagScreen) {
               BagScreen bagScreen = (BagScreen)owner;
               if(bagScreen.getSelectedTab() == 0) {
                  buttonList.add(new ActionButton(this.width - 51, this.height - 26, Strings.removeText, owner, 142, 15));
               } else if(bagScreen.getMode() == 0 && shownItem.templateId == 310) {
                  buttonList.add(new ActionButton(this.width - 51, this.height - 26, Strings.placeText, owner, 141, 15));
               }
            } else if(owner instanceof AmuletItem) {
               AmuletItem amulet = (AmuletItem)owner;
               if(amulet.getSelectedTab() == 0) {
                  if(amulet.mode == 1) {
                     buttonList.add(new ActionButton(this.width - 51, this.height - 26, Strings.removeText, owner, 139, 15));
                  }
               } else if(amulet.getMode() == 0 && shownItem.getTemplate().subtype == 11 && shownItem.canInlay()) {
                  buttonList.add(new ActionButton(this.width - 51, this.height - 26, Strings.placeText, owner, 138, 15));
               }
            } else if(owner instanceof PlayerInfoScreen && ((PlayerInfoScreen)owner).rank == 5) {
               buttonList.add(new ActionButton(this.width - 51, this.height - 26, Strings.displayText, owner, 140, 15));
            }

            // Added after the owner branch, so it sits at the far left of the action row.
            if(this.source != null) {
               buttonList.add(new ActionButton(this.width - 51, this.height - 26, Strings.selectText, owner, 134, 15));
            }

            // Compact layout for shop mode 1: the tooltip shrinks to 180 by 110. The close button
            // goes to the corner and the first action button to width - 75. Later buttons keep the
            // coordinates they were given at construction.
            if(owner instanceof ItemShopPanel && ((ItemShopPanel)owner).getMode() == 1) {
               this.setSize(180, 110);
               this.buttons = new ActionButton[buttonList.size()];

               for(int index = 0; index < buttonList.size(); ++index) {
                  this.buttons[index] = (ActionButton)buttonList.elementAt(index);
                  if(index == 0) {
                     this.buttons[index].set(this.width - 17, 3);
                  } else if(index == 1) {
                     this.buttons[index].set(this.width - 75, this.height - 26);
                  }
               }
            } else {
               // Default layout: action button i is 46 by 22 at x = width - i * 51, filling right
               // to left. With width 250, buttons 1, 2 and 3 sit at x 199, 148 and 97, all at y
               // 116.
               this.buttons = new ActionButton[buttonList.size()];

               for(int index = 0; index < buttonList.size(); ++index) {
                  this.buttons[index] = (ActionButton)buttonList.elementAt(index);
                  if(index > 0) {
                     this.buttons[index].setSize(46, 22);
                     this.buttons[index].set(this.width - index * 51, this.height - 26);
                  }
               }
            }

            // When the owner is a PurchaseDialog, or no action button was added, the tooltip
            // shrinks to 220 by 120. Button positions set above are not recomputed, except the
            // close button just below.
            if(owner instanceof PurchaseDialog || this.buttons.length <= 1) {
               this.setSize(220, 120);
            }

            // The close button is placed last so it follows whatever width won. This also
            // overrides the compact branch's own close placement.
            this.buttons[0].set(this.width - 18, 4);
            // Sprites are made only now, so they copy the final button positions and sizes.
            this.sprites = this.createStates(this.buttons);
            if(this.item.isEquipable()) {
               // A blank first row for equipable items. paint draws the star strip at y 22, while
               // row 0 of text is drawn at 8 + itemSize, so the empty row keeps text off the
               // stars.
               this.infoLines.addElement(new InfoLine("", -1, -16777216));
            }

            // A non-negative obtainedTime marks a timed item. ItemCategoryPanel tab 0,
            // PurchaseDialog, ItemListPage and PlayerInfoScreen show the remaining time. Other
            // ItemCategoryPanel tabs and every other owner show the obtained date.
            if(this.item.obtainedTime >= 0L) {
               if(owner instanceof ItemCategoryPanel) {
                  if(((ItemShopPanel)owner).getSelectedTab() == 0) {
                     this.infoLines.addElement(new InfoLine(Strings.timeLabel + this.item.getRemainingTime(), -2560, -16777216));
                  } else {
                     this.infoLines.addElement(new InfoLine(Strings.timeLabel + this.item.getObtainedDate(), -2560, -16777216));
                  }
               } else if(!(owner instanceof PurchaseDialog) && !(owner instanceof ItemListPage) && !(owner instanceof PlayerInfoScreen)) {
                  this.infoLines.addElement(new InfoLine(Strings.timeLabel + this.item.getObtainedDate(), -2560, -16777216));
               } else {
                  this.infoLines.addElement(new InfoLine(Strings.timeLabel + this.item.getRemainingTime(), -2560, -16777216));
               }
            }
            // A class line appears only when the item is tied to a class (classId above 0) that
            // differs from the player's. It uses the colour of the other unmet-requirement lines.
            if(this.item.getTemplate().classId > 0 && this.item.getTemplate().classId != Player.getInstance().jobClass) {
               this.infoLines.addElement(new InfoLine(Strings.classLabel + GameData.getInstance().levels[this.item.getTemplate().classId].text, -65536, -16777216));
            }

            // The level line is shown for any level requirement. Its colour tells whether the
            // player meets it.
            if(this.item.getTemplate().levelRequirement > 0) {
               if(Player.getInstance().getLevel() < this.item.getTemplate().levelRequirement) {
                  this.infoLines.addElement(new InfoLine(Strings.levelLabel + (int)this.item.getTemplate().levelRequirement, -65536, -16777216));
               } else {
                  this.infoLines.addElement(new InfoLine(Strings.levelLabel + (int)this.item.getTemplate().levelRequirement, -1, -16777216));
               }
            }

            String text;
            // The rank line appears only for ranked items shown by an ItemCategoryPanel. Page
            // types 32, 33, 34 and 59 have fixed titles. Otherwise the subtype picks one.
            if(this.item.rank > 0 && owner instanceof ItemCategoryPanel) {
               text = "";
               ItemCategoryPanel rankPanel = (ItemCategoryPanel)owner;
               if(rankPanel.pageType == 32) {
                  text = Strings.rankTitleForPage32;
               } else if(rankPanel.pageType == 34) {
                  text = Strings.rankTitleForPage34;
               } else if(rankPanel.pageType == 33) {
                  text = Strings.rankTitleForPage33;
               } else if(rankPanel.pageType == 59) {
                  text = Strings.rankTitleForPage59;
               } else {
                  // Even subtypes 0 to 8 map to titles 0 to 4 and odd subtypes 1 to 9 map to
                  // titles 5 to 9. Example: subtype 6 uses typeRankTitles[3]. Subtypes outside 0
                  // to 9 leave the title empty.
                  switch(this.item.getTemplate().subtype) {
                  case 0:
                     text = Strings.typeRankTitles[0];
                     break;
                  case 1:
                     text = Strings.typeRankTitles[5];
                     break;
                  case 2:
                     text = Strings.typeRankTitles[1];
                     break;
                  case 3:
                     text = Strings.typeRankTitles[6];
                     break;
                  case 4:
                     text = Strings.typeRankTitles[2];
                     break;
                  case 5:
                     text = Strings.typeRankTitles[7];
                     break;
                  case 6:
                     text = Strings.typeRankTitles[3];
                     break;
                  case 7:
                     text = Strings.typeRankTitles[8];
                     break;
                  case 8:
                     text = Strings.typeRankTitles[4];
                     break;
                  case 9:
                     text = Strings.typeRankTitles[9];
                  }
               }

               this.infoLines.addElement(new InfoLine(Strings.rankLabel + text + ": " + GameUtil.formatInt(this.item.rank), -16711681, -16777216));
            }

            // Required skill is shown with the same met/unmet colouring as the level line.
            if(this.item.getTemplate().requiredSkill > 0) {
               if(Player.getInstance().skillPoints < this.item.getTemplate().requiredSkill) {
                  this.infoLines.addElement(new InfoLine(Strings.skillLabel + (int)this.item.getTemplate().requiredSkill, -65536, -16777216));
               } else {
                  this.infoLines.addElement(new InfoLine(Strings.skillLabel + (int)this.item.getTemplate().requiredSkill, -1, -16777216));
               }
            }

            // Categories 0 and 1 are gender-bound and 2 fits either, matching the shop's use
            // check. The line appears only on a mismatch.
            if(this.item.getTemplate().category < 2 && this.item.getTemplate().category != Player.getInstance().gender) {
               this.infoLines.addElement(new InfoLine(Strings.genderLabel + Strings.genderNames[this.item.getTemplate().category], -65536, -16777216));
            }

            // Types 1 to 5 each add a grade line. Other types add none.
            switch(this.item.type) {
            case 1:
               this.infoLines.addElement(new InfoLine(Strings.gradeLabel + com.appsflyer.a_2.y() + this.item.getName(), -1, -16777216));
               break;
            case 2:
               this.infoLines.addElement(new InfoLine(Strings.gradeLabel + com.appsflyer.a_2.z() + this.item.getName(), -1, -16777216));
               break;
            case 3:
               this.infoLines.addElement(new InfoLine(Strings.gradeLabel + com.appsflyer.a_2.A() + this.item.getName(), -1, -16777216));
               break;
            case 4:
               this.infoLines.addElement(new InfoLine(Strings.gradeLabel + com.appsflyer.a_2.B() + this.item.getName(), -1, -16777216));
               break;
            case 5:
               this.infoLines.addElement(new InfoLine(Strings.gradeLabel + com.appsflyer.a_2.C() + this.item.getName(), -1, -16777216));
            }
            if(this.item.equipped) {
               this.infoLines.addElement(new InfoLine(Strings.equippedText, -1, -16777216));
            } else {
               this.infoLines.addElement(new InfoLine(Strings.notEquippedText, -1, -16777216));
            }
            // Bonus points are shown only when positive.
            if(this.item.computeBonusPoints() > 0) {
               this.infoLines.addElement(new InfoLine(Strings.giftPointsPrefix + this.item.computeBonusPoints() + Strings.countSuffix, -4675551, -16777216));
            }

            if(this.item.getTemplate().locked) {
               this.infoLines.addElement(new InfoLine(Strings.lockedText, -1, -16777216));
            }

            // The price line comes from the log entry when there is one. Otherwise, with an
            // element bonus, the first positive value is shown, checked in the order fire, ice,
            // poison, holy, dark, with the matching currency name.
            if(this.source != null) {
               this.infoLines.addElement(new InfoLine(Strings.priceLabel + GameUtil.formatInt(this.source.kind), -2560, -16777216));
            } else if(this.item.getElementBonus() > 0) {
               text = Strings.priceLabel + GameUtil.formatNumber(this.item.bonusFire > 0?this.item.bonusFire + " " + Strings.currencyNames[0]:(this.item.bonusIce > 0?this.item.bonusIce + " " + Strings.currencyNames[1]:(this.item.bonusPoison > 0?this.item.bonusPoison + " " + Strings.currencyNames[2]:(this.item.bonusHoly > 0?this.item.bonusHoly + " " + Strings.currencyNames[3]:(this.item.bonusDark > 0?this.item.bonusDark + " " + Strings.currencyNames[4]:"")))));
               this.infoLines.addElement(new InfoLine(text, -1, -16777216));
            } else {
               // The fallback value is the number of parsed bonuses times 5, for equipable items
               // with bonuses. Example: three bonuses give 15 followed by valueUnit. Any other
               // item shows noValueText.
               StatRef[] valueBonuses = this.item.parseBonuses();
               text = Strings.valueLabel + GameUtil.formatNumber(this.item.isEquipable() && valueBonuses != null?valueBonuses.length * 5 + Strings.valueUnit:Strings.noValueText);
               this.infoLines.addElement(new InfoLine(text, -1, -16777216));
            }

            if(this.item.getTemplate().info.length() > 0) {
               // The description is wrapped to width - 30, which leaves room for the scroll bar at
               // the right.
               String[] descriptionLines = FontStyle.splitToArray(FontStyle.defaultStyle, this.item.getTemplate().info, this.width - 30);

               for(int index = 0; index < descriptionLines.length; ++index) {
                  this.infoLines.addElement(new InfoLine(descriptionLines[index], -1, -16777216));
               }
            }

            // activeCount is non-zero only when the parent is a MenuScreen on tab 0. It then holds
            // how many set-effect lines countSetBonus marks as active, and the first that many
            // category-2 bonuses are drawn as active.
            StatRef[] bonuses = this.item.parseBonuses();
            if(bonuses != null) {
               int activeCount;
               if(this.parent instanceof MenuScreen) {
                  MenuScreen menuParent = (MenuScreen)this.parent;
                  if(menuParent.getSelectedTab() == 0) {
                     activeCount = shownItem.countSetBonus(menuParent.currentTab());
                  } else {
                     activeCount = 0;
                  }
               } else {
                  activeCount = 0;
               }

               boolean upgradeHeaderAdded = false;
               boolean effectHeaderAdded = false;

               for(int index = 0; index < bonuses.length; ++index) {
                  // Template categories 3 to 7 are upgrade-tier bonuses, handled in the else
                  // branch. All other categories are listed as ordinary bonus lines.
                  if(bonuses[index].getTemplate().category < 3 || bonuses[index].getTemplate().category > 7) {
                     // Category 2 lines are set effects. The effect header with effectText is
                     // added once, before the first of them.
                     if(bonuses[index].getTemplate().category == 2) {
                        if(!effectHeaderAdded) {
                           effectHeaderAdded = true;
                           this.infoLines.addElement(new InfoLine(Strings.effectTitle + effectText(shownItem.getTemplate().subtype, shownItem.type), -1, -11184811));
                        }

                        if(activeCount > 0) {
                           this.infoLines.addElement(new InfoLine(bonuses[index].getLevelText(), -7812062, -16777216));
                           --activeCount;
                        } else {
                           // Inactive set effects get a dimmer colour and outline colour 0.
                           this.infoLines.addElement(new InfoLine(bonuses[index].getLevelText(), -7631732, 0));
                        }
                     } else if(bonuses[index].getTemplate().id >= 53 && bonuses[index].getTemplate().id <= 62) {
                        this.infoLines.addElement(new InfoLine(bonuses[index].getValueText(), -10831436, -16777216));
                     } else if(bonuses[index].getTemplate().id == 128) {
                        this.infoLines.addElement(new InfoLine(bonuses[index].getValueText(), -2560, -16777216));
                     } else if(bonuses[index].params[0] == 105) {
                        this.infoLines.addElement(new InfoLine(Strings.unlockLabel + com.appsflyer.a_2.p() + GameData.getInstance().texts[bonuses[index].params[1]].label, -1, -16777216));
                        this.infoLines.addElement(new InfoLine(Strings.unlockHint, -1, -16777216));
                     } else if(bonuses[index].params[0] == 148) {
                        // Bonuses with params[0] 148, 159, 163, 164 and 165 each get their own
                        // colour. Any other bonus falls back to the same colour as templates 53 to
                        // 62.
                        this.infoLines.addElement(new InfoLine(bonuses[index].getLevelText(), -3407617, -16777216));
                     } else if(bonuses[index].params[0] == 159) {
                        this.infoLines.addElement(new InfoLine(bonuses[index].getLevelText(), -48128, -16777216));
                     } else if(bonuses[index].params[0] == 163) {
                        this.infoLines.addElement(new InfoLine(bonuses[index].getLevelText(), -196483, -16777216));
                     } else if(bonuses[index].params[0] == 164) {
                        this.infoLines.addElement(new InfoLine(bonuses[index].getLevelText(), -4588032, -16777216));
                     } else if(bonuses[index].params[0] == 165) {
                        this.infoLines.addElement(new InfoLine(bonuses[index].getLevelText(), -16712186, -16777216));
                     } else {
                        this.infoLines.addElement(new InfoLine(bonuses[index].getLevelText(), -10831436, -16777216));
                     }
                  } else {
                     // The tier header is added once. Amulets (subtype 11) get a different title.
                     if(!upgradeHeaderAdded) {
                        upgradeHeaderAdded = true;
                        if(shownItem.getTemplate().subtype == 11) {
                           this.infoLines.addElement(new InfoLine(Strings.amuletBonusTitle, -1, -11184811));
                        } else {
                           this.infoLines.addElement(new InfoLine(Strings.upgradeBonusTitle, -1, -11184811));
                        }
                     }

                     // Tier bonuses unlock at upgrade levels 4, 8, 12, 14 and 16.
                     if(bonuses[index].getTemplate().category == 3 && shownItem.upgradeLevel >= 4 || bonuses[index].getTemplate().category == 4 && shownItem.upgradeLevel >= 8 || bonuses[index].getTemplate().category == 5 && shownItem.upgradeLevel >= 12 || bonuses[index].getTemplate().category == 6 && shownItem.upgradeLevel >= 14 || bonuses[index].getTemplate().category == 7 && shownItem.upgradeLevel >= 16) {
                        // Example: an item at upgrade level 13 shows its category 5 bonus unlocked
                        // (needs 12) and its category 6 bonus greyed (needs 14).
                        this.infoLines.addElement(new InfoLine(bonuses[index].getLevelText(), -2560, -16777216));
                     } else {
                        this.infoLines.addElement(new InfoLine(bonuses[index].getLevelText(), -7631732, 0));
                     }
                  }
               }
            }

            // Two empty lines leave room for the character drawn in paint.
            if(this.item.getTemplate().subtype == 99 && this.item.bonusText != null && this.item.bonusText.length() > 0) {
               this.infoLines.addElement(new InfoLine("", -10831436, -16777216));
               this.infoLines.addElement(new InfoLine("", -10831436, -16777216));
            }

            // The extra row beyond infoLines.size() gives the last line room to scroll fully into
            // view.
            this.infoPanel = new ScrollView((byte)1, 4, 4, this.width - 25, 105, 15, this.infoLines.size() + 1);
         } catch (Exception ex) {
            // On failure the trace is printed and construction ends with whatever was built so
            // far.
            ex.printStackTrace();
         }

      }
   }

   /**
    * Sends opcode 111 with the sortIndex as a short. It runs for the discard button, either
    * directly or after confirmation 2005.
    */
   private void sendUseRequest() {
      try {
         Packet packet = new Packet((byte)111);
         packet.writeShort(this.item.sortIndex);
         packet.send();
      } catch (Exception ex) {
         GameUtil.noOp4();
      }
   }

   /**
    * Detaches this tooltip from its parent. Button cases call it first, so the tooltip is gone
    * before any dialog is pushed or prompt is shown.
    */
   private void refreshScreen() {
      this.parent.removeItem(this);
   }

   /**
    * Routes the item into the EnhancePage. Template 162 goes to inputItems[2] and equipable items
    * to inputItems[0], each returning any previous occupant to the inventory. Everything else
    * takes the first free materialItems entry. When the materials are full, a status is shown and
    * nothing moves.
    */
   private void storeInRingSlots() {
      try {
         EnhancePage enhance = (EnhancePage)this.parent;
         if(this.item.templateId == 162) {
            if(enhance.inputItems[2] != null) {
               Player.getInstance().inventory[enhance.inputItems[2].sortIndex] = enhance.inputItems[2];
            }

            enhance.inputItems[2] = this.item;
         } else if(this.item.isEquipable()) {
            if(enhance.inputItems[0] != null) {
               Player.getInstance().inventory[enhance.inputItems[0].sortIndex] = enhance.inputItems[0];
            }

            enhance.inputItems[0] = this.item;
         } else {
            boolean placed = false;
            int index = 0;

            while(true) {
               if(index >= enhance.materialItems.length) {
                  if(!placed) {
                     GameData.getInstance().getScreen().showStatus(Strings.materialsFullText, -65536);
                     return;
                  }
                  break;
               }

               if(enhance.materialItems[index] == null) {
                  placed = true;
                  enhance.materialItems[index] = this.item;
                  break;
               }

               ++index;
            }
         }

         // Reached by every successful path, so the item is held by the page and no longer by its
         // inventory cell.
         Player.getInstance().inventory[this.item.sortIndex] = null;
      } catch (Exception ex) {
         GameUtil.noOp4();
      }
   }

   /**
    * Looks for the item first among the input slots and then among the materials, returning it to
    * its inventory cell from the first matching slot of each array.
    */
   private void takeFromRingSlots() {
      EnhancePage enhance = (EnhancePage)this.parent;
      Item[] slots = enhance.inputItems;

      int index;
      for(index = 0; index < slots.length; ++index) {
         if(slots[index] != null && slots[index].equals(this.item)) {
            Player.getInstance().inventory[this.item.sortIndex] = this.item;
            slots[index] = null;
            break;
         }
      }

      slots = enhance.materialItems;

      for(index = 0; index < slots.length; ++index) {
         if(slots[index] != null && slots[index].equals(this.item)) {
            Player.getInstance().inventory[this.item.sortIndex] = this.item;
            slots[index] = null;
            break;
         }
      }

   }

   /**
    * Returns the item from the EquipPage slot that equals it.
    */
   private void takeFromArmorSlots() {
      Item[] slots = ((EquipPage)this.parent).equipped;

      for(int index = 0; index < slots.length; ++index) {
         if(slots[index] != null && slots[index].equals(this.item)) {
            Player.getInstance().inventory[this.item.sortIndex] = this.item;
            slots[index] = null;
            break;
         }
      }

   }

   /**
    * Returns the item from the CombineScreen slot that equals it.
    */
   private void takeFromGlovesSlots() {
      Item[] slots = ((CombineScreen)this.parent).slotItems;

      for(int index = 0; index < slots.length; ++index) {
         if(slots[index] != null && slots[index].equals(this.item)) {
            Player.getInstance().inventory[this.item.sortIndex] = this.item;
            slots[index] = null;
            break;
         }
      }

   }

   /**
    * An amulet of the same template swaps with the one already placed, which goes back to the
    * inventory. Otherwise the first free slot takes it. When every slot is full, a status is shown
    * and nothing moves. Exceptions are dropped without noOp4.
    */
   private void storeInAmuletSlots() {
      try {
         AmuletItem amulet = (AmuletItem)this.parent;

         // An item of the same template replaces the one already placed.
         int index;
         for(index = 0; index < amulet.slots.length; ++index) {
            if(amulet.slots[index] != null && amulet.slots[index].templateId == this.item.templateId) {
               Player.getInstance().inventory[amulet.slots[index].sortIndex] = amulet.slots[index];
               amulet.slots[index] = this.item;
               Player.getInstance().inventory[this.item.sortIndex] = null;
               return;
            }
         }

         boolean placed = false;
         index = 0;

         while(true) {
            if(index >= amulet.slots.length) {
               if(!placed) {
                  GameData.getInstance().getScreen().showStatus(Strings.amuletSlotsFullText, -65536);
                  return;
               }
               break;
            }

            if(amulet.slots[index] == null) {
               placed = true;
               amulet.slots[index] = this.item;
               break;
            }

            ++index;
         }

         Player.getInstance().inventory[this.item.sortIndex] = null;
      } catch (Exception ex) {
      }

   }

   /**
    * Returns the item from the amulet slot that equals it.
    */
   private void takeFromAmuletSlots() {
      Item[] slots = ((AmuletItem)this.parent).slots;

      for(int index = 0; index < slots.length; ++index) {
         if(slots[index] != null && slots[index].equals(this.item)) {
            Player.getInstance().inventory[this.item.sortIndex] = this.item;
            slots[index] = null;
            break;
         }
      }

   }

   /**
    * Subtype 13 replaces CraftPage.inputItems[0], sending any earlier item back to the inventory.
    * Other items take the first free material slot. When the materials are full, the method
    * returns after a status message, before the inventory cell is cleared.
    */
   private void storeInBootsSlots() {
      try {
         CraftPage craft = (CraftPage)this.parent;
         boolean placed = false;
         if(this.item.getTemplate().subtype != 13) {
            int index = 0;

            while(true) {
               if(index >= craft.materialItems.length) {
                  if(!placed) {
                     GameData.getInstance().getScreen().showStatus(Strings.craftSlotsFullText, -65536);
                     return;
                  }
                  break;
               }

               if(craft.materialItems[index] == null) {
                  placed = true;
                  craft.materialItems[index] = this.item;
                  break;
               }

               ++index;
            }
         } else {
            if(craft.inputItems[0] != null) {
               Player.getInstance().inventory[craft.inputItems[0].sortIndex] = craft.inputItems[0];
            }

            placed = true;
            craft.inputItems[0] = this.item;
            Player.getInstance().inventory[this.item.sortIndex] = null;
         }

         Player.getInstance().inventory[this.item.sortIndex] = null;
      } catch (Exception ex) {
         GameUtil.noOp4();
      }

   }

   /**
    * Searches the craft input slots, then the material slots, returning the item from the first
    * match in each.
    */
   private void takeFromBootsSlots() {
      CraftPage craft = (CraftPage)this.parent;
      Item[] slots = craft.inputItems;

      int index;
      for(index = 0; index < slots.length; ++index) {
         if(slots[index] != null && slots[index].equals(this.item)) {
            Player.getInstance().inventory[this.item.sortIndex] = this.item;
            slots[index] = null;
            break;
         }
      }

      slots = craft.materialItems;

      for(index = 0; index < slots.length; ++index) {
         if(slots[index] != null && slots[index].equals(this.item)) {
            Player.getInstance().inventory[this.item.sortIndex] = this.item;
            slots[index] = null;
            break;
         }
      }

   }

   /**
    * Same routing as storeInBootsSlots, for ComposePage, with subtype 1 as the input item instead
    * of subtype 13.
    */
   private void storeInHelmetSlots() {
      try {
         ComposePage compose = (ComposePage)this.parent;
         boolean placed = false;
         if(this.item.getTemplate().subtype != 1) {
            int index = 0;

            while(true) {
               if(index >= compose.materialItems.length) {
                  if(!placed) {
                     GameData.getInstance().getScreen().showStatus(Strings.craftSlotsFullText, -65536);
                     return;
                  }
                  break;
               }

               if(compose.materialItems[index] == null) {
                  placed = true;
                  compose.materialItems[index] = this.item;
                  break;
               }

               ++index;
            }
         } else {
            if(compose.inputItems[0] != null) {
               Player.getInstance().inventory[compose.inputItems[0].sortIndex] = compose.inputItems[0];
            }

            placed = true;
            compose.inputItems[0] = this.item;
            Player.getInstance().inventory[this.item.sortIndex] = null;
         }

         Player.getInstance().inventory[this.item.sortIndex] = null;
      } catch (Exception ex) {
         GameUtil.noOp4();
      }

   }

   /**
    * Searches the compose input slots, then the material slots, returning the item from the first
    * match in each.
    */
   private void takeFromHelmetSlots() {
      ComposePage compose = (ComposePage)this.parent;
      Item[] slots = compose.inputItems;

      int index;
      for(index = 0; index < slots.length; ++index) {
         if(slots[index] != null && slots[index].equals(this.item)) {
            Player.getInstance().inventory[this.item.sortIndex] = this.item;
            slots[index] = null;
            break;
         }
      }

      slots = compose.materialItems;

      for(index = 0; index < slots.length; ++index) {
         if(slots[index] != null && slots[index].equals(this.item)) {
            Player.getInstance().inventory[this.item.sortIndex] = this.item;
            slots[index] = null;
            break;
         }
      }

   }

   /**
    * Puts the item into the first free slots6 entry of the ArmySelectScreen. When none is free,
    * materialsFullText is shown and the inventory keeps the item.
    */
   private void storeInShieldSlot() {
      try {
         ArmySelectScreen army = (ArmySelectScreen)this.parent;
         boolean placed = false;

         int index;
         for(index = 0; index < army.slots6.length; ++index) {
            if(army.slots6[index] == null) {
               placed = true;
               army.slots6[index] = this.item;
               break;
            }
         }

         if(!placed) {
            GameData.getInstance().getScreen().showStatus(Strings.materialsFullText, -65536);
            return;
         }

         Player.getInstance().inventory[this.item.sortIndex] = null;
      } catch (Exception ex) {
         GameUtil.noOp4();
      }

   }

   /**
    * The item shown under hoveredUnit is restored through restoreItem with its sortIndex and the
    * hover is cleared. Any other item is searched for in slots6 and returned to its inventory
    * cell.
    */
   private void takeFromShieldSlot() {
      ArmySelectScreen army = (ArmySelectScreen)this.parent;
      if(army.hoveredUnit != null && this.item.equals(army.hoveredUnit)) {
         army.restoreItem(this.item.sortIndex);
         army.hoveredUnit = null;
      } else {
         Item[] slots = army.slots6;

         for(int index = 0; index < slots.length; ++index) {
            if(slots[index] != null && slots[index].equals(this.item)) {
               Player.getInstance().inventory[this.item.sortIndex] = this.item;
               slots[index] = null;
               break;
            }
         }
      }

   }

   /**
    * Puts the item into the first free leftItems entry of the StorageWindow. When none is free,
    * storageFullText is shown and nothing moves.
    */
   private void storeInWeaponSlots() {
      try {
         StorageWindow storage = (StorageWindow)this.parent;
         boolean placed = false;

         int index;
         for(index = 0; index < storage.leftItems.length; ++index) {
            if(storage.leftItems[index] == null) {
               placed = true;
               storage.leftItems[index] = this.item;
               break;
            }
         }

         if(!placed) {
            GameData.getInstance().getScreen().showStatus(Strings.storageFullText, -65536);
            return;
         }

         Player.getInstance().inventory[this.item.sortIndex] = null;
      } catch (Exception ex) {
         GameUtil.noOp4();
      }

   }

   /**
    * Returns the item from the storage slot that equals it.
    */
   private void takeFromWeaponSlots() {
      Item[] slots = ((StorageWindow)this.parent).leftItems;

      for(int index = 0; index < slots.length; ++index) {
         if(slots[index] != null && slots[index].equals(this.item)) {
            Player.getInstance().inventory[this.item.sortIndex] = this.item;
            slots[index] = null;
            break;
         }
      }

   }

   /**
    * Sends opcode 36 with the sortIndex as a short. It runs from the sell button directly or after
    * confirmation 2002.
    */
   private void sendSellRequest() {
      try {
         Packet packet = new Packet((byte)36);
         packet.writeShort(this.item.sortIndex);
         packet.send();
      } catch (Exception ex) {
         GameUtil.noOp4();
      }

   }

   /**
    * Same first-free-slot placement as storeInBag, over BagPage.bagItems.
    */
   private void storeInPouch() {
      try {
         BagPage bagPage = (BagPage)this.parent;
         boolean placed = false;

         int index;
         for(index = 0; index < bagPage.bagItems.length; ++index) {
            if(bagPage.bagItems[index] == null) {
               placed = true;
               bagPage.bagItems[index] = this.item;
               break;
            }
         }

         if(!placed) {
            GameData.getInstance().getScreen().showStatus(Strings.noFreeSlotText, -65536);
            return;
         }

         Player.getInstance().inventory[this.item.sortIndex] = null;
      } catch (Exception ex) {
         GameUtil.noOp4();
      }

   }

   /**
    * Stages the item into the first free stagedItems entry of the ItemSetScreen, or shows
    * noFreeSlotText when none is free.
    */
   private void storeInMountSlots() {
      try {
         ItemSetScreen setScreen = (ItemSetScreen)this.parent;
         boolean placed = false;

         int index;
         for(index = 0; index < setScreen.stagedItems.length; ++index) {
            if(setScreen.stagedItems[index] == null) {
               placed = true;
               setScreen.stagedItems[index] = this.item;
               break;
            }
         }

         if(!placed) {
            GameData.getInstance().getScreen().showStatus(Strings.noFreeSlotText, -65536);
            return;
         }

         Player.getInstance().inventory[this.item.sortIndex] = null;
      } catch (Exception ex) {
         GameUtil.noOp4();
      }

   }

   /**
    * Switches to the expanded form: only the close button stays live, and a new 135-high scroll
    * view over the same rows replaces the 105-high one. Because the view is new, its scroll state
    * starts over.
    */
   public final void expand() {
      this.expanded = true;
      this.infoPanel = new ScrollView((byte)1, 4, 4, this.width - 25, 135, 15, this.infoLines.size() + 1);
   }

   @Override
   public final void paint(GameCanvas canvas) {
      // The canvas translation is read before drawing and handed to drawGroup and drawOffset at
      // the end.
      int translateX = canvas.getTranslateX();
      int translateY = canvas.getTranslateY();
      this.drawFramedBoxColored(canvas, 0, 0, this.width, this.height, 80, -14272183, -12689052);
      this.paintScrollBar(canvas, this.infoPanel);
      if(this.source != null) {
         // The log-entry item is drawn 58 pixels in from the right edge, left of the close button.
         this.drawItemSlotPlain(canvas, this.width - 58, 3, this.source.item, false);
      }

      String title;
      // Upgraded equipables show their level in the title, for example a name with level 9 becomes
      // name + " (+9)". Subtypes 11, 12 and 13 keep the plain name, though they still get the tier
      // colour and style.
      if(this.item.isEquipable() && this.item.upgradeLevel > 0) {
         title = this.item.getTemplate().name + " (+" + (int)this.item.upgradeLevel + ")";
         if(this.item.getTemplate().subtype == 11 || this.item.getTemplate().subtype == 12 || this.item.getTemplate().subtype == 13) {
            title = this.item.getTemplate().name;
         }

         // The tier picks the drawing call: 15 and up scrolls in italics with last argument 2, 12
         // to 14 scrolls in italics with 3, 8 to 11 scrolls underlined with 3, and lower levels
         // are drawn aligned and underlined.
         if(this.item.upgradeLevel >= 15) {
            FontStyle.drawScrolling(FontStyle.italicStyle, canvas, title, 5, 7, 0, rarityColor(this.item.upgradeLevel), -1, -16777216, 2);
         } else if(this.item.upgradeLevel >= 12) {
            FontStyle.drawScrolling(FontStyle.italicStyle, canvas, title, 5, 7, 0, rarityColor(this.item.upgradeLevel), -1, -16777216, 3);
         } else if(this.item.upgradeLevel >= 8) {
            FontStyle.drawScrolling(FontStyle.underlineStyle, canvas, title, 5, 7, 0, rarityColor(this.item.upgradeLevel), -1, -16777216, 3);
         } else {
            FontStyle.drawAligned(FontStyle.underlineStyle, canvas, title, 5, 7, 0, rarityColor(this.item.upgradeLevel), -16777216);
         }
      } else {
         FontStyle.drawAligned(FontStyle.underlineStyle, canvas, this.item.getTemplate().name, 5, 7, 0, -1, -16777216);
      }

      // One star per two upgrade levels; an odd level adds a half star.
      if(this.item.isEquipable()) {
         // Eight star slots, each backed by sprite 420 at x = 15 + 20 * star, can show up to level
         // 16. Example: level 7 fills stars 0 to 2 (7 / 2 = 3) and puts a half star at 3 (7 % 2 =
         // 1). Level 1 shows only the half star at 0.
         for(int star = 0; star < 8; ++star) {
            SpriteCache.drawClient(canvas, 420, 0, star * 20 + 15, 22, 3);
            if(this.item.upgradeLevel > 0) {
               if(this.item.upgradeLevel >= 2 && this.item.upgradeLevel / 2 > star) {
                  if(this.item.upgradeLevel >= 15) {
                     // The star matching animFrame is drawn with setBatchParam(30). resetShader
                     // runs after every sprite of these tiers, so the effect does not spill onto
                     // the next star.
                     if(star == this.animFrame) {
                        canvas.setBatchParam(30);
                     }

                     SpriteCache.drawClient(canvas, 430, 0, star * 20 + 15, 22, 3);
                     canvas.resetShader();
                  } else if(this.item.upgradeLevel >= 12) {
                     if(star == this.animFrame) {
                        canvas.setBatchParam(30);
                     }

                     SpriteCache.drawClient(canvas, 428, 0, star * 20 + 15, 22, 3);
                     canvas.resetShader();
                  } else if(this.item.upgradeLevel >= 8) {
                     if(star == this.animFrame) {
                        canvas.setBatchParam(30);
                     }

                     SpriteCache.drawClient(canvas, 426, 0, star * 20 + 15, 22, 3);
                     canvas.resetShader();
                  } else if(this.item.upgradeLevel >= 4) {
                     SpriteCache.drawClient(canvas, 424, 0, star * 20 + 15, 22, 3);
                  } else {
                     SpriteCache.drawClient(canvas, 422, 0, star * 20 + 15, 22, 3);
                  }
               }

               // The half star sits at index upgradeLevel / 2 and uses the odd-numbered sprite of
               // the same tier pair, such as 425 for a half star at levels 4 to 7.
               if(this.item.upgradeLevel % 2 > 0 && this.item.upgradeLevel / 2 == star) {
                  if(this.item.upgradeLevel >= 15) {
                     if(star == this.animFrame) {
                        canvas.setBatchParam(30);
                     }

                     SpriteCache.drawClient(canvas, 431, 0, star * 20 + 15, 22, 3);
                     canvas.resetShader();
                  } else if(this.item.upgradeLevel >= 12) {
                     if(star == this.animFrame) {
                        canvas.setBatchParam(30);
                     }

                     SpriteCache.drawClient(canvas, 429, 0, star * 20 + 15, 22, 3);
                     canvas.resetShader();
                  } else if(this.item.upgradeLevel >= 8) {
                     if(star == this.animFrame) {
                        canvas.setBatchParam(30);
                     }

                     SpriteCache.drawClient(canvas, 427, 0, star * 20 + 15, 22, 3);
                     canvas.resetShader();
                  } else if(this.item.upgradeLevel >= 4) {
                     SpriteCache.drawClient(canvas, 425, 0, star * 20 + 15, 22, 3);
                  } else {
                     SpriteCache.drawClient(canvas, 423, 0, star * 20 + 15, 22, 3);
                  }
               }
            }
         }
      }

      int lineIndex;
      // Only rows the scroll view reports as near the visible range are drawn. Row i sits at y = 8
      // + itemSize * (i + 1), so row 0 starts one row height below the top offset.
      for(lineIndex = 0; lineIndex < this.infoLines.size(); ++lineIndex) {
         if(this.infoPanel.isNearVisible(lineIndex)) {
            InfoLine line = (InfoLine)this.infoLines.elementAt(lineIndex);
            FontStyle.drawMeasured(FontStyle.defaultStyle, canvas, line.text, 5, 8 + this.infoPanel.itemSize + this.infoPanel.itemSize * lineIndex, 0, line.color, line.outlineColor);
         }
      }

      // For a subtype 99 item with bonus text, a character whose id comes from params[4] of the
      // first parsed bonus is drawn at x 40, on the first of the two blank rows added at the end
      // of buildInfoLines.
      if(this.item.getTemplate().subtype == 99 && this.item.bonusText != null && this.item.bonusText.length() > 0) {
         StatRef firstBonus = this.item.parseBonuses()[0];
         if(firstBonus.params != null && firstBonus.params.length > 4) {
            int charId = firstBonus.params[4];
            int charRow = this.infoLines.size() - 2;
            SpriteCache.drawChar(canvas, charId, 0, 40, this.infoPanel.itemSize * charRow, 0);
         }
      }

      // The frame and buttons are drawn after the text so they cover any row that overflows, and
      // the saved translation is restored at the end.
      this.paintFrame(canvas);
      this.drawGroup(canvas, this.buttons, translateX, translateY);
      this.drawOffset(canvas, translateX, translateY);
   }
}
