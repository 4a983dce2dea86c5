/*
 * Declares an empty class in the geo package, with no fields or methods.
 */
package com.cyridor.geo;

public class Address
{

}
