/*
 * Lets the player fill up to 16 unit slots from the inventory and send that squad to the server.
 * Each slotted item is removed from Player inventory, and onBack puts every one back at its
 * sortIndex, so a unit is never in both places. After any change, update recomputes the unit
 * count, the total cost and the level index, and paint shows progress toward the next level from
 * them. sendSquad checks those values, may ask for confirmation, and then writes packet 108 with
 * the mode flag and the slots' sort indexes.
 */
package com.game.menu;

import app.graphics.GameCanvas;
import com.game.bubble.ConfigStore;
import com.game.bubble.GameUtil;
import com.game.bubble.GridScrollView;
import com.game.bubble.Hitbox2;
import com.game.bubble.Item;
import com.game.bubble.MessageData;
import com.game.bubble.Player;
import com.game.bubble.ScrollView;
import com.game.bubble.SelectionGroup;
import com.game.bubble.SkillEffect;
import com.game.bubble.Strings;
import com.ui.ActionButton;
import com.ui.ListBox;
import com.ui.RadioButton;
import com.ui.screen.ScreenManager;
import com.ui.screen.Widget;
import com.e.network.FontStyle;
import com.e.network.GameData;
import com.e.network.Packet;
import com.e.network.SpriteCache;

import java.util.Vector;

public final class ArmySelectScreen extends ItemShopPanel {
  /**
   * Level filter list; its selected model level caps which templates auto-fill takes, and is saved
   * under config key 7.
   */
  private ListBox itemList;
  
  private RadioButton[] buttons = new RadioButton[2];
  
  /**
   * Frames left of the blink after a send is refused at the top level; set to 50 and lowered by
   * one each update.
   */
  private int cooldown = 0;
  
  private SelectionGroup modeOption;
  
  /**
   * panels[0] holds the single hovered-unit cell and panels[1] the slot grid; their hit boxes get
   * ids 1001 and 1002.
   */
  private GridScrollView[] panels = new GridScrollView[2];
  
  /**
   * Squad slots, read in index order; nulls are skipped when counting and sending.
   */
  public Item[] slots6 = new Item[16];
  
  private ActionButton launchButton;
  
  private ActionButton autoFillButton;
  
  public Item hoveredUnit;
  
  /**
   * Sum of longTableA[templateId] over the filled slots, rebuilt in update.
   */
  private long totalCost = 0L;
  
  /**
   * Highest index whose longTableA threshold the total cost exceeds; the next level is the entry
   * after it.
   */
  private int levelIndex = 0;
  
  private int unitCount = 0;
  
  public SkillEffect tooltip;
  
  public ArmySelectScreen(ScreenManager manager) {
    super(manager, new String[] { Strings.armyTabTitles[0] });
    this.panels[0] = new GridScrollView((byte)1, 193, getRowHeight() + 20, 30, 30, 30, 1, 1);
    this.panels[1] = new GridScrollView((byte)1, 14, getRowHeight() + 20, 128, 128, 32, 4, 4);
    this.launchButton = addButton(this.width - 70, this.height - 33, Strings.launchLabel, this, 0, -8);
    addToTab(this.launchButton, 0);
    this.autoFillButton = addButton(99, this.height - 33, Strings.autoFillLabel, this, 2002, -8);
    addToTab(this.autoFillButton, 0);
    MessageData filterData = new MessageData(2000, Strings.levelFilterOptions);
    // The list gets id 2000 through filterData, which handleEvent uses to save the chosen level.
    this.itemList = addPanel(14, getRowHeight() + 151, 80, filterData.labels.length, filterData, this, 1);
    // Restores the filter choice saved on an earlier visit.
    this.itemList.setSelectedIndex(ConfigStore.getInstance().getValue(7));
    // Both radio buttons share this group; its state 0 or 1 picks the send mode and the amount
    // label.
    this.modeOption = new SelectionGroup(0, 1);
    this.buttons[0] = addIconButton(149, getRowHeight() + 58, Strings.firstModeLabel, this, this.modeOption);
    this.buttons[1] = addIconButton(149, getRowHeight() + 78, Strings.secondModeLabel, this, this.modeOption);
    addToTab(this.buttons[0], 0);
    addToTab(this.buttons[1], 0);
    // The static request flag is consumed here, so a pending auto-fill runs once, right after
    // construction.
    if (ShopMenu.startRequestedB) {
      ShopMenu.startRequestedB = false;
      fillSlots();
    } 
  }
  
