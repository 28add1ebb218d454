package com.game.bubble;

import app.graphics.GameCanvas;
import com.app.screen.PixmapUtil;
import com.e.network.FontStyle;
import com.e.network.GameData;
import com.ui.ActionButton;
import com.ui.EventQueue;
import com.ui.RadioButton;
import com.ui.screen.DrawableElement;
import com.ui.screen.ItemPanel;
import com.ui.screen.Screen2;
import java.util.Vector;

/**
 * A horizontal strip of tabs over the labels of a MessageData; data.level is the selected tab, and
 * data.selected the same (callers read either).
 * Each tab owns a set of drawables that sit in the scene only while that tab is selected. The
 * scene's hit box for the strip comes from getHitBoxes and carries data.id as its type.
 */
public final class ChoiceWidget extends ItemPanel {

   public MessageData data;
   public ScrollView scroll;
   private Vector[] tabItems;
   private Screen2 scene;

   public ChoiceWidget(MessageData data, int x, int y, int width, int height, int tabWidth, Screen2 scene) {
      this.set(x, y);
      this.setSize(width, height);
      this.scene = scene;
      this.data = data;
      data.selected = data.level;
      this.scroll = new ScrollView((byte)0, 0, 0, width, height, tabWidth, data.labels.length);
      // There is one drawable list per label, so tab indexes must be below labels.length.
      this.tabItems = new Vector[data.labels.length];
      for(int i = 0; i < this.tabItems.length; ++i) {
         this.tabItems[i] = new Vector();
      }
   }

   /**
    * The flag is not used.
    */
   public ChoiceWidget(MessageData data, int x, int y, int width, int height, int tabWidth, Screen2 scene, boolean flag) {
      this(data, x, y, width, height, tabWidth, scene);
   }

   public final void update() {
      this.scroll.animate();
   }

   /**
    * Every tab's drawables leave the scene first, so selecting the same tab again adds no
    * duplicates.
    */
   public final void selectTab(int index) {
      this.data.level = this.data.selected = index;
      this.reset();
      for(int i = 0; i < this.tabItems[this.data.level].size(); ++i) {
         this.scene.items.addElement(this.tabItems[this.data.level].elementAt(i));
      }
   }

   public final void addToTab(DrawableElement element, int index) {
      this.tabItems[index].addElement(element);
   }

   public final void addToTab(Vector elements, int index) {
      for(int k = 0; k < elements.size(); ++k) {
         this.tabItems[index].addElement((DrawableElement)elements.elementAt(k));
      }
   }

   /**
    * Removes every tab's drawables from the scene; unlike selectTab, nothing is added back.
    */
   public final void reset() {
      for(int i = 0; i < this.tabItems.length; ++i) {
         for(int j = 0; j < this.tabItems[i].size(); ++j) {
            this.scene.items.removeElement(this.tabItems[i].elementAt(j));
         }
      }
   }

   /**
    * Each drawable type is toggled through its own setter. Other types are left as they are.
    */
   public final void setReadOnly(boolean readOnly) {
      for(int j = 0; j < this.tabItems.length; ++j) {
         for(int k = 0; k < this.tabItems[j].size(); ++k) {
            DrawableElement element = (DrawableElement)this.tabItems[j].elementAt(k);
            if(element instanceof ActionButton || element instanceof EventQueue) {
               element.setDisabled(readOnly);
            } else if(element instanceof RadioButton) {
               element.setHighlighted(readOnly);
            }
         }
      }
   }

   public final Hitbox2 getHitBoxes() {
      return this.scroll.createHitbox(this.data.id, this.posX, this.posY, this.scene);
   }

   public final int getSelectedIndex() {
      return this.data.level;
   }

   public final int getRight() {
      return this.posX + this.width;
   }

   public final int getBottom() {
      return this.posY + this.height;
   }

   /**
    * sprite 4 marks the selected tab, 3 the others; a pressed tab's label is drawn one pixel
    * lower and to the right
    */
   public final void paint(GameCanvas canvas) {
      // The last drawOffset call restores this translation.
      int translateX = canvas.getTranslateX();
      int translateY = canvas.getTranslateY();
      this.scroll.drawClipped(canvas, this.scene.posX + this.posX, this.scene.posY + this.posY, this.width, this.height);
      int tabWidth = this.scroll.itemSize;
      for(int i = 0; i < this.data.labels.length; ++i) {
         if(this.scroll.isNearVisible(i)) {
            int tabX = i * tabWidth;
            PixmapUtil.drawScaled(canvas, i == this.data.level ? 4 : 3, 0, tabX, 0, tabWidth - 2, this.height);
            if(i == this.scroll.pendingIndex) {
               FontStyle.drawAligned(FontStyle.defaultStyle, canvas, this.data.labels[i], tabX + tabWidth / 2 + 1, this.height / 2 + 1, 2, -1, -16777216);
            } else {
               FontStyle.drawAligned(FontStyle.defaultStyle, canvas, this.data.labels[i], tabX + tabWidth / 2, this.height / 2, 2, -1, -16777216);
            }
         }
      }
      // The clip is widened back to the whole screen.
      this.drawOffset(canvas, 0, 0);
      canvas.setClip(0, 0, GameData.getInstance().gameWidth, GameData.getInstance().gameHeight);
      this.drawOffset(canvas, translateX, translateY);
   }
}
