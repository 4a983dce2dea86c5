/*
 * Holds a list of tariff groups, each with an id and a name.
 */
package com.cyridor.common.data.tariff;

import java.util.ArrayList;
import java.util.List;

public class TariffGroups{

    public List<TariffGroup> groups = new ArrayList<TariffGroup>();

    public TariffGroups(){
    }

    public static class TariffGroup {
        public int id;
        public String name;
    }
}
