/*
 * Shows a ranked result list received in one packet, with a countdown footer. The constructor
 * reads the time limit, the opponent name, a byte count and that many entries of title, text and
 * outcome byte, in this order. paint draws the column header, the visible rows with their outcome
 * labels and the time remaining since construction.
 */
package com.game.menu;

import app.graphics.GameCanvas;
import com.game.bubble.ChoiceWidget;
import com.game.bubble.GameUtil;
import com.game.bubble.Hitbox2;
import com.game.bubble.Message2;
import com.game.bubble.MessageData;
import com.game.bubble.ScrollView;
import com.game.bubble.Strings;
import com.e.network.FontStyle;
import com.e.network.Packet;
import com.ui.screen.PlainScreen;
import com.ui.screen.ScreenManager;
import com.ui.screen.Widget;

import java.util.Vector;

public final class ResultScreen extends PlainScreen {
  private Vector entries = new Vector();
  
  private long startTime;
  
  private int timeLimit;
  
  private String opponentName;
  
  private ChoiceWidget header2;
  
  private ScrollView rankList;
  
  public ResultScreen(ScreenManager manager, Packet packet) {
    try {
      this.navigator = manager;
      resizeAndCenter(316, 213);
      this.showFooter = false;
      this.startTime = GameUtil.now();
      this.timeLimit = packet.readInt();
      this.opponentName = packet.readString();
      // The count is a signed byte, so a negative value reads no entries.
      byte count = packet.readByte();
      for (int i = 0; i < count; i++) {
        Message2 entry = new Message2();
        entry.title = packet.readString();
        entry.text = packet.readString();
        entry.color = packet.readByte();
        this.entries.add(entry);
      } 
      // The header widget has one tab, labelled with the opponent name.
      this.header2 = new ChoiceWidget(new MessageData(1001, new String[] { this.opponentName }), 4, getRowHeight(), this.width - 8, 23, 76, this);
      // Rows are 18 px high and one per entry; the list starts 28 px below the header to leave
      // room for the column header box drawn above it.
      this.rankList = new ScrollView((byte)1, 4, this.header2.getBottom() + 28, this.width - 8, 108, 18, this.entries.size());
      this.header2.selectTab(0);
    } catch (Exception exception) {}
  }
  
  @Override
  public final void handleKey(int key) {}
  
  @Override
  public final void handleEvent(int id, Object data, Widget source) {}
  
  @Override
  public final void paint(GameCanvas canvas) {
    drawPanel(canvas, this.posX, this.posY, this.width, this.height, Strings.resultTitle, (byte)2, this.showFooter);
    if (isPending())
      return; 
    this.header2.paint(canvas);
    paintScrollBarOverlay(canvas, this.rankList);
    // Drawn at y -28, in the space left above the list.
    drawBorderedBox(canvas, 0, -28, this.rankList.width, 28, 4, 55, 56);
    FontStyle.drawAligned(FontStyle.boldStyle, canvas, Strings.rankHeader, 40, -15, 2, -10831436, -16777216);
    FontStyle.drawAligned(FontStyle.boldStyle, canvas, Strings.nameHeader, 110, -15, 2, -10831436, -16777216);
    FontStyle.drawAligned(FontStyle.boldStyle, canvas, Strings.nameHeader, 210, -15, 2, -10831436, -16777216);
    paintScrollBar(canvas, this.rankList);
    for (int i = 0; i < this.rankList.itemCount; i++) {
      // Only rows near the scrolled view are drawn.
      if (this.rankList.isNearVisible(i)) {
        Message2 entry = (Message2) this.entries.get(i);
        if (i == this.rankList.selectedIndex) {
          canvas.setTint(3302510);
          canvas.fillRect(0, this.rankList.itemSize * i, this.rankList.width, this.rankList.itemSize);
        } 
        FontStyle.drawAligned(FontStyle.defaultStyle, canvas, "" + (i + 1), 40, this.rankList.itemSize * i + 8, 2, -3604601, -16777216);
        FontStyle.drawAligned(FontStyle.defaultStyle, canvas, entry.title, 110, this.rankList.itemSize * i + 8, 2, -3604601, -16777216);
        FontStyle.drawAligned(FontStyle.defaultStyle, canvas, entry.text, 210, this.rankList.itemSize * i + 8, 2, -3604601, -16777216);
        // Outcome byte 1 or 2 picks a label for the middle column; any other value shows "VS".
        if (entry.color == 1) {
          FontStyle.drawAligned(FontStyle.defaultStyle, canvas, Strings.firstOutcomeLabel, 160, this.rankList.itemSize * i + 8, 2, -3604601, -16777216);
        } else if (entry.color == 2) {
          FontStyle.drawAligned(FontStyle.defaultStyle, canvas, Strings.secondOutcomeLabel, 160, this.rankList.itemSize * i + 8, 2, -3604601, -16777216);
        } else {
          FontStyle.drawAligned(FontStyle.defaultStyle, canvas, "VS", 160, this.rankList.itemSize * i + 8, 2, -3604601, -16777216);
        } 
      } 
    } 
    paintFrame(canvas);
    // Seconds left: with a limit of 60 and 15 500 elapsed, the division gives 15 and 45 remains;
    // the value can go below zero.
    int remaining = this.timeLimit - (int)((GameUtil.now() - this.startTime) / 1000L);
    FontStyle.drawAligned(FontStyle.defaultStyle, canvas, Strings.footerPrefix + this.opponentName + Strings.footerMiddle + GameUtil.formatDurationLocalized(remaining), this.width / 2, this.height - 18, 2, -1, -16777216);
  }
  
  @Override
  public final void drawItem(Hitbox2 hitbox, int x, int y) {}
  
  @Override
  public final void update() {
    this.header2.update();
    this.rankList.animate();
  }
  
  @Override
  public final Vector getHitBoxes() {
    Vector vector = super.getHitBoxes();
    vector.addElement(this.header2.getHitBoxes());
    // The rank list's hit box uses id 1003, which drawItem here does not act on.
    vector.addElement(this.rankList.createHitbox(1003, this));
    return vector;
  }
}
