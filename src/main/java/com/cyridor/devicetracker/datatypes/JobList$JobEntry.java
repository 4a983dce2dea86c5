/*
 * Holds a single job id under type code 1. It is serialised as [1, jobId] in JSON, or as an int
 * tag followed by a long in a stream.
 */
package com.cyridor.devicetracker.datatypes;

import java.io.DataOutputStream;
import java.io.IOException;

import org.json.JSONArray;

public class JobList$JobEntry extends JobList$ListEntry {
        public long mJobId;

        public JobList$JobEntry(long jobid) {
            super(1);
            mJobId = jobid;
        }

        @Override
        public JSONArray toJSON() {
            JSONArray json = new JSONArray();
            json.put(mType);
            json.put(mJobId);
            return json;
        }

        @Override
        public void toStream(DataOutputStream ds) throws IOException {
            ds.writeInt(mType);
            // The id is written as a long, unlike the int ids of the other entry types, so the
            // reader must use readLong.
            ds.writeLong(mJobId);
        }
    }
