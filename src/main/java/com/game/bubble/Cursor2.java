/*
 * Stores cursor values (anchor, current, count and an x/y pair) taken from chosen constructor
 * arguments, and duplicates them through Object.clone, a shallow copy in which the items vector is
 * shared with the source.
 */
package com.game.bubble;

import java.util.Vector;

public final class Cursor2 implements Cloneable {

   public Vector items;
   public int anchor = -1;
   public int current = -1;
   public int count = -1;
   public int x;
   public int y;

   public Cursor2(int xpos, int ypos, int width, int height, int topOffset, int bottomOffset) {
      this.count = height;
      this.anchor = xpos;
      this.current = height;
      this.x = topOffset;
      this.y = bottomOffset;
   }

   /**
    * Here anchor keeps its -1 default, and ypos and width are unused.
    */
   public Cursor2(int xpos, int ypos, int width) {
      this.count = xpos;
      this.current = xpos;
      this.x = 0;
      this.y = 0;
   }

   /**
    * Returns null when the clone call throws.
    */
   public final Cursor2 copy() {
      Cursor2 clone = null;

      try {
         clone = (Cursor2)super.clone();
      } catch (Exception e) {
         GameUtil.noOp4();
      }

      return clone;
   }

   @Override
   public final Object clone() {
      return this.copy();
   }
}
