/*
 * Holds a bus run id, state, scheduled time and duration, and writes it as a positional JSON array
 * or a binary record. The time is kept in milliseconds in memory and in the stream, but it goes
 * into JSON in whole seconds.
 */
package com.cyridor.devicetracker.datatypes;

import java.io.DataOutputStream;
import java.io.IOException;

import org.json.JSONArray;

public class JobList$BusRunEntry extends JobList$ListEntry {
        public int mBusRunId;
        public int mState;
        public long mScheduledWhen;
        public int mDuration;

        public JobList$BusRunEntry(int busrunid, int state, long scheduledwhenutc, int duration) {
            // Type code 3 selects this class in both factories.
            super(3);
            mBusRunId = busrunid;
            mState = state;
            mScheduledWhen = scheduledwhenutc;
            mDuration = duration;
        }

        @Override
        public JSONArray toJSON() {
            JSONArray json = new JSONArray();
            json.put(mType);
            json.put(mBusRunId);
            json.put(mState);
            // In JSON, scheduledWhen is sent in seconds, so 90000 becomes 90. toStream writes the
            // same field unscaled, and createFromJSON scales it back to milliseconds.
            json.put(mScheduledWhen / 1000);
            // Integer division drops the sub-second part, so a time of 90500 comes back as 90000
            // after a JSON round trip.
            json.put(mDuration);
            return json;
        }

        @Override
        public void toStream(DataOutputStream ds) throws IOException {
            // The field order here must match the reads in createFromStream.
            ds.writeInt(mType);
            ds.writeInt(mBusRunId);
            ds.writeInt(mState);
            // Milliseconds are written unscaled, and createFromStream does not multiply them.
            ds.writeLong(mScheduledWhen);
            ds.writeInt(mDuration);
        }
    }
