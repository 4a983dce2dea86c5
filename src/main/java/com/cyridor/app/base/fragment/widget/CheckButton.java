/*
 * An empty class with no fields or methods.
 */
package com.cyridor.app.base.fragment.widget;

public class CheckButton
{
}
