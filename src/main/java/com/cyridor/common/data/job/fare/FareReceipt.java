/*
 * Record of a charged fare for a job and order, with timestamp, payment report and route metadata;
 * discounted starts false and the object references start null.
 */
package com.cyridor.common.data.job.fare;

import com.cyridor.common.data.payment.PaymentReport;
import com.cyridor.common.data.workshift.TraceData;

public class FareReceipt {
   public long job_id;
   public long order_id;
   public long ts;
   public Fare fare;
   public PaymentReport payment;
   public FareReceipt.Meta meta;
   public boolean discounted = false;

   public FareReceipt() {
   }

   public static class Meta {
      public TraceData.RouteSegment route;

      public Meta() {
      }
   }
}
