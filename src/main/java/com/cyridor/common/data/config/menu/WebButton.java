/*
 * Declares a menu button type that adds nothing to MenuButton.
 */
package com.cyridor.common.data.config.menu;

public class WebButton extends MenuButton {
}
