/*
 * Data holder pairing an account record with a status flag. A new instance starts with an empty
 * account and status not_set, so an unfilled object can be told apart from one carrying a real
 * state.
 */
package com.cyridor.common.data.cobanking;

public class DispatchAccountStatus {
   public DispatchAccountStatus.Account account = new DispatchAccountStatus.Account();
   public DispatchAccountStatus.Status status;

   public DispatchAccountStatus() {
      this.status = DispatchAccountStatus.Status.not_set;
   }

   public static enum Status {
      not_set,
      ok,
      low_funds,
      overdraw,
      blocked;

      private Status() {
      }
   }

   public static class Account {
      public int id;
      public int entity_id;
      public String name;
      public long balance;
      public long min_limit;
      public long last_transaction;
      public String currency;

      public Account() {
         this.id = 0;
         this.entity_id = 0;
         this.name = "";
         this.balance = 0L;
         this.min_limit = 0L;
         this.last_transaction = 0L;
         // Currency alone starts as null, while name starts as an empty string, so a fresh Account
         // has no currency value at all.
         this.currency = null;
      }
   }
}
