package com.app.login;
import com.game.menu.AmuletItem;
import com.game.menu.ArmySelectScreen;
import com.game.menu.CombineScreen;
import com.game.menu.ComposePage;
import com.game.menu.CraftPage;
import com.game.menu.EquipPage;
import com.game.menu.GameScreen;
import com.game.menu.InventoryScreen3;
import com.game.menu.LoadingTipPanel;
import com.app.menu.MenuScreen;
import com.game.menu.ProgressDialog;
import com.game.menu.ShopMenu;
import com.app.view.MessageLog;
import com.app.view.ScrollList;
import com.app.screen.SoundManager;
import com.game.bubble.AnimatedSprite;
import com.game.bubble.Effect;
import com.game.bubble.FloatingItem;
import com.game.bubble.GameUtils;
import com.game.bubble.Item;
import com.game.bubble.ItemData;
import com.game.bubble.PartyRoster;
import com.game.bubble.Player;
import com.game.bubble.Portal;
import com.game.bubble.SpriteInfo;
import com.game.bubble.Strings;
import com.game.bubble.Target;
import com.e.network.GameData;
import com.e.network.Packet;
import com.game.screen.Screen;
import com.ui.screen.ScreenManager;
import com.game.ui.Button;
import com.ui.EventQueue;
import com.game.ui.Panel;
import java.util.Collections;
import java.util.Vector;

public final class PacketHandler extends ScreenManager {

   public static boolean complete;
   private static PacketHandler instance = null;
   public GameScreen gameScreen;
   public int routeGroupIndex;
   public int routeIndex;
   public Target target;
   public boolean extraRefresh;
   public SpriteInfo[] spriteInfos;
   public long timestamp;
   private int cooldownA;
   private int cooldownB;
   private Panel panel;
   private Button infoButton;
   private Button secondaryButton;
   private Button tertiaryButton;
   private EventQueue eventQueue;
   private ScrollList scrollList;
   private MessageLog messageLog;
   private int tickCount;
   public LoadingTipPanel loadingTipPanel;
   public int state;
   public Button menuButton;
   public Vector primaryList;
   public Vector secondaryList;
   public PartyRoster store;
   public Vector sprites;
   public Vector floatingItems;
   public Vector pendingEntries;
   public Vector activeEntries;
   public Vector expiredEntries;

   public final void useBestItem() {
      // Runs only when the cooldown has expired, the player is not busy and has no effect of type
      // 6.
      if(this.cooldownA <= 0 && !Player.getInstance().isBusy() && !Player.getInstance().hasEffectType(6)) {
         Vector sortedItems = new Vector();

         int maxLevelRequirement;
         // The loop index is reused as a counter here and is reset to 55 once collection ends.
         for(maxLevelRequirement = 0; maxLevelRequirement < Player.getInstance().characterData.length; ++maxLevelRequirement) {
            if(Player.getInstance().characterData[maxLevelRequirement] != null && Player.getInstance().characterData[maxLevelRequirement].getTemplate().category == 22) {
               sortedItems.add(Player.getInstance().characterData[maxLevelRequirement]);
            }
         }

         Collections.sort(sortedItems, Item.comparator);
         // the shop setting caps the level of the item used automatically
         maxLevelRequirement = 55;
         // Settings 0 to 6 give caps of 55 down to 10. A negative setting or one above 6 leaves
         // the cap at 55.
         if(ShopMenu.getInstance().getCountA() >= 0) {
            switch(ShopMenu.getInstance().getCountA()) {
            case 0:
               maxLevelRequirement = 55;
               break;
            case 1:
               maxLevelRequirement = 50;
               break;
            case 2:
               maxLevelRequirement = 45;
               break;
            case 3:
               maxLevelRequirement = 40;
               break;
            case 4:
               maxLevelRequirement = 30;
               break;
            case 5:
               maxLevelRequirement = 20;
               break;
            case 6:
               maxLevelRequirement = 10;
            }
         }

         for(int i = 0; i < sortedItems.size(); ++i) {
            Item item = (Item)sortedItems.elementAt(i);
            // Picks the first item in comparator order that neither the player's level nor the cap
            // rules out.
            if(item.getTemplate().level <= Player.getInstance().getLevel() && item.getTemplate().level <= maxLevelRequirement) {
               // Starting the cooldown at 50 stops another automatic use until it counts back down
               // to zero or below.
               this.cooldownA = 50;
               sendPacket(item);
               // The sound plays only if hp is below maximum, but the item is sent either way.
               if(Player.getInstance().hp < Player.getInstance().maxHp) {
                  SoundManager.getInstance().playThirdSound();
               }

               return;
            }
         }

         // The notice appears only when items exist and the cap is 55, so a lower shop cap fails
         // silently.
         if(sortedItems.size() > 0 && maxLevelRequirement == 55) {
            handleRelease(Strings.noUsableItem, -1);
         }
      }
   }