  /**
   * Clears the selection in both panels before setting the new one, so at most one cell is
   * highlighted across the two grids.
   */
  private void selectSlot(ScrollView view, int index) {
    for (int i = 0; i < this.panels.length; i++)
      this.panels[i].selectedIndex = -1; 
    view.selectedIndex = index;
  }
  
  /**
   * When confirm is true and some slot breaks the rule for the chosen mode, a prompt is shown
   * instead of sending; otherwise the packet is built and sent at once.
   */
  private void sendSquad(boolean confirm) {
    try {
      boolean secondMode = true;
      // Fewer than two units: only a message is shown and nothing is sent.
      if (this.unitCount < 2) {
        GameData.getInstance().getScreen().showMessage(Strings.tooFewUnitsMessage, -65536);
      } else if (this.levelIndex + 1 >= (GameData.getInstance()).longTableA.length) {
        this.cooldown = 50;
      } else {
        boolean needsConfirm;
        // Mode 0 asks for confirmation if any slot holds an equipped item; mode 1 asks if any slot
        // holds one that is not equipped.
        if (this.modeOption.state == 0) {
          needsConfirm = false;
          for (int i = 0; i < this.slots6.length; i++) {
            if (this.slots6[i] != null && this.slots6[i].equipped) {
              needsConfirm = true;
              break;
            } 
          } 
        } else {
          needsConfirm = false;
          for (int i = 0; i < this.slots6.length; i++) {
            if (this.slots6[i] != null && !this.slots6[i].equipped) {
              needsConfirm = true;
              break;
            } 
          } 
        } 
        if (confirm && needsConfirm) {
          // The prompt is given id 2001, the same id drawItem handles by sending again with
          // confirm off.
          GameData.getInstance().getScreen().showPrompt(Strings.sendConfirmMessage, 2001, this);
        } else {
          Packet packet = new Packet((byte)108);
          // Writes false for mode 0 and true for any other mode, since secondMode is always true.
          packet.writeBoolean((this.modeOption.state == 0) ? false : secondMode);
          int count = 0;
          int i;
          // The count is written first, then one short per non-null slot in slot order, so both
          // loops must skip the same nulls.
          for (i = 0; i < this.slots6.length; i++) {
            if (this.slots6[i] != null)
              count++; 
          } 
          packet.writeByte(count);
          for (i = 0; i < this.slots6.length; i++) {
            if (this.slots6[i] != null)
              packet.writeShort(this.slots6[i].sortIndex); 
          } 
          packet.send();
        } 
      } 
    } catch (Exception exception) {
      GameUtil.noOp4();
    } 
  }
  
  /**
   * Auto-fill: returns every slotted unit first, then takes equipped inventory items of category
   * 21 whose level requirement is at most the filter level, until 16 are taken.
   */
  private void fillSlots() {
    onBack();
    int maxLevel = (this.itemList.model).level;
    int added = 0;
    // The added < 16 bound matches the slot count, so after onBack's clearing each taken item
    // finds a free slot.
    for (int i = 0; i < (Player.getInstance().inventory).length && added < 16; i++) {
      if ((Player.getInstance()).inventory[i] != null && (Player.getInstance()).inventory[i].equipped && Player.getInstance().inventory[i].getTemplate().category == 21 && (Player.getInstance()).inventory[i].getTemplate().levelRequirement <= maxLevel) {
        Item item = (Player.getInstance()).inventory[i];
        try {
          int slot;
          for (slot = 0; slot < this.slots6.length && 
            this.slots6[slot] != null; slot++);
          if (slot < this.slots6.length)
            this.slots6[slot] = item; 
          (Player.getInstance()).inventory[item.sortIndex] = null;
        } catch (Exception exception) {
          GameUtil.noOp4();
        } 
        added++;
      } 
    } 
    // Totals must be recomputed before sendSquad, which reads unitCount and levelIndex.
    update();
    sendSquad(false);
  }
  
