package com.cyridor.devicetracker.datatypes;

/**
 * A passenger's rating of a job, sent as "job_rating"; rating is on a 0-100 scale (20 per star).
 */
public class JobRating {
    public long job_id;
    /**
     * E.g. 4 stars is 80. 100 is the highest.
     */
    public int rating;
    public String comment;

    public JobRating() {
    }
}
