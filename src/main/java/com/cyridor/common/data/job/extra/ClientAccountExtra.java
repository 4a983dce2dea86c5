package com.cyridor.common.data.job.extra;

/**
 * Account booking details a client adds to a job; sent in the job tags as "acc_extra".
 */
public class ClientAccountExtra {
   public String cost_code;
   public String project;
   public String reference;

   /**
    * Empty constructor. All fields start null.
    */
   public ClientAccountExtra() {
   }
}
