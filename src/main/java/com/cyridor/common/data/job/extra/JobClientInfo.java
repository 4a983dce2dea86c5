/*
 * Contact, order and payment details for one client on a job; seq is its position among the job's
 * clients, and 0 lets ClientInfos assign one.
 */
package com.cyridor.common.data.job.extra;

public class JobClientInfo {
   public String name = "";
   public String phone = "";
   public String email = "";
   public long client_id = 0L;
   public long order_id = 0L;
   public ClientPaymentInfo pay_info = null;
   public int seq;

   public JobClientInfo() {
   }
}
