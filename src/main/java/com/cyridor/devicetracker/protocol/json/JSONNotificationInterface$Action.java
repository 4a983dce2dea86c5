package com.cyridor.devicetracker.protocol.json;

import java.util.HashMap;

/**
 * Push notification actions, keyed by the action string in the payload.
 */
public enum JSONNotificationInterface$Action
{
    /**
     * Matching is case-sensitive and these strings use mixed case. "JOB_UPDATED" and "message"
     * must be sent exactly as written.
     */
    CARDPAY_REQUEST("cardpay_request"), CARDPAY_STATE_UPDATE("cardpay_state_update"), MESSAGE("message"), JOB_UPDATE(
            "JOB_UPDATED"), VERIFY_REQUEST("VERIFY_REQUEST"), VERIFY_UPDATE("VERIFY_UPDATE");

    /**
     * Stays empty until initNameMap is called.
     */
    public static HashMap<String, JSONNotificationInterface$Action> sNameMap = new HashMap<String, JSONNotificationInterface$Action>();

    private JSONNotificationInterface$Action (String name)
    {
        this.name = name;
    }

    public final String name;

    public static void initNameMap()
    {
        for (JSONNotificationInterface$Action a: values())
        {
            sNameMap.put(a.name, a);
        }
    }

    /**
     * Returns null for unknown actions or before initNameMap has run.
     */
    public static JSONNotificationInterface$Action getAction(String n)
    {
        return JSONNotificationInterface$Action.sNameMap.get(n);
    }
}
