/*
 * Names the four methods of the live service, each a GET with its own wire string, and resolves
 * strings back to constants through sNameMap; getFromName returns null until initNameMap has
 * filled that map.
 */
package com.cyridor.devicetracker.protocol.json;

import java.util.HashMap;

public interface JSONLiveInterface {
    public static final String SERVICE_NAME = "live";

    public enum Method {
        GET_VEHICLEINFOS("vinfos", JSONMethodType.GET), GET_VEHICLELOCATIONS("vlocs", JSONMethodType.GET), GET_STATUS(
                "status", JSONMethodType.GET), GET_APP_OPTIONS("app_options", JSONMethodType.GET);

        public static HashMap<String, Method> sNameMap = new HashMap<String, Method>();

        private Method (String name, JSONMethodType type)
        {
            this.name = name;
            this.type = type;
        }

        public final String name;
        public final JSONMethodType type;

        public static void initNameMap()
        {
            for (Method m: values())
            {
                sNameMap.put(m.name, m);
            }
        }

        public static Method getFromName(String n)
        {
            // This map is separate from the dispatch one, so "vehicleinfos" returns null here;
            // only "vinfos" finds GET_VEHICLEINFOS.
            return Method.sNameMap.get(n);
        }
    }
}
