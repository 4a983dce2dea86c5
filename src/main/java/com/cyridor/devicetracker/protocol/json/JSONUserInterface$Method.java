package com.cyridor.devicetracker.protocol.json;

import java.util.HashMap;

/**
 * User service methods, covering login, profile, permits and banking.
 */
public enum JSONUserInterface$Method {
    GET_MYUSERINFO("myuserinfo", JSONMethodType.GET), GET_MYCOMPANYINFO("mycompanyinfo", JSONMethodType.GET), GET_MYDRIVERINFO(
            "mydriverinfo", JSONMethodType.GET), GET_SERVERSTATUS("serverstatus", JSONMethodType.GET), GET_SHIFTSTARTINFO(
            "shiftstartinfo", JSONMethodType.GET), GET_PERMITS("permits", JSONMethodType.GET), GET_JWT("jwt",
            JSONMethodType.GET), GET_BANK_ACCOUNT("bank_account", JSONMethodType.GET), GET_BANK_ACCOUNT_TRANSACTIONS(
            "bank_account_transactions", JSONMethodType.GET),

    POST_DEVICELOGIN("devicelogin", JSONMethodType.POST), POST_DISPATCHLOGIN("dispatchlogin", JSONMethodType.POST), POST_DRIVERSETUP(
            "driversetup", JSONMethodType.POST), POST_DRIVERSIGNUP("driversignup", JSONMethodType.POST), POST_LOGOUT(
            "logout", JSONMethodType.POST), POST_UPDATEROLES("updateroles", JSONMethodType.POST), POST_DRIVER_OPTIONS(
            "driver_options", JSONMethodType.POST), POST_PERMIT("permit", JSONMethodType.POST), POST_REPORTEMAILREQUEST(
            "email_report", JSONMethodType.POST), POST_PING("ping", JSONMethodType.POST);

    /**
     * Stays empty until initNameMap is called.
     */
    public static HashMap<String, JSONUserInterface$Method> sNameMap = new HashMap<String, JSONUserInterface$Method>();

    private JSONUserInterface$Method (String name, JSONMethodType type)
    {
        this.name = name;
        this.type = type;
    }

    public final String name;
    public final JSONMethodType type;

    /**
     * Must run once before getFromName can return anything. The names here are unique, so nothing
     * is overwritten.
     */
    public static void initNameMap()
    {
        for (JSONUserInterface$Method m: values())
        {
            sNameMap.put(m.name, m);
        }
    }

    /**
     * Returns null for unknown names, null input, or any lookup made before initNameMap.
     */
    public static JSONUserInterface$Method getFromName(String n)
    {
        return JSONUserInterface$Method.sNameMap.get(n);

    }
}