   public final void removeFloatingItem(Packet packet) {
      try {
         short id = packet.readShort();
         // Only the first entry with a matching id is removed. An unknown id changes nothing.
         for(int i = 0; i < this.floatingItems.size(); ++i) {
            if(((FloatingItem)this.floatingItems.elementAt(i)).id == id) {
               this.floatingItems.remove(i);
               return;
            }
         }
      } catch (Exception e) {
         GameUtils.handleError();
      }
   }

   public final void useBestCharm() {
      if(this.cooldownB <= 0 && !Player.getInstance().isBusy() && !Player.getInstance().hasEffectType(7)) {
         Vector sortedItems = new Vector();

         int maxLevelRequirement;
         for(maxLevelRequirement = 0; maxLevelRequirement < Player.getInstance().characterData.length; ++maxLevelRequirement) {
            if(Player.getInstance().characterData[maxLevelRequirement] != null && Player.getInstance().characterData[maxLevelRequirement].getTemplate().category == 23) {
               sortedItems.add(Player.getInstance().characterData[maxLevelRequirement]);
            }
         }

         Collections.sort(sortedItems, Item.comparator);
         maxLevelRequirement = 55;
         // Setting 0 has no case here, but it still yields 55 through the default above.
         if(ShopMenu.getInstance().getCountB() >= 0) {
            switch(ShopMenu.getInstance().getCountB()) {
            case 1:
               maxLevelRequirement = 50;
               break;
            case 2:
               maxLevelRequirement = 45;
               break;
            case 3:
               maxLevelRequirement = 40;
               break;
            case 4:
               maxLevelRequirement = 30;
               break;
            case 5:
               maxLevelRequirement = 20;
               break;
            case 6:
               maxLevelRequirement = 10;
            }
         }

         for(int i = 0; i < sortedItems.size(); ++i) {
            Item item = (Item)sortedItems.elementAt(i);
            // Same selection rule as for items, using its own cooldown and the mp check for the
            // sound.
            if(item.getTemplate().level <= Player.getInstance().getLevel() && item.getTemplate().level <= maxLevelRequirement) {
               this.cooldownB = 50;
               sendPacket(item);
               if(Player.getInstance().mp < Player.getInstance().maxMp) {
                  SoundManager.getInstance().playThirdSound();
               }

               return;
            }
         }

      }
   }

   public final void handleTimeout() {
      try {
         Screen current = getInstance().getCurrent();
         if(current instanceof ProgressDialog) {
            ProgressDialog dialog = (ProgressDialog)current;
            dialog.refresh();
            // The menu's item list is reloaded before the screen is pushed, so it shows current
            // data.
            if(dialog.state == 4 && dialog.screen instanceof MenuScreen) {
               ((MenuScreen)dialog.screen).loadItemList();
               pushScreen(dialog.screen);
            }
         }
      } catch (Exception e) {
         GameUtils.handleError();
      }
   }

   /**
    * Removals are read before the new item because the packet carries them first. The new item is
    * stored afterwards, so it stays even if its index was also in the removal list. A count of
    * zero or less removes nothing.
    */
   public final void applyItemUpdate(Packet packet) {
      try {
         byte count = packet.readByte();

         for(int i = 0; i < count; ++i) {
            Player.getInstance().characterData[packet.readShort()] = null;
         }

         Item item = new Item();
         item.readFrom(packet);
         Player.getInstance().characterData[item.charIndex] = item;
         Screen current = getCurrent();
         if(current instanceof AmuletItem) {
            AmuletItem im = (AmuletItem)current;
            im.effect = new Effect(114, 0, 0, 1);

            for(int i = 0; i < im.slots.length; ++i) {
               im.slots[i] = null;
            }

            im.item = item;
         }
      } catch (Exception e) {
      }
   }

