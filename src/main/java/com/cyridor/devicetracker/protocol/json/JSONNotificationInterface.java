/*
 * Defines the action and platform strings of the gcm service as two enums, each with its own
 * static map from string to constant. getAction and getPlatform read those maps, which stay empty,
 * and so return null, until the matching initNameMap runs; filling one does not fill the other.
 */
package com.cyridor.devicetracker.protocol.json;

import java.util.HashMap;

public interface JSONNotificationInterface {
    public static final String SERVICE_NAME = "gcm";

    public enum Action
    {
        /**
         * Strings mix lowercase and uppercase and lookup is case-sensitive:
         * getAction("JOB_UPDATED") finds JOB_UPDATE, but getAction("job_updated") returns null.
         */
        CARDPAY_REQUEST("cardpay_request"), CARDPAY_STATE_UPDATE("cardpay_state_update"), MESSAGE("message"), JOB_UPDATE(
                "JOB_UPDATED"), VERIFY_REQUEST("VERIFY_REQUEST"), VERIFY_UPDATE("VERIFY_UPDATE");

        public static HashMap<String, Action> sNameMap = new HashMap<String, Action>();

        private Action (String name)
        {
            this.name = name;
        }

        public final String name;

        public static void initNameMap()
        {
            for (Action a: values())
            {
                sNameMap.put(a.name, a);
            }
        }

        public static Action getAction(String n)
        {
            return Action.sNameMap.get(n);
        }
    }

    public enum Platform
    {
        ANDROID("android"), IPHONE("iphone");

        public static HashMap<String, Platform> sNameMap = new HashMap<String, Platform>();

        private Platform (String name)
        {
            this.name = name;
        }

        public final String name;

        public static void initNameMap()
        {
            for (Platform p: values())
            {
                sNameMap.put(p.name, p);
            }
        }

        public static Platform getPlatform(String n)
        {
            return Platform.sNameMap.get(n);

        }
    }
}
