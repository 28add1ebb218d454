package com.app.screen;

import com.game.bubble.GameUtil;

/**
 * Runnable that keeps running frames, without drawing, while the
 * screen is paused.
 */
final class PauseRenderLoop implements Runnable {

   private BaseScreen screen;

   /**
    * @param screen the screen whose frames keep running
    */
   PauseRenderLoop(BaseScreen screen) {
      this.screen = screen;
   }

   @Override
   public final void run() {
      try {
         // Runs undrawn frames, each padded by frameDelayMs, until resume() clears paused; any
         // exception ends the loop.
         while(this.screen.paused) {
            this.screen.renderFrame(false);
         }
      } catch (Exception e) {
         GameUtil.reportError();
      }

   }
}
