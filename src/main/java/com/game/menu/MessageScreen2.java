/*
 * Shows a notice whose only exit is its confirm button, since the close button is removed and keys
 * and events are ignored. Pressing confirm, hit box type 100, sends packet -89 and returns to the
 * previous screen.
 */
package com.game.menu;

import app.graphics.GameCanvas;
import com.game.bubble.Hitbox2;
import com.game.bubble.Strings;
import com.e.network.FontStyle;
import com.e.network.Packet;
import com.ui.screen.PlainScreen;
import com.ui.screen.ScreenManager;
import com.ui.screen.Widget;

public final class MessageScreen2 extends PlainScreen {
  private String[] lines;

  public MessageScreen2(String message, ScreenManager manager) {
    this.navigator = manager;
    resizeAndCenter(220, 140);
    this.showFooter = false;
    addCenterButton(Strings.confirmLabel, 100);
    removeCloseButton();
    // Lines are wrapped to the panel width, less the 10 px side margins, once at construction.
    this.lines = FontStyle.splitToArray(FontStyle.defaultStyle, message, this.width - 20);
  }

  @Override
  public final void handleKey(int key) {}

  @Override
  public final void handleEvent(int id, Object data, Widget source) {}

  @Override
  public final void paint(GameCanvas canvas) {
    drawPanel(canvas, this.posX, this.posY, this.width, this.height, Strings.noticeTitle, (byte)2, this.showFooter);
    for (int i = 0; i < this.lines.length; i++)
      FontStyle.drawMeasured(FontStyle.defaultStyle, canvas, this.lines[i], 10, getContentBottom() / 2 + 12 + i * 12 - this.lines.length * 6, 0, -1, -16777216); 
  }

  @Override
  public final void drawItem(Hitbox2 hitbox, int x, int y) {
    if (hitbox.type == 100) {
      (new Packet((byte)-89)).send();
      goBack();
    } 
  }

  @Override
  public final void update() {}
}
