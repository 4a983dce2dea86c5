package com.cyridor.devicetracker.protocol.json;

import java.util.HashMap;

/**
 * Device platforms a notification can target, keyed by a lowercase name.
 */
public enum JSONNotificationInterface$Platform
{
    ANDROID("android"), IPHONE("iphone");

    /**
     * Stays empty until initNameMap is called.
     */
    public static HashMap<String, JSONNotificationInterface$Platform> sNameMap = new HashMap<String, JSONNotificationInterface$Platform>();

    private JSONNotificationInterface$Platform (String name)
    {
        this.name = name;
    }

    public final String name;

    public static void initNameMap()
    {
        for (JSONNotificationInterface$Platform p: values())
        {
            sNameMap.put(p.name, p);
        }
    }

    /**
     * Case-sensitive, so "Android" returns null. Also returns null before initNameMap has run.
     */
    public static JSONNotificationInterface$Platform getPlatform(String n)
    {
        return JSONNotificationInterface$Platform.sNameMap.get(n);

    }
}
