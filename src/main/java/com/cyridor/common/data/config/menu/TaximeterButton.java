/*
 * Menu button of type taximeter holding one taximeter control action and an enabled flag; it
 * starts enabled with no action set.
 */
package com.cyridor.common.data.config.menu;

public class TaximeterButton extends MenuButton {
   public boolean enabled = true;
   public TaximeterButton.TaximeterControl id = null;

   public static enum TaximeterControl {
      start,
      stop,
      pause,
      wait,
      clear;

      private TaximeterControl() {
      }
   }
}