   public final void resetStore() {
      try {
         this.store.members.clear();
         this.store.locked = false;
         // Evaluated after the members are cleared, so it reflects the emptied store.
         this.infoButton.setEnabled(this.store.isEmpty());
         Screen current = getCurrent();
         if(current instanceof InventoryScreen3) {
            ((InventoryScreen3)current).syncState();
         }
      } catch (Exception e) {
         GameUtils.handleError();
      }
   }

   public final void applyMoveUpdate(Packet packet) {
      try {
         Player.getInstance();
         Player.setStrength(packet.readInt(), false);
         Player.getInstance();
         Player.setVitality(packet.readInt(), false);
         byte count = packet.readByte();

         for(int ci = 0; ci < count; ++ci) {
            Player.getInstance().characterData[packet.readShort()] = null;
         }

         Item item = new Item();
         item.readFrom(packet);
         Player.getInstance().characterData[item.charIndex] = item;
         Screen current = getCurrent();
         if(current instanceof ArmySelectScreen) {
            ArmySelectScreen pm = (ArmySelectScreen)current;
            pm.effect = new Effect(114, 0, 0, 1);

            for(int i = 0; i < pm.slots.length; ++i) {
               pm.slots[i] = null;
            }

            pm.item = item;
         }
      } catch (Exception e) {
      }
   }

   public final void refreshViews() {
      try {
         this.messageLog.update();
         if(this.extraRefresh) {
            this.messageLog.flush();
         }
         // The offset is recomputed after the log update so the scroll bar matches the new
         // content.
         this.scrollList.bar.offset = this.scrollList.computeOffset();
         if(this.gameScreen != null) {
            this.gameScreen.refresh();
         }
      } catch (Exception e) {
         GameUtils.handleError();
      }
   }

   public final void applyTradeUpdate(Packet packet) {
      try {
         // Read order is fixed by the packet: two flags, strength, vitality, removal count,
         // removal indices, one extra index, then the item.
         boolean success = packet.readBoolean();
         boolean flags = packet.readBoolean();
         Player.getInstance();
         Player.setStrength(packet.readInt(), false);
         Player.getInstance();
         Player.setVitality(packet.readInt(), false);
         byte count = packet.readByte();

         for(int i = 0; i < count; ++i) {
            Player.getInstance().characterData[packet.readShort()] = null;
         }

         short charIndex = packet.readShort();
         // A negative index means there is no extra slot to clear.
         if(charIndex >= 0) {
            Player.getInstance().characterData[charIndex] = null;
         }

         Item item = new Item();
         item.readFrom(packet);
         Player.getInstance().characterData[item.charIndex] = item;
         Screen current = getCurrent();
         if(current instanceof ComposePage) {
            ComposePage oh = (ComposePage)current;
            oh.animTimer = 70;
            oh.message = new Effect(114, 0, 0);
            // success wins over flags, so effectMode is 1, 3 or 2 in that order of precedence.
            if(success) {
               oh.effectMode = 1;
            } else if(flags) {
               oh.effectMode = 3;
            } else {
               oh.effectMode = 2;
            }

            for(int i = 0; i < oh.materialItems.length; ++i) {
               oh.materialItems[i] = null;
            }

            for(int i = 0; i < oh.itemSlots.length; ++i) {
               oh.itemSlots[i] = null;
            }

            oh.itemSlots[0] = item;
            // While ComposePage is showing, the result lives only in the page's first slot. It is
            // taken back out of characterData right after being stored.
            Player.getInstance().characterData[item.charIndex] = null;
         }
      } catch (Exception e) {
      }
   }

   public final void refreshSlots() {
      // Every sprite's queue is cleared first so that at most one marker effect is queued, on the
      // one sprite chosen below.
      for(int i = 0; i < this.sprites.size(); ++i) {
         ((AnimatedSprite)this.sprites.elementAt(i)).effectQueue.clear();
      }

      ItemData group = currentSlotGroup();
      if(group != null) {
         // A negative route index marks the group's NPC with effect 112, and a finished route
         // marks it with 113. Otherwise only portals of kinds 4 to 8 mark their target.
         if(this.routeIndex < 0) {
            AnimatedSprite sprite = findEntityById(group.npcId);
            if(sprite != null) {
               sprite.effectQueue.addElement(new Effect(112, 0, 0, -1));
            }
         } else if(this.routeIndex >= group.path.size()) {
            AnimatedSprite sprite = findEntityById(group.npcId);
            if(sprite != null) {
               sprite.effectQueue.addElement(new Effect(113, 0, 0, -1));
            }
         } else {
            Portal slot = currentSlot();
            if(slot != null && (slot.kind == 5 || slot.kind == 6 || slot.kind == 4 || slot.kind == 7 || slot.kind == 8)) {
               AnimatedSprite sprite = findEntityById(slot.targetId);
               if(sprite != null) {
                  sprite.effectQueue.addElement(new Effect(112, 0, 0, -1));
               }
            }
         }
      }
   }

