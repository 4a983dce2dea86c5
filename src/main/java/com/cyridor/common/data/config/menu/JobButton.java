/*
 * Menu button of type job that carries one job control action and an enabled flag; it starts
 * enabled with no action.
 */
package com.cyridor.common.data.config.menu;

public class JobButton extends MenuButton {
   public boolean enabled = true;
   public JobButton.JobControl id = null;

   public static enum JobControl {
      start,
      callout,
      wait,
      pob,
      clearing,
      deliver,
      cancel;

      private JobControl() {
      }
   }
}
