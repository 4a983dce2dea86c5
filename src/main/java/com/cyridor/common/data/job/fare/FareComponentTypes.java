/*
 * Catalogue of known fare component kinds, each with a dotted string id, a default English title
 * and an empty subtitle; getForId maps an id string back to its constant.
 */
package com.cyridor.common.data.job.fare;

public enum FareComponentTypes {
   sum("sum", "Sum", ""),
   trip_meter("trip.meter", "Taxi fare", ""),
   trip_flat("trip.flat", "Taxi fare", ""),
   extra_stop("extra.stop", "Extra stop", ""),
   extra_wait("extra.wait", "Extra waiting", ""),
   extra_callout("extra.call_out", "Call out fee", ""),
   extra_soil("extra.soil", "Soil", ""),
   extra_childseat("extra.child_seat", "Child seat", ""),
   extra_bike("extra.bike", "Bike extra", ""),
   extra_toll("extra.toll", "Road toll", "");

   /**
    * The dotted id differs from the constant name; extra_callout has id "extra.call_out".
    * FareComponent's sort ranks are keyed on this id.
    */
   public final String id;
   public final FareComponent.Description desc;

   private FareComponentTypes(String id, String title, String sub_title) {
      this.id = id;
      this.desc = new FareComponent.Description();
      this.desc.title = title;
      this.desc.sub_title = sub_title;
   }

   /**
    * Linear scan matching case-insensitively, so "EXTRA.TOLL" finds extra_toll; returns null for
    * unknown ids and for null input, since equalsIgnoreCase(null) is false.
    */
   public static FareComponentTypes getForId(String id) {
      FareComponentTypes[] types;
      int length = (types = values()).length;

      for(int i = 0; i < length; ++i) {
         FareComponentTypes t = types[i];
         if(t.id.equalsIgnoreCase(id)) {
            return t;
         }
      }

      return null;
   }
}
