/*
 * One fare line with total, subtotal, discount and VAT amounts as longs plus a description. A
 * static map ranks known component ids, and the comparators use it: ranked ids come first in rank
 * order, unranked ids follow alphabetically. merge and copy build new instances rather than
 * changing existing ones.
 */
package com.cyridor.common.data.job.fare;

import java.util.Comparator;
import java.util.HashMap;

public class FareComponent {
   public String id = "";
   public FareComponent.Description desc = new FareComponent.Description();
   public long tot = 0L;
   public long sub = 0L;
   public long dis = 0L;
   public long vat = 0L;
   public long vat_rate = 0L;
   /**
    * Filled once in the static block and shared by every comparator; keys are the dotted type ids,
    * not enum names.
    */
   public static HashMap<String, Integer> sort = new HashMap();

   public FareComponent() {
   }

   /**
    * Returns a copy of this with b's amounts added; id, description and vat_rate come from this,
    * and a null b gives a plain copy.
    */
   public FareComponent merge(FareComponent b) {
      FareComponent c = copy(this);
      if(b != null) {
         c.dis += b.dis;
         c.sub += b.sub;
         c.tot += b.tot;
         c.vat += b.vat;
      }

      return c;
   }

   /**
    * Description strings go into the new object's own Description rather than sharing a's, so
    * later edits to one do not reach the other.
    */
   public static FareComponent copy(FareComponent a) {
      FareComponent c = new FareComponent();
      c.desc.title = a.desc.title;
      c.desc.sub_title = a.desc.sub_title;
      c.id = a.id;
      c.dis = a.dis;
      c.sub = a.sub;
      c.tot = a.tot;
      c.vat = a.vat;
      c.vat_rate = a.vat_rate;
      return c;
   }

   static {
      sort.put(FareComponentTypes.sum.id, Integer.valueOf(0));
      sort.put(FareComponentTypes.trip_meter.id, Integer.valueOf(1));
      sort.put(FareComponentTypes.trip_flat.id, Integer.valueOf(2));
      // Extras rank from 101, placing them after sum and the trip lines ranked 0 to 2.
      sort.put(FareComponentTypes.extra_stop.id, Integer.valueOf(101));
      sort.put(FareComponentTypes.extra_wait.id, Integer.valueOf(102));
      sort.put(FareComponentTypes.extra_callout.id, Integer.valueOf(103));
      sort.put(FareComponentTypes.extra_soil.id, Integer.valueOf(104));
      sort.put(FareComponentTypes.extra_childseat.id, Integer.valueOf(105));
      sort.put(FareComponentTypes.extra_bike.id, Integer.valueOf(106));
      sort.put(FareComponentTypes.extra_toll.id, Integer.valueOf(107));
   }

   public static class Description {
      public String title = "";
      public String sub_title = "";

      public Description() {
      }
   }

   public static class TypeStringComparator implements Comparator<String> {
      public TypeStringComparator() {
      }

      public int compare(String a, String b) {
         Integer sa = FareComponent.sort.get(a);
         Integer sb = FareComponent.sort.get(b);
         // "trip.flat" against "extra.toll" gives 2 - 107 = -105, so trip.flat sorts first. A
         // ranked id beats any unranked one, and two unranked ids fall back to String.compareTo.
         return sa != null && sb != null?sa.intValue() - sb.intValue():(sa != null?-1:(sb != null?1:a.compareTo(b)));
      }
   }

   public static class TypeComparator implements Comparator<FareComponent> {
      final FareComponent.TypeStringComparator stringComparator = new FareComponent.TypeStringComparator();

      public TypeComparator() {
      }

      public int compare(FareComponent a, FareComponent b) {
         return this.stringComparator.compare(a.id, b.id);
      }
   }
}