   public final void applyMultiItemUpdate(Packet packet) {
      try {
         Player.getInstance();
         Player.setVitality(packet.readInt(), true);
         Item item = new Item();
         item.readFrom(packet);
         Player.getInstance().characterData[item.charIndex] = item;
         byte count = packet.readByte();

         int i;
         for(i = 0; i < count; ++i) {
            Item extra = new Item();
            extra.readFrom(packet);
            Player.getInstance().characterData[extra.charIndex] = extra;
         }

         Screen current = getCurrent();
         if(current instanceof EquipPage) {
            EquipPage page = (EquipPage)current;
            page.completed = true;
            page.message = new Effect(114, 0, 0);

            // Both page arrays are cleared before the main item goes into equipped slot 1, so no
            // stale entries stay visible.
            for(i = 0; i < page.charBag.length; ++i) {
               page.charBag[i] = null;
            }

            for(i = 0; i < page.equippedItems.length; ++i) {
               page.equippedItems[i] = null;
            }

            page.equippedItems[1] = item;
         }
      } catch (Exception e) {
      }
   }

   public final ItemData currentSlotGroup() {
      try {
         // Only the upper bound is checked. A negative group index throws, is reported, and the
         // method returns null.
         if(this.routeGroupIndex < GameData.getInstance().itemDataList.length) {
            return GameData.getInstance().itemDataList[getInstance().routeGroupIndex];
         }
      } catch (Exception e) {
         GameUtils.handleError();
      }
      return null;
   }

   public final void applySwapUpdate(Packet packet) {
      try {
         Item item = new Item();
         item.readFrom(packet);
         Player.getInstance().characterData[item.charIndex] = item;
         Item item2 = new Item();
         item2.readFrom(packet);
         Player.getInstance().characterData[item2.charIndex] = item2;
         // This index is read after both items are stored, so it also clears a slot that one of
         // them has just filled.
         Player.getInstance().characterData[packet.readShort()] = null;
         Screen current = getCurrent();
         if(current instanceof CombineScreen) {
            CombineScreen cc = (CombineScreen)current;
            cc.completed = true;
            cc.message = new Effect(114, 0, 0);

            // The slots are cleared so that only the two returned items show, in slots 0 and 1.
            for(int i = 0; i < cc.slots.length; ++i) {
               cc.slots[i] = null;
            }

            cc.slots[0] = item;
            cc.slots[1] = item2;
         }
      } catch (Exception e) {
      }
   }

   public final Portal currentSlot() {
      try {
         ItemData group = currentSlotGroup();
         // Returns null below the group's minimum level, or when routeIndex is before the start or
         // past the end of the path.
         if(group != null && Player.getInstance().getLevel() >= group.minLevel && getInstance().routeIndex >= 0 && getInstance().routeIndex < group.path.size()) {
            return (Portal)group.path.elementAt(getInstance().routeIndex);
         }
      } catch (Exception e) {
         GameUtils.handleError();
      }
      return null;
   }

   public final void applyRemoveUpdate(Packet packet) {
      try {
         // The item is read only to find which slot to clear. It is then shown in the craft page's
         // first result slot.
         Item item = new Item();
         item.readFrom(packet);
         Player.getInstance().characterData[item.charIndex] = null;
         byte count = packet.readByte();

         for(int i = 0; i < count; ++i) {
            Player.getInstance().characterData[packet.readShort()] = null;
         }

         Screen current = getCurrent();
         if(current instanceof CraftPage) {
            CraftPage av = (CraftPage)current;
            av.animTimer = 50;
            av.message = new Effect(114, 0, 0);

            // Only the material slots are reset. itemSlots entries other than the first keep
            // whatever they held.
            for(int i = 0; i < av.materialItems.length; ++i) {
               av.materialItems[i] = null;
            }

            av.itemSlots[0] = item;
         }
      } catch (Exception e) {
      }
   }

}
