/*
 * Discount amounts borne by driver and by company, with the stage where they apply, which defaults
 * to invoice.
 */
package com.cyridor.common.data.job.fare;

public class FareDiscount {
   public long driver = 0L;
   public long company = 0L;
   public FareDiscount.ApplyStage apply;

   public FareDiscount() {
      this.apply = FareDiscount.ApplyStage.invoice;
   }

   public static enum ApplyStage {
      pos,
      invoice;

      private ApplyStage() {
      }
   }
}
