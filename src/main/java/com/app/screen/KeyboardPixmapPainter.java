/*
 * Paints the virtual keyboard into the pixmap behind keyboard.buffer2: it clears and fills a
 * background, then for each key draws a filled rectangle, a one-unit border and either an icon or
 * a centred text label. Key geometry is kept in logical units and multiplied by GameData's
 * densityScale for pixmap pixels, while FontStyle.drawCentered receives the logical centre. Labels
 * depend on the keyboard's layer, shifted, numericOnly and editor.chatMode at the time run
 * executes. Success sets renderState to 2; any exception hands input to the platform text dialog
 * instead and calls goBack.
 */
package com.app.screen;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Pixmap.Blending;
import com.e.network.FontStyle;
import com.e.network.GameData;
import com.e.network.SpriteCache;
import com.game.bubble.GameUtil;
import com.game.bubble.Strings;
import com.ui.EventQueue;

/**
 * Runnable that renders the virtual keyboard graphics to a cached pixmap.
 * Paints the keyboard background, individual key rectangles, key labels
 * and icons.
 */
final class KeyboardPixmapPainter implements Runnable {

   private VietKeyboard keyboard;

   /**
    * @param keyboard the virtual keyboard to render
    */
   KeyboardPixmapPainter(VietKeyboard keyboard) {
      this.keyboard = keyboard;
   }

