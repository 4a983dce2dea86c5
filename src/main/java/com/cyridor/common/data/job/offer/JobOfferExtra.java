/*
 * Data holder for a job offer's extra details; the constructor creates all three nested parts, so
 * none is null after construction.
 */
package com.cyridor.common.data.job.offer;

public class JobOfferExtra {
	public Capacity	caps;
	public Times times;

	public Meta meta;
	
	public JobOfferExtra() {
		caps = new Capacity();
		times = new Times();
		meta = new Meta();
	}
	
	public static class Capacity {
		public int bags;		
        public int wc;		
        public int ppl;
        
        public Capacity() {
        	bags = 0;
        	wc = 0;
        	ppl = 0;
        }
	}
	/**
	 * No constructor, so both fields start at zero.
	 */
	public static class Times {
		public int created;
		public int eta;
	}
	
	public static class Meta {		
		public int creator_id;
	}	
}
