/*
 * Keeps a job's client records keyed by their seq number, giving free seq values to records that
 * arrive with seq 0, and returns them sorted by seq. Lookups go by seq through the map or by
 * client id through a linear scan.
 */
package com.cyridor.common.data.job.extra;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

public final class ClientInfos {
   private final HashMap<Integer, JobClientInfo> seqClientMap = new HashMap();
   /**
    * Cursor for auto-assigned seqs; it only moves forward.
    */
   int nextSeq = 0;

   public ClientInfos() {
   }

   public ClientInfos(ArrayList<JobClientInfo> ci) {
      Iterator<JobClientInfo> it = ci.iterator();

      while(it.hasNext()) {
         JobClientInfo info = it.next();
         this.addClientInfo(info);
      }

   }

   /**
    * A nonzero seq replaces any record already stored under it. A seq of 0 gets the lowest free
    * value at or above nextSeq: with seqs 0 and 1 taken and nextSeq 0, the loop stops at 2, ci.seq
    * becomes 2 and nextSeq 3.
    */
   public void addClientInfo(JobClientInfo ci) {
      if(ci.seq == 0) {
         // nextSeq starts at 0, so the first auto-assigned entry keeps seq 0; seqs already in
         // use are skipped.
         while(this.seqClientMap.containsKey(Integer.valueOf(this.nextSeq))) {
            ++this.nextSeq;
         }

         ci.seq = this.nextSeq++;
      }

      this.seqClientMap.put(Integer.valueOf(ci.seq), ci);
   }

   JobClientInfo getBySequence(int seq) {
      return this.seqClientMap.get(Integer.valueOf(seq));
   }

   /**
    * Returns the first match in hash-map order, so with duplicate client ids which record comes
    * back is not fixed; null when none matches.
    */
   public JobClientInfo getByClientId(long clientId) {
      Iterator<JobClientInfo> it = this.seqClientMap.values().iterator();

      JobClientInfo c;
      do {
         if(!it.hasNext()) {
            return null;
         }

         c = it.next();
      } while(c.client_id != clientId);

      return c;
   }

   /**
    * One past the largest seq in use, or 0 when empty; seqs {0, 5} give 6. Unlike addClientInfo it
    * does not fill gaps.
    */
   public int getNextSequence() {
      int max = -1;

      Integer i;
      for(Iterator<Integer> it = this.seqClientMap.keySet().iterator(); it.hasNext(); max = Math.max(max, i.intValue())) {
         i = it.next();
      }

      return max + 1;
   }

   public ArrayList<JobClientInfo> getClientInfos() {
      ArrayList<JobClientInfo> as = new ArrayList(this.seqClientMap.values());
      Collections.sort(as, new Comparator<JobClientInfo>() {
         public int compare(JobClientInfo a, JobClientInfo b) {
            return a.seq - b.seq;
         }
      });
      return as;
   }

   public int size() {
      return this.seqClientMap.size();
   }

   public static final class List extends ArrayList<JobClientInfo> {
   }
}
