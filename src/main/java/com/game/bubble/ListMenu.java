/*
 * Draws a framed, scrollable list of the MessageData labels whose rows slide in from the left,
 * highlights the row at model.level, and keeps one group of drawable elements per row. Selecting a
 * row swaps the scene's items so that only that row's group is present. tick must run every frame
 * so the ScrollView and SlideLayout advance, and paint reads the layout's row positions and the
 * scroller's pending index.
 */
package com.game.bubble;

import app.graphics.GameCanvas;
import com.e.network.FontStyle;
import com.e.network.GameData;
import com.e.network.SpriteCache;
import com.ui.ActionButton;
import com.ui.EventQueue;
import com.ui.RadioButton;
import com.ui.screen.DrawableElement;
import com.ui.screen.ItemPanel;
import com.ui.screen.Screen2;
import java.util.Vector;

public final class ListMenu extends ItemPanel {

   /**
    * Index i holds the elements put into the scene while row i is selected.
    */
   private Vector[] itemDrawables;
   /**
    * Full width covering both boxes, whereas width covers only the list box.
    */
   private int width2;

   private MessageData model;
   private ScrollView scroller;
   private SlideLayout layout;
   private Screen2 scene;
   /**
    * Used as the sprite id drawn under every visible row.
    */
   private short selectionColor = 307;

   /**
    * Ignores x, width and itemHeight in favour of 1, 87 and 33, and makes rows slide in from 100
    * units to the left.
    */
   public ListMenu(MessageData data, int totalWidth, int x, int y, int width, int height, int itemHeight, Screen2 scene) {
      this.setup(data, totalWidth, 1, y, 87, height, 33, scene, true);
   }

   /**
    * The flag argument is ignored: rows start at their resting place, so the slide still takes one
    * tick per row.
    */
   public ListMenu(MessageData data, int totalWidth, int x, int y, int width, int height, int itemHeight, Screen2 scene, boolean flag) {
      this.setup(data, totalWidth, 1, y, 87, height, 33, scene, false);
   }

   private void setup(MessageData data, int totalW, int x, int y, int w, int h, int itemH, Screen2 scene, boolean flag) {
      this.set(x, y);
      this.setSize(w, h);
      this.width2 = totalW;
      this.scene = scene;
      this.model = data;
      // Clips the list to whole rows that fit in h - 20: with h 200, itemH 33 and 10 labels, 330
      // exceeds 180, giving 180 / 33 * 33 = 165; with 3 labels it stays 99.
      int scrollHeight = data.labels.length * itemH > h - 20?(h - 20) / itemH * itemH:data.labels.length * itemH;
      this.scroller = new ScrollView((byte)1, 10, 10, w - 20, scrollHeight, itemH, data.labels.length);
      if(!flag) {
         this.layout = new SlideLayout(0, 0, 0, 16, (byte)0, data.labels.length);
      } else {
         this.layout = new SlideLayout(0, 0, 100, 16, (byte)0, data.labels.length);
      }

      this.itemDrawables = new Vector[data.labels.length];
      for(int j = 0; j < this.itemDrawables.length; ++j) {
         this.itemDrawables[j] = new Vector();
      }

   }

   public final void tick() {
      this.scroller.animate();
      this.layout.update();
   }

   /**
    * Stores the selection, removes every row's group from the scene, then adds back only the
    * selected group. An index outside the labels throws in the add loop after the selection and
    * the removals have already happened.
    */
   public final void selectItem(int index) {
      MessageData data = this.model;

      data.level = index;

      int i;
      for(i = 0; i < this.itemDrawables.length; ++i) {
         for(int j = 0; j < this.itemDrawables[i].size(); ++j) {
            this.scene.items.removeElement(this.itemDrawables[i].elementAt(j));
         }
      }

      for(i = 0; i < this.itemDrawables[this.model.level].size(); ++i) {
         this.scene.items.addElement(this.itemDrawables[this.model.level].elementAt(i));
      }

   }

