/*
 * Base type for the entries of a job list. Each entry carries an int type tag that is written
 * first, and the two static factories read that tag to choose the subclass and the positional
 * fields that follow.
 */
package com.cyridor.devicetracker.datatypes;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class JobList$ListEntry {

        /**
         * 1 marks a job, 2 an away period and 3 a bus run. removeJob and removeAway test this tag
         * before they cast.
         */
        public final int mType;

        protected JobList$ListEntry(int type) {
            mType = type;
        }

        public abstract JSONArray toJSON();

        public abstract void toStream(DataOutputStream ds) throws IOException;

        public static JobList$ListEntry createFromJSON(JSONArray json) throws JSONException {

            // Element 0 is always the tag, and the remaining elements are read by position.
            int type = json.getInt(0);
            JobList$ListEntry le = null;

            // Any tag other than 1, 2 or 3 falls through the switch, so null is returned rather
            // than an exception being thrown.
            switch (type) {
                case 1: /* JOB */ {
                    le = new JobList$JobEntry(json.getLong(1));
                    break;
                }
                case 2: /* away */ {
                    le = new JobList$AwayEntry(json.getInt(1), json.getInt(2), json.getLong(3), json.getInt(4));
                    break;
                }
                case 3: /* busrun */ {
                    // The scheduled time is sent in seconds.
                    le = new JobList$BusRunEntry(json.getInt(1), json.getInt(2), json.getLong(3) * 1000, json.getInt(4));
                    break;
                }

            }

            return le;
        }

        public static JobList$ListEntry createFromStream(DataInputStream ds) throws IOException {
            // The stream has no length prefix. An unknown tag returns null and leaves the bytes of
            // that entry unread, so any later reads start mid-record.
            int type = ds.readInt();

            JobList$ListEntry le = null;

            switch (type) {
                case 1: /* JOB */ {
                    le = new JobList$JobEntry(ds.readLong());
                    break;
                }
                case 2: /* away */ {
                    // Java evaluates the arguments left to right, so the reads consume the fields
                    // in the order toStream wrote them.
                    le = new JobList$AwayEntry(ds.readInt(), ds.readInt(), ds.readLong(), ds.readInt());
                    break;
                }
                case 3: /* busrun */ {
                    le = new JobList$BusRunEntry(ds.readInt(), ds.readInt(), ds.readLong(), ds.readInt());
                    break;
                }
            }

            return le;
        }
    }
