/*
 * Configuration tree for the driver app: a root holds a main menu and a taximeter menu, each with
 * its own list of custom buttons, all created eagerly so no level starts null.
 */
package com.cyridor.common.data.config;

import com.cyridor.common.data.config.menu.MenuButton;

import java.util.ArrayList;

public class DriverAppConfig {
   public DriverAppConfig.Menus menus = new DriverAppConfig.Menus();

   public static class Menus {
      public DriverAppConfig.Menu main_menu = new DriverAppConfig.Menu();
      public DriverAppConfig.Menu taximeter = new DriverAppConfig.Menu();
   }

   public static class Menu {
      public ArrayList<MenuButton> custom_buttons = new ArrayList();
   }
}
