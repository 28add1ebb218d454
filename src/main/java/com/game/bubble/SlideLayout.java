/*
 * Animates placeholder ItemPanels that slide one after another from an offset start to their
 * resting places, and callers read their positions through getX and getY. Construction creates the
 * panels and calls layoutItems, which places them and starts the animation. Each update moves only
 * the current item, snaps it to its target once reached and moves on, clearing animating after the
 * last one. The direction code selects both the start layout and the update branch, so the two
 * switches must agree.
 */
package com.game.bubble;

import com.ui.screen.ItemPanel;
import com.ui.screen.Position;
import java.util.Vector;

public final class SlideLayout extends Position {

   /**
    * Added to pending on every update, so the current item's step grows by speed each tick.
    */
   private int speed;
   private int direction;
   /**
    * Gap between stacked items, and between chained items in directions 2 to 5.
    */
   private int spacing = 5;
   private int startOffset;
   /**
    * Step for the current item, reset to 0 when it lands: with speed 16 and offset 100, an item at
    * -100 goes to -84, -52 and -4, then snaps to 0 on the fourth tick.
    */
   private int pending;
   /**
    * Only the item at this index moves; earlier items are already in place.
    */
   private int currentIndex;
   public Vector items = new Vector();
   public boolean animating;


   public SlideLayout(int x, int y, int startDistance, int speed, byte direction, int itemCount) {
      for(int i = 0; i < itemCount; ++i) {
         this.items.addElement(new ItemPanel());
      }

      // x and y are ignored, so 0,0 is the resting place for directions 0, 1, 7 and 8 and for the
      // first item in 2 to 5.
      this.set(0, 0);
      this.startOffset = startDistance;
      this.direction = direction;
      this.speed = speed;
      this.layoutItems();
   }

   public SlideLayout(int x, int y, int startDistance, int speed, byte direction, int itemCount, int itemSize) {
      for(int i = 0; i < itemCount; ++i) {
         ItemPanel item = new ItemPanel();
         item.setSize(itemSize, itemSize);
         this.items.addElement(item);
      }

      this.set(0, 0);
      this.startOffset = startDistance;
      this.direction = direction;
      this.speed = speed;
      this.layoutItems();
   }

   // Places every item at its start position for the slide direction.
   private void layoutItems() {
      // Animation is marked running even with no items or with a direction that has no case;
      // update then throws on an empty list, and its default case never clears the flag.
      this.pending = 0;
      this.currentIndex = 0;
      this.animating = true;

      for(int i = 0; i < this.items.size(); ++i) {
         ItemPanel p = (ItemPanel)this.items.elementAt(i);
         switch(this.direction) {
         case 0:
            // Items stack downward by height plus spacing, so height 20 puts item 2 at y 50, and
            // each starts startOffset to the left.
            p.set(this.posX - this.startOffset, this.posY + (p.height + this.spacing) * i);
            break;
         case 1:
            p.set(this.posX + this.startOffset, this.posY + (p.height + this.spacing) * i);
            break;
         case 2:
         case 4:
            p.set(this.posX - this.startOffset, this.posY);
            break;
         case 3:
         case 5:
            p.set(this.posX + this.startOffset, this.posY);
            break;
         case 7:
            p.set(this.posX + (p.width + this.spacing) * i, this.posY - this.startOffset);
            break;
         case 8:
            p.set(this.posX + (p.width + this.spacing) * i, this.posY + this.startOffset);
            break;
         default:
            break;
         }
      }

   }

   public final int getX(int index) {
      return ((ItemPanel)this.items.elementAt(index)).posX;
   }

   public final void update() {
      if(this.animating) {
         this.pending += this.speed;
         int j;
         ItemPanel p;
         switch(this.direction) {
         case 0:
            p = (ItemPanel)this.items.elementAt(this.currentIndex);
            p.posX += this.pending;
            // Overshoot is clamped to the resting place before the next item starts.
            if(p.posX >= this.posX) {
               p.posX = this.posX;
               this.pending = 0;
               ++this.currentIndex;
               if(this.currentIndex >= this.items.size()) {
                  this.animating = false;
               }
            }
            break;
         case 1:
            p = (ItemPanel)this.items.elementAt(this.currentIndex);
            p.posX -= this.pending;
            if(p.posX <= this.posX) {
               p.posX = this.posX;
               this.pending = 0;
               ++this.currentIndex;
               if(this.currentIndex >= this.items.size()) {
                  this.animating = false;
               }
            }
            break;
         case 2:
         case 5:
            p = (ItemPanel)this.items.elementAt(this.currentIndex);
            // From the second item on, the target lies left of the previous item by that item's
            // width plus spacing: a previous item at 0 with width 24 gives -29.
            j = this.posX;
            if(this.currentIndex > 0) {
               ItemPanel targetX3 = (ItemPanel)this.items.elementAt(this.currentIndex - 1);
               j = targetX3.posX - targetX3.width - this.spacing;
            }
            p.posX += this.pending;
            if(p.posX >= j) {
               p.posX = (short)j;
               this.pending = 0;
               ++this.currentIndex;
               if(this.currentIndex >= this.items.size()) {
                  this.animating = false;
               }
            }
            break;
         case 3:
         case 4:
            p = (ItemPanel)this.items.elementAt(this.currentIndex);
            j = this.posX;
            if(this.currentIndex > 0) {
               ItemPanel targetX = (ItemPanel)this.items.elementAt(this.currentIndex - 1);
               j = targetX.width + targetX.posX + this.spacing;
            }
            p.posX -= this.pending;
            if(p.posX <= j) {
               p.posX = (short)j;
               this.pending = 0;
               ++this.currentIndex;
               if(this.currentIndex >= this.items.size()) {
                  this.animating = false;
               }
            }
            break;
         case 7:
            p = (ItemPanel)this.items.elementAt(this.currentIndex);
            p.posY += this.pending;
            if(p.posY >= this.posY) {
               p.posY = this.posY;
               this.pending = 0;
               ++this.currentIndex;
               if(this.currentIndex >= this.items.size()) {
                  this.animating = false;
               }
            }
            break;
         case 8:
            p = (ItemPanel)this.items.elementAt(this.currentIndex);
            p.posY -= this.pending;
            if(p.posY <= this.posY) {
               p.posY = this.posY;
               this.pending = 0;
               ++this.currentIndex;
               if(this.currentIndex >= this.items.size()) {
                  this.animating = false;
               }
            }
            break;
         default:
            break;
         }
      }

   }

   /**
    * update changes this value only in directions 7 and 8.
    */
   public final int getY(int i) {
      return ((ItemPanel)this.items.elementAt(i)).posY;
   }
}
