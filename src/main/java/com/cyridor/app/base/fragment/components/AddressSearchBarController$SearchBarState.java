/*
 * Display modes of the address bar that setCurrentState switches between.
 */
package com.cyridor.app.base.fragment.components;

public enum AddressSearchBarController$SearchBarState {
   NORMAL,
   SEARCH,
   EDIT
}
