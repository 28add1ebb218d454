package com.app.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputProcessor;
import com.app.login.PacketHandler;
import com.e.network.GameData;
import com.game.bubble.Strings;
import com.ui.ActionButton;
import com.ui.EventQueue;
import com.ui.screen.DrawableElement;
import com.ui.screen.Screen2;

import java.util.Hashtable;

/**
 * Processes LibGDX input events (keyboard and touch) and routes them
 * to the appropriate BaseScreen event handlers.
 */
public final class GameInputProcessor implements InputProcessor {

   /** Maps LibGDX key codes to internal game key identifiers */
   private static Hashtable keyCodeMap = new Hashtable();
   /** Index of the pointer currently being tracked for drag operations */
   private int pointerId;
   /** The screen that receives all input events */
   private BaseScreen screen;

   static {
      // D-PAD keys mapped to negative values
      keyCodeMap.put(Keys.DPAD_UP, Integer.valueOf(-1));
      keyCodeMap.put(Keys.DPAD_DOWN, Integer.valueOf(-2));
      keyCodeMap.put(Keys.DPAD_LEFT, Integer.valueOf(-3));
      keyCodeMap.put(Keys.DPAD_RIGHT, Integer.valueOf(-4));
      // Numpad equivalents
      keyCodeMap.put(Keys.NUMPAD_8, Integer.valueOf(-1));
      keyCodeMap.put(Keys.NUMPAD_2, Integer.valueOf(-2));
      keyCodeMap.put(Keys.NUMPAD_4, Integer.valueOf(-3));
      keyCodeMap.put(Keys.NUMPAD_6, Integer.valueOf(-4));
      // These two map to the character codes for backspace and space.
      keyCodeMap.put(Keys.DEL, Integer.valueOf(8));
      keyCodeMap.put(Keys.SPACE, Integer.valueOf(' '));
      // Enter reaches a focused field as 10, which EventQueue.enter sends as the field's event
      // (a chat line: sent; a login field: on to the next one).
      keyCodeMap.put(Keys.ENTER, Integer.valueOf(10));
   }

   /**
    * @param screen the screen to receive input events
    */
   public GameInputProcessor(BaseScreen screen) {
      this.screen = screen;
      Gdx.input.setCatchBackKey(true);
   }

   /**
    * Maps a platform key code to an internal game key identifier.
    */
   private static int translateKeyCode(int keyCode) {
      Integer code = (Integer)keyCodeMap.get(keyCode);
      // Unmapped keys reach the handlers as Integer.MIN_VALUE.
      return code == null?Integer.MIN_VALUE:code.intValue();
   }

   @Override
   public final boolean keyDown(int keyCode) {
      // ENTER submits a chat input of the current (top) screen
      if(keyCode == 4 || keyCode == 66 || keyCode == Keys.ESCAPE) {
         if(keyCode == 66) {
            for(int i = 0; i < GameData.getInstance().getScreen().getCurrent().items.size(); ++i) {
               if(GameData.getInstance().getScreen().getCurrent().items.elementAt(i) instanceof EventQueue) {
                  EventQueue field = (EventQueue)GameData.getInstance().getScreen().getCurrent().items.elementAt(i);
                  // The first chat-mode field submits, focus is cleared on every item, and
                  // onKeyDown is skipped. Every item must be a DrawableElement or the cast below
                  // throws.
                  if(field.chatMode) {
                     PacketHandler.updateCurrent().submitChatInput(field);
                     for(int j = 0; j < GameData.getInstance().getScreen().getCurrent().items.size(); ++j) {
                        ((DrawableElement)GameData.getInstance().getScreen().getCurrent().items.elementAt(j)).focused = false;
                     }

                     return true;
                  }
               }
            }
         } else {
            // Back (Escape on the desktop) does what the top screen's close button (-7, or the
            // one that reads "Đóng") does.
            Screen2 top = GameData.getInstance().getScreen().getCurrent();
            Object[] items = top.items.toArray();
            for(int i = 0; i < items.length; ++i) {
               if(items[i] instanceof ActionButton && (((ActionButton)items[i]).eventId == -7 || Strings.closeLabel.equals(((ActionButton)items[i]).text))) {
                  top.handleAction(((ActionButton)items[i]).eventId, null, (ActionButton)items[i]);
                  return true;
               }
            }
         }
      }

      this.screen.onKeyDown(translateKeyCode(keyCode));
      return true;
   }

   @Override
   public final boolean keyTyped(char charTyped) {
      // Only forward printable characters (32-126)
      if(((charTyped > 126?0:1) & (charTyped >= 32?1:0)) != 0) {
         this.screen.onCharTyped(charTyped);
      }

      return false;
   }

   @Override
   public final boolean keyUp(int keyCode) {
      this.screen.onKeyUp(translateKeyCode(keyCode));
      return false;
   }

   @Override
   public final boolean mouseMoved(int screenX, int screenY) {
      return false;
   }

   @Override
   public final boolean scrolled(float amountX, float amountY) {
      return false;
   }

   @Override
   public final boolean touchDown(int screenX, int screenY, int pointer, int button) {
      // Only this pointer's drags and release are handled; others return false and go on to the
      // stage.
      this.pointerId = pointer;
      // Scale touch coordinates from screen to logical game coordinates
      this.screen.onTouchDown(screenX / GameData.getInstance().saveVersion, screenY / GameData.getInstance().saveVersion);
      return true;
   }

   @Override
   public final boolean touchDragged(int screenX, int screenY, int pointer) {
      boolean handled;
      if(this.pointerId != pointer) {
         handled = false;
      } else {
         this.screen.onTouchDragged(screenX / GameData.getInstance().saveVersion, screenY / GameData.getInstance().saveVersion);
         handled = true;
      }

      return handled;
   }

   @Override
   public final boolean touchUp(int screenX, int screenY, int pointer, int button) {
      boolean handled;
      if(this.pointerId != pointer) {
         handled = false;
      } else {
         this.screen.onTouchUp(screenX / GameData.getInstance().saveVersion, screenY / GameData.getInstance().saveVersion);
         handled = true;
      }

      return handled;
   }
}
