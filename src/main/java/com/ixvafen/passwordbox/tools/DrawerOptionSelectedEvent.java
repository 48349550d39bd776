/*
 * A bus event that carries the tapped drawer list position.
 */
package com.ixvafen.passwordbox.tools;

public class DrawerOptionSelectedEvent {
   public int position;

   public DrawerOptionSelectedEvent(int position) {
      this.position = position;
   }
}