  @Override
  public final void handleEvent(int id, Object data, Widget source) {
    if (id == 2000)
      ConfigStore.getInstance().setValue(7, (this.itemList.model).level); 
  }
  
  @Override
  public final void paint(GameCanvas canvas) {
    try {
      if (getTabCount() <= 0) {
        drawPanel(canvas, this.posX, this.posY, this.width, this.height, Strings.panelTitle, (byte)2, this.showFooter);
      } else {
        super.paint(canvas);
      } 
      if (isPending() || getSelectedTab() != 0)
        return; 
      FontStyle.drawAligned(FontStyle.defaultStyle, canvas, Strings.armyHeaderLabel, 14, getRowHeight() + 9, 0, -10831436, -16777216);
      drawItemSlotLabeled(canvas, this.panels[0].posX, this.panels[0].posY, this.hoveredUnit, (this.panels[0]).selectedIndex >= 0, Strings.resultSlotLabel);
      // The icon's x shifts left by 0 to 2 pixels as scaleX changes, giving a small jiggle.
      SpriteCache.drawClient(canvas, 95, 0, 158 - (GameData.getInstance()).scaleX / 3 % 3, getRowHeight() + 25, 20);
      // Example with longTableA {0, 100, 300, 600} and a cost of 250: levelIndex is 1, so it shows
      // next level 3 and progress 250 * 100 / 300 = 83%.
      if (this.totalCost > 0L && this.unitCount > 1)
        if (this.levelIndex + 1 >= (GameData.getInstance()).longTableA.length) {
          // blinks while the cooldown runs
          if (this.cooldown == 0 || this.cooldown % 10 > 5)
            FontStyle.drawAligned(FontStyle.defaultStyle, canvas, Strings.maxLevelMessage, 149, getRowHeight() + 108, 0, -30976, -16777216); 
        } else {
          FontStyle.drawAligned(FontStyle.defaultStyle, canvas, Strings.nextLevelLabel + " " + (this.levelIndex + 2), 149, getRowHeight() + 108, 0, -30976, -16777216);
          FontStyle.drawAligned(FontStyle.defaultStyle, canvas, Strings.progressLabel + " " + (this.totalCost * 100L / (GameData.getInstance()).longTableA[this.levelIndex + 1]) + "%", 149, getRowHeight() + 124, 0, -30976, -16777216);
          FontStyle.drawAligned(FontStyle.defaultStyle, canvas, ((this.modeOption.state == 0) ? Strings.firstModeAmountLabel : Strings.secondModeAmountLabel) + " " + (GameData.getInstance()).intTableA[this.levelIndex + 1], 149, getRowHeight() + 140, 0, -30976, -16777216);
        }  
      paintScrollBar(canvas, this.panels[1]);
      for (int row = 0; row < (this.panels[1]).itemCount; row++) {
        for (int col = 0; col < (this.panels[1]).columns; col++) {
          if (col % 2 == 0) {
            drawItemSlotLabeled(canvas, col * (this.panels[1]).itemSize, row * (this.panels[1]).itemSize, this.slots6[row * (this.panels[1]).columns + col], (row * (this.panels[1]).itemCount + col == (this.panels[1]).selectedIndex), Strings.slotLabel);
          } else if (col % 2 == 1) {
            drawItemSlotLabeled(canvas, col * (this.panels[1]).itemSize, row * (this.panels[1]).itemSize, this.slots6[row * (this.panels[1]).columns + col], (row * (this.panels[1]).itemCount + col == (this.panels[1]).selectedIndex), Strings.slotLabel);
          } else {
            drawItemSlotPlain(canvas, col * (this.panels[1]).itemSize, row * (this.panels[1]).itemSize, this.slots6[row * (this.panels[1]).columns + col], (row * (this.panels[1]).itemCount + col == (this.panels[1]).selectedIndex));
          } 
        } 
      } 
      paintFrame(canvas);
      if (this.tooltip != null)
        this.tooltip.drawAt(canvas, this.panels[0].posX + this.panels[0].itemSize / 2, this.panels[0].posY + this.panels[0].itemSize / 2); 
    } catch (Exception exception) {
      exception.printStackTrace();
    } 
  }
  
