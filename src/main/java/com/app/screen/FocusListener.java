package com.app.screen;

import com.ui.EventQueue;

/**
 * Interface for components that react to keyboard focus changes.
 */
public interface FocusListener {

   /**
    * Called when a component gains keyboard focus.
    * @param editor the event queue that gained focus
    */
   void onFocusGained(EventQueue editor);

   /**
    * Called when a component loses keyboard focus.
    * @param editor the event queue that lost focus
    */
   void onFocusLost(EventQueue editor);
}
