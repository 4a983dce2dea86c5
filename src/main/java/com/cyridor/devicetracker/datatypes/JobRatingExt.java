/*
 * Extends a job rating with client, company, driver and timestamp fields for a fuller record.
 */
package com.cyridor.devicetracker.datatypes;

public class JobRatingExt extends JobRating {
    public int client_id;
    public int company_id;
    public int driver_id;
    public int ts;

    public JobRatingExt(JobRating r) {
        this.comment = r.comment;
        this.rating = r.rating;
        this.job_id = r.job_id;
    }

    public JobRatingExt() {
    }
}
