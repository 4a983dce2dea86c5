/*
 * Holds a named tariff with a category id and a list of entries, each tied to a schedule id.
 * getEntryForSchedule scans the list in order and returns the first entry whose schedule id
 * matches, or null if none does.
 */
package com.cyridor.common.data.tariff;

import com.cyridor.common.data.job.fare.FareComponent;

import java.util.ArrayList;

public class Tariff{
	public ArrayList<Entry> entries = new ArrayList<Entry>();
    public int category_id;
    public String name;

	public Tariff() {}

    public Entry getEntryForSchedule(int schedule_id) {
        for (Entry te:  entries){
            if (te.schedule_id == schedule_id)
                return te;
        }
        return null;
    }

    public boolean hasEntries() {
        return !entries.isEmpty();
    }

    /**
     * A new Entry starts with a fresh model, a fresh description and schedule id 0.
     */
    public static class Entry {
        public TariffModel model = new TariffModel();
        public FareComponent.Description desc = new FareComponent.Description();
        public int schedule_id = 0;
    }
}
