/*
 * Named place whose coordinates travel in JSON as a two-element integer array, longitude first,
 * converted through FixCoords to and from the Coords object kept in memory.
 */
package com.cyridor.common.data.geo;

import com.cyridor.devicetracker.datatypes.Coords;
import com.cyridor.devicetracker.datatypes.FixCoords;

import org.codehaus.jackson.annotate.JsonProperty;

public class Location {
   public String name = "";
   public Coords coords;

   public Location() {
      this.coords = new Coords();
   }

   @JsonProperty("coords")
   public Integer[] getFixCoords() {
      return new Integer[]{FixCoords.toFixed(this.coords.lon), FixCoords.toFixed(this.coords.lat)};
   }

   @JsonProperty("coords")
   public void setFixCoords(Integer[] ll) {
      // Any length other than two gives a default Coords instead of an error; a null array or a
      // null element throws.
      if(ll.length == 2) {
         this.coords = new Coords(FixCoords.fromFixed(ll[0].intValue()), FixCoords.fromFixed(ll[1].intValue()));
      } else {
         this.coords = new Coords();
      }

   }
}
