/*
 * Shows a timed progress bar near the bottom of the game area, labelled with a percentage. update
 * measures time since construction and caps it at the given duration, and paint turns that into a
 * fill width. A click anywhere on the game area sends packet 7.
 */
package com.game.menu;

import app.graphics.GameCanvas;
import com.game.bubble.GameUtil;
import com.game.bubble.Hitbox2;
import com.e.network.FontStyle;
import com.e.network.GameData;
import com.e.network.Packet;
import com.e.network.SpriteCache;
import com.app.screen.PixmapUtil;
import com.ui.screen.PlainScreen;
import com.ui.screen.Screen2;
import com.ui.screen.ScreenManager;
import com.ui.screen.Widget;

import java.util.Vector;

public final class ProgressDialog extends PlainScreen {
  private int totalTime;
  
  private int elapsed;
  
  private long startTime;
  
  private String label;
  
  public Screen2 parentPanel;
  
  public int tag;
  
  public ProgressDialog(ScreenManager manager, int duration, String text, int tagValue) {
    this.navigator = manager;
    this.label = text;
    this.tag = tagValue;
    // Captures whatever screen is current at construction, before this dialog is placed over it.
    this.parentPanel = this.navigator.getCurrent();
    setSize(150, 16);
    set((GameData.getInstance()).gameWidth / 2 - 75, (GameData.getInstance()).gameHeight - 100);
    this.showFooter = false;
    this.totalTime = duration;
    this.startTime = GameUtil.now();
  }
  
  @Override
  public final void handleKey(int key) {}
  
  @Override
  public final void handleEvent(int id, Object data, Widget source) {}
  
  @Override
  public final void paint(GameCanvas canvas) {
    drawOffset(canvas, this.posX, this.posY);
    // Example: duration 1500 and elapsed 750 give 50%, so fillWidth is 50 * 148 / 100 = 74 px.
    int percent = this.elapsed * 100 / this.totalTime;
    int innerWidth = this.width - 2;
    int innerHeight = this.height - 2;
    int fillWidth = percent * innerWidth / 100;
    canvas.setTint(-16777216);
    canvas.fillRect(2, 2, innerWidth, innerHeight);
    PixmapUtil.drawScaled(canvas, 93, 0, 2, 2, fillWidth, innerHeight);
    FontStyle.drawText(canvas, this.label + ": " + percent + "%", this.width / 2, this.height / 2, 2, -7079423);
    // The four corners use sprite 376 at different rotations, and the four edges use sprite 375
    // stretched along each side.
    SpriteCache.drawClient(canvas, 376, 0, this.width, this.height, 0);
    SpriteCache.drawClient(canvas, 376, -180, this.width, 0, 0);
    SpriteCache.drawClient(canvas, 376, -360, 0, this.height, 0);
    SpriteCache.drawClient(canvas, 376, 180, 0, 0, 0);
    PixmapUtil.drawScaled(canvas, 375, 90, 2, this.height, this.width - 2, 2);
    PixmapUtil.drawScaled(canvas, 375, -270, 2, 0, this.width - 2, 2);
    PixmapUtil.drawScaled(canvas, 375, 0, this.width, 2, 2, this.height - 2);
    PixmapUtil.drawScaled(canvas, 375, -360, 0, 2, 2, this.height - 2);
  }
  
  @Override
  public final void drawItem(Hitbox2 hitbox, int x, int y) {
    try {
      (new Packet((byte)7)).send();
    } catch (Exception exception) {}
  }
  
  @Override
  public final void update() {
    // Elapsed time comes from GameUtil.now(), cast to int.
    this.elapsed = (int)(GameUtil.now() - this.startTime);
    // Capping keeps the percent at 100 at most and the fill within the inner width.
    if (this.elapsed > this.totalTime)
      this.elapsed = this.totalTime; 
  }
  
  @Override
  public final Vector getHitBoxes() {
    Vector vector = new Vector();
    // one hit box covering the whole game area
    vector.add(new Hitbox2(1000, -this.posX, -this.posY, (GameData.getInstance()).gameWidth - this.posX, (GameData.getInstance()).gameHeight - this.posY, null, this));
    return vector;
  }
  
  @Override
  public final void releaseBuffer() {}
}
