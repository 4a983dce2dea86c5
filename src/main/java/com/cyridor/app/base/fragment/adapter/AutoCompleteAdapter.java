/*
 * Empty base type that the address autocomplete adapter extends.
 */
package com.cyridor.app.base.fragment.adapter;

public class AutoCompleteAdapter {
}
