/*
 * Holds an away period with an id, state, scheduled time and duration, and writes it as a
 * positional JSON array or as a fixed binary record. createFromJSON and createFromStream in
 * JobList$ListEntry read back both forms.
 */
package com.cyridor.devicetracker.datatypes;

import java.io.DataOutputStream;
import java.io.IOException;

import org.json.JSONArray;

public class JobList$AwayEntry extends JobList$ListEntry {
        public int mId;
        public int mState;
        public long mScheduledWhen;
        public int mDuration;

        public JobList$AwayEntry(int id, int state, long scheduledwhenutc, int duration) {
            // Type code 2 is the tag that both factories switch on.
            super(2);
            mId = id;
            mState = state;
            mScheduledWhen = scheduledwhenutc;
            mDuration = duration;
        }

        @Override
        public JSONArray toJSON() {
            JSONArray json = new JSONArray();
            json.put(mType);
            json.put(mId);
            json.put(mState);
            // Unlike the bus run entry, the time goes into JSON unscaled, and createFromJSON reads
            // it back unscaled.
            json.put(mScheduledWhen);
            json.put(mDuration);
            return json;
        }

        @Override
        public void toStream(DataOutputStream ds) throws IOException {
            // The write order of int, int, int, long, int must match the reads in createFromStream
            // exactly.
            ds.writeInt(mType);
            ds.writeInt(mId);
            ds.writeInt(mState);
            ds.writeLong(mScheduledWhen);
            ds.writeInt(mDuration);
        }
    }