   /**
    * The translation is saved because drawing is shifted to the scene plus panel position and is
    * restored at the end.
    */
   public final void paint(GameCanvas canvas) {
      int translateX = canvas.getTranslateX();
      int translateY = canvas.getTranslateY();
      this.drawOffset(canvas, this.scene.posX + this.posX, this.scene.posY + this.posY);
      this.drawDecoratedBox(canvas, 0, 0, this.width2 - 2, this.height, 305, 62, 63, 64);
      this.drawBorderedBox(canvas, 5 + 1, 5 + 1, this.width - 8, this.height - (5 + 1) * 2, -9, 55, 56);
      this.drawBorderedBox(canvas, this.width + 1, 5 + 1, this.width2 - this.width - 8, this.height - (5 + 1) * 2, -9, 55, 56);
      int drawX;
      // The scroller draws unclipped only when the slide has ended and every row fits; otherwise
      // it clips, and the test further down resets that clip.
      if(!this.layout.animating && this.model.labels.length * this.scroller.itemSize <= this.height - 20) {
         this.scroller.drawAt(canvas, this.scene.posX + this.posX, this.scene.posY + this.posY);
      } else {
         ScrollView view = this.scroller;
         drawX = this.posX + this.scene.posX;
         int drawY = this.posY + this.scene.posY;
         view.drawClipped(canvas, drawX, drawY, this.scroller.width + 5 + 1, this.scroller.height);
      }

      for(int i = 0; i < this.model.labels.length; ++i) {
         // Only rows the scroller reports as near the view are drawn, each centred at i * itemSize
         // + itemSize / 2, so row 2 with itemSize 33 sits at 82.
         if(this.scroller.isNearVisible(i)) {
            if(i == this.model.level) {
               // Tints only the selected row's sprite; resetColor stops the tint from reaching
               // later rows.
               canvas.setBlendColor(-8476493);
            }

            short id = selectionColor;
            drawX = this.layout.getX(i) + this.scroller.width / 2 + 1;
            int rowY = i * this.scroller.itemSize;
            SpriteCache.drawClient(canvas, id, 0, drawX, rowY + this.scroller.itemSize / 2, 3);
            canvas.resetColor();
            if(i == this.model.level) {
               FontStyle.drawAligned(FontStyle.defaultStyle, canvas, this.model.labels[i], this.layout.getX(i) + 5 + 8, i * this.scroller.itemSize + this.scroller.itemSize / 2, 0, -3147007, -16677732);
            } else if(this.scroller.pendingIndex == i) {
               FontStyle.drawAligned(FontStyle.defaultStyle, canvas, this.model.labels[i], this.layout.getX(i) + 5 + 1 + 8, i * this.scroller.itemSize + this.scroller.itemSize / 2 + 1, 0, -16712538, -16777216);
            } else {
               FontStyle.drawAligned(FontStyle.defaultStyle, canvas, this.model.labels[i], this.layout.getX(i) + 5 + 8, i * this.scroller.itemSize + this.scroller.itemSize / 2, 0, -16712538, -16777216);
            }
         }
      }

      // This is the exact negation of the earlier test, and it restores a full-screen clip after
      // drawClipped.
      if(this.layout.animating || this.model.labels.length * this.scroller.itemSize > this.height - 20) {
         this.drawOffset(canvas, 0, 0);
         canvas.setClip(0, 0, GameData.getInstance().gameWidth, GameData.getInstance().gameHeight);
      }

      this.drawOffset(canvas, translateX, translateY);
   }

   public final void addItem(DrawableElement element, int index) {
      this.itemDrawables[index].addElement(element);
   }

   /**
    * Each element must be a DrawableElement or the cast throws; stored elements reach the scene
    * only through selectItem.
    */
   public final void addItems(Vector elements, int index) {
      for(int k = 0; k < elements.size(); ++k) {
         this.itemDrawables[index].addElement((DrawableElement)elements.elementAt(k));
      }

   }

   /**
    * Passing true calls setDisabled(true) on buttons and event queues and setHighlighted(true) on
    * radio buttons; any other type is skipped.
    */
   public final void setEnabled(boolean active) {
      for(int j = 0; j < this.itemDrawables.length; ++j) {
         for(int k = 0; k < this.itemDrawables[j].size(); ++k) {
            DrawableElement variable = (DrawableElement)this.itemDrawables[j].elementAt(k);
            if(variable instanceof ActionButton) {
               ((ActionButton)variable).setDisabled(active);
            } else if(variable instanceof EventQueue) {
               variable.setDisabled(active);
            } else if(variable instanceof RadioButton) {
               variable.setHighlighted(active);
            }
         }
      }

   }

   public final Hitbox2 getFocus() {
      return this.scroller.createHitbox(this.model.id, this.posX, this.posY, this.scene);
   }

   public final int getRight() {
      return this.posX + this.width;
   }

   public final int getSelectedIndex() {
      return this.model.level;
   }

   /**
    * Removes every group from the scene but keeps them stored, so a later selectItem can add one
    * back.
    */
   public final void clearItems() {
      for(int i = 0; i < this.itemDrawables.length; ++i) {
         for(int j = 0; j < this.itemDrawables[i].size(); ++j) {
            this.scene.items.removeElement(this.itemDrawables[i].elementAt(j));
         }
      }

   }
}