  @Override
  public final void drawItem(Hitbox2 hitbox, int x, int y) {
    // A type-0 hit while the selected tab equals the tab count returns all slotted units to the
    // inventory before the base class handles it.
    if (getSelectedTab() == getTabCount() && hitbox.type == 0)
      onBack(); 
    super.drawItem(hitbox, x, y);
    if (getSelectedTab() != 0)
      return; 
    switch (hitbox.type) {
      case 1001:
        // 1001 is panels[0]: opens an item window for the hovered unit.
        selectSlot(hitbox.owner, (hitbox.owner).selectedIndex);
        this.focusedItem = createItemWindowFromGrid(hitbox, this, this.hoveredUnit);
        break;
      case 1002:
        selectSlot(hitbox.owner, (hitbox.owner).selectedIndex);
        // 1002 is panels[1]: opens a window for the slot at the grid's selected index.
        this.focusedItem = createItemWindowFromGrid(hitbox, this, this.slots6[(hitbox.owner).selectedIndex]);
        break;
      case 0:
        // Launch button: sends, asking for confirmation when needed.
        sendSquad(true);
        break;
      case 2001:
        // Reached through the confirmation prompt's id, so it sends without asking again.
        sendSquad(false);
        break;
      case 2002:
        fillSlots();
        break;
    } 
  }
  
  @Override
  public final void update() {
    try {
      super.update();
      if (getSelectedTab() == 0) {
        this.unitCount = 0;
        this.levelIndex = 0;
        this.totalCost = 0L;
        int i;
        // totalCost sums longTableA[templateId] over filled slots.
        for (i = 0; i < this.slots6.length; i++) {
          if (this.slots6[i] != null) {
            this.unitCount++;
            this.totalCost += (GameData.getInstance()).longTableA[(this.slots6[i]).templateId];
          } 
        } 
        // With a zero cost levelIndex stays 0; if no entry is below the cost the loop ends at -1.
        if (this.totalCost > 0L)
          for (this.levelIndex = (GameData.getInstance()).longTableA.length - 1; this.levelIndex >= 0; this.levelIndex--) {
            if (this.totalCost > (GameData.getInstance()).longTableA[this.levelIndex])
              break; 
          }  
        for (i = 0; i < this.panels.length; i++)
          this.panels[i].animate(); 
      } 
      // The tooltip lives until it reports expired, and is then dropped so paint stops drawing it.
      if (this.tooltip != null) {
        this.tooltip.tick();
        if (this.tooltip.isExpired())
          this.tooltip = null; 
      } 
      if (this.cooldown > 0)
        this.cooldown--; 
    } catch (Exception exception) {
      exception.printStackTrace();
    } 
  }
  
  @Override
  public final void selectTab(int tab) {
    super.selectTab(tab);
    // Leaving for tab 1 puts the hovered unit back at its sortIndex and clears it.
    if (tab == 1) {
      if (this.hoveredUnit != null)
        restoreItem(this.hoveredUnit.sortIndex); 
      this.hoveredUnit = null;
    } 
  }
  
  /** Puts the hovered unit back into its inventory slot. */
  public final void restoreItem(int slot) {
    (Player.getInstance()).inventory[slot] = this.hoveredUnit;
  }
  
  @Override
  public final Vector getHitBoxes() {
    Vector vector = super.getHitBoxes();
    // Grid hit boxes exist only on tab 0, numbered 1001 and 1002 by panel index.
    if (getSelectedTab() == 0) {
      for (int i = 0; i < this.panels.length; i++)
        vector.addElement(this.panels[i].createHitbox(i + 1001, this)); 
    } 
    return vector;
  }
  
  @Override
  public final void onBack() {
    super.onBack();
    // Writes each slotted item back at its sortIndex and empties the slot; this undoes the removal
    // done when items were slotted.
    for (int i = 0; i < this.slots6.length; i++) {
      if (this.slots6[i] != null) {
        (Player.getInstance()).inventory[(this.slots6[i]).sortIndex] = this.slots6[i];
        this.slots6[i] = null;
      } 
    } 
  }
}