   @Override
   public final void run() {
      try {
         // Shapes and icons are written straight into this pixmap, while text labels go through
         // FontStyle into the same buffer2.
         Pixmap pixmap = this.keyboard.buffer2.getPixmap();
         // Step 1: Clear buffer to transparent
         pixmap.setColor(new Color(0.0F, 0.0F, 0.0F, 0.0F));
         pixmap.fill();
         // Step 2: Fill with dark background
         pixmap.setColor(GameUtil.colorFromArgb(-14538714L));
         pixmap.fill();

         for(int i = 0; i < this.keyboard.keys.length; ++i) {
            new StringBuilder("step6 - i: ").append(i);
            // Draw key background
            pixmap.setColor(GameUtil.colorFromArgb(-15855858L));
            // Key body: posX 10, width 20 at scale 2 fills from x 20 with width 40.
            pixmap.fillRectangle(this.keyboard.keys[i].posX * GameData.getInstance().densityScale, this.keyboard.keys[i].posY * GameData.getInstance().densityScale, this.keyboard.keys[i].width * GameData.getInstance().densityScale, this.keyboard.keys[i].height * GameData.getInstance().densityScale);
            // Draw key border
            pixmap.setColor(GameUtil.colorFromArgb(-12369085L));
            // Top edge, one scale unit thick; width + 1 makes it reach the right edge's column, so
            // with the numbers above it spans x 20 to 62.
            pixmap.fillRectangle(this.keyboard.keys[i].posX * GameData.getInstance().densityScale, this.keyboard.keys[i].posY * GameData.getInstance().densityScale, (this.keyboard.keys[i].width + 1) * GameData.getInstance().densityScale, GameData.getInstance().densityScale);
            // Left edge, height + 1 so it meets the bottom edge.
            pixmap.fillRectangle(this.keyboard.keys[i].posX * GameData.getInstance().densityScale, this.keyboard.keys[i].posY * GameData.getInstance().densityScale, GameData.getInstance().densityScale, (this.keyboard.keys[i].height + 1) * GameData.getInstance().densityScale);
            // Bottom edge at posY + height.
            pixmap.fillRectangle(this.keyboard.keys[i].posX * GameData.getInstance().densityScale, (this.keyboard.keys[i].posY + this.keyboard.keys[i].height) * GameData.getInstance().densityScale, (this.keyboard.keys[i].width + 1) * GameData.getInstance().densityScale, GameData.getInstance().densityScale);
            // Right edge at posX + width (x 60 in the example); the top and bottom edges already
            // cover its corners.
            pixmap.fillRectangle((this.keyboard.keys[i].posX + this.keyboard.keys[i].width) * GameData.getInstance().densityScale, this.keyboard.keys[i].posY * GameData.getInstance().densityScale, GameData.getInstance().densityScale, this.keyboard.keys[i].height * GameData.getInstance().densityScale);
            // Determine the displayed character for this key
            String label = String.valueOf(this.keyboard.nonDiacriticChars[this.keyboard.layer][i]);
            // Keys 31 and 39 show only a sprite, placed by fixed offsets from the key's centre,
            // and get no text label.
            if(i == 31) {
               PixmapUtil.drawPixmapAt(pixmap, SpriteCache.getClientImage(98).getPixmap(), (this.keyboard.keys[i].posX + this.keyboard.keys[i].width / 2 - 5) * GameData.getInstance().densityScale, (this.keyboard.keys[i].posY + this.keyboard.keys[i].height / 2 - 6) * GameData.getInstance().densityScale, Blending.SourceOver);
            } else if(i == 39) {
               PixmapUtil.drawPixmapAt(pixmap, SpriteCache.getClientImage(99).getPixmap(), (this.keyboard.keys[i].posX + this.keyboard.keys[i].width / 2 - 8) * GameData.getInstance().densityScale, (this.keyboard.keys[i].posY + this.keyboard.keys[i].height / 2 - 5) * GameData.getInstance().densityScale, Blending.SourceOver);
            } else {
               if(i == 40) {
                  // Layer toggle label
                  label = this.keyboard.layer == 0?"?123":"ABC";
               } else if(i == 41) {
                  // Key 41 shows sprite 38 only in chat mode on layer 0; continue skips the label
                  // so nothing is drawn over it.
                  if(this.keyboard.editor.chatMode && this.keyboard.layer == 0) {
                     PixmapUtil.drawPixmapAt(pixmap, SpriteCache.getClientImage(38).getPixmap(), (this.keyboard.keys[i].posX + this.keyboard.keys[i].width / 2 + 1 - 8) * GameData.getInstance().densityScale, (this.keyboard.keys[i].posY + this.keyboard.keys[i].height / 2 - 8) * GameData.getInstance().densityScale, Blending.SourceOver);
                     continue;
                  }

                  // Outside that case key 41 reads ".com".
                  label = ".com";
               } else if(i == 45) {
                  label = this.keyboard.editor.chatMode?Strings.keyLabelChat:Strings.keyLabelDefault;
               }

               // Applied after the special labels, so with shift on ".com" is drawn as ".COM" and
               // "?123" is unchanged.
               if(this.keyboard.shifted) {
                  // Show uppercase characters when shift is active
                  label = label.toUpperCase();
               }

               if(this.keyboard.numericOnly) {
                  // In numeric-only mode, keys from index 10 on (except 45) are drawn dimmed
                  if(i >= 10 && i != 45) {
                     FontStyle.drawCentered(this.keyboard.painter, this.keyboard.buffer2, label, this.keyboard.keys[i].posX + this.keyboard.keys[i].width / 2, this.keyboard.keys[i].posY + this.keyboard.keys[i].height / 2 + 1, 2, -11184811, 0);
                  } else {
                     // Keys below 10, and key 45, keep the normal colour -1 in numeric-only mode.
                     FontStyle.drawCentered(this.keyboard.painter, this.keyboard.buffer2, label, this.keyboard.keys[i].posX + this.keyboard.keys[i].width / 2, this.keyboard.keys[i].posY + this.keyboard.keys[i].height / 2 + 1, 2, -1, 0);
                  }
               } else {
                  FontStyle.drawCentered(this.keyboard.painter, this.keyboard.buffer2, label, this.keyboard.keys[i].posX + this.keyboard.keys[i].width / 2, this.keyboard.keys[i].posY + this.keyboard.keys[i].height / 2 + 1, 2, -1, 0);
               }
            }
         }

         // Reached only once every key has been painted; an exception in the loop leaves
         // renderState unchanged.
         this.keyboard.renderState = 2;
      } catch (Exception e) {
         // Fall back to the platform text input when the keyboard cannot be painted
         EventQueue editor = this.keyboard.editor;
         // Title and text are read before editor.update(), so the dialog gets the values as they
         // were before that call.
         String title = this.keyboard.editor.getTitle();
         String text = this.keyboard.editor.getText();
         this.keyboard.editor.update();
         int inputMode = this.keyboard.editor.inputMode;
         PixmapUtil.showTextInput(editor, text, title, true);
         // Called after the platform dialog is requested, so the keyboard leaves while that dialog
         // takes over input.
         this.keyboard.goBack();
      }

   }
}
