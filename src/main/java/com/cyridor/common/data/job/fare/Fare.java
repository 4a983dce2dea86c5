/*
 * Fare made of a tariff id, a currency and a list of components; both getSum overloads fold
 * components into a new component with id "sum".
 */
package com.cyridor.common.data.job.fare;

import java.util.ArrayList;
import java.util.Iterator;

public class Fare {
   public String tariff_id;
   public String currency;
   public ArrayList<FareComponent> comps = new ArrayList();

   /**
    * Adds tot, sub, dis and vat across all components, leaving vat_rate and description at their
    * defaults; a null list gives an all-zero sum. Components with tot 100 and 250 give tot 350.
    */
   public static FareComponent getSum(Fare f) {
      FareComponent c = new FareComponent();
      c.id = FareComponentTypes.sum.name();
      if(f.comps != null) {
         Iterator<FareComponent> it = f.comps.iterator();

         while(it.hasNext()) {
            FareComponent comp = it.next();
            c.tot += comp.tot;
            c.sub += comp.sub;
            c.dis += comp.dis;
            c.vat += comp.vat;
         }
      }

      return c;
   }

   /**
    * Same fold over a bare list, for callers that have no Fare.
    */
   public static FareComponent getSum(ArrayList<FareComponent> comps) {
      FareComponent c = new FareComponent();
      c.id = FareComponentTypes.sum.name();
      if(comps != null) {
         Iterator<FareComponent> it = comps.iterator();

         while(it.hasNext()) {
            FareComponent comp = it.next();
            c.tot += comp.tot;
            c.sub += comp.sub;
            c.dis += comp.dis;
            c.vat += comp.vat;
         }
      }

      return c;
   }
}
