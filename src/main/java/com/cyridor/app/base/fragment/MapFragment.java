/*
 * Empty class with no members, and it does not extend Fragment.
 */
package com.cyridor.app.base.fragment;

public class MapFragment {



}
