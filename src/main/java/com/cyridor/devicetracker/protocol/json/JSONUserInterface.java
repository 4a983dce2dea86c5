/*
 * Declares the user service: its name, API version 2, error code constants, and the request
 * methods with their wire strings and GET or POST type. String lookup uses sNameMap, which is
 * empty until initNameMap runs; after that, getFromName returns the constant for an exact string
 * match and null otherwise.
 */
package com.cyridor.devicetracker.protocol.json;

import java.util.HashMap;

public interface JSONUserInterface {
    public static final String SERVICE_NAME = "user";

    public static final int API_VERSION = 2;

    /**
     * Every code here has its low 16 bits clear and its set bits inside MASK (bits 16 to 27), so
     * code & MASK returns it unchanged, e.g. 0x00D10000 & 0x0FFF0000 = 0x00D10000; a value with
     * extra low bits such as 0x00030007 masks down to WRONG_PASSWORD.
     */
    public class Error
    {
        public static final int MASK									= 0x0FFF0000;
        public static final int WRONG_API_VERSION						= 0x00010000;
        public static final int USER_EXISTS								= 0x00020000;
        public static final int WRONG_PASSWORD							= 0x00030000;
        public static final int INVALID_EMAIL							= 0x00210000;
        public static final int INVALID_PASSWORD						= 0x00220000;
        public static final int INVALID_FIRSTNAME						= 0x00230000;
        public static final int INVALID_LASTNAME						= 0x00240000;
        public static final int COMPANY_DISABLED						= 0x00250000;
        public static final int INVALID_VOUCHER_CODE					= 0x00D10000;
    }

    public enum Method {
        GET_MYUSERINFO("myuserinfo", JSONMethodType.GET), GET_MYCOMPANYINFO("mycompanyinfo", JSONMethodType.GET), GET_MYDRIVERINFO(
                "mydriverinfo", JSONMethodType.GET), GET_SERVERSTATUS("serverstatus", JSONMethodType.GET), GET_SHIFTSTARTINFO(
                "shiftstartinfo", JSONMethodType.GET), GET_PERMITS("permits", JSONMethodType.GET), GET_JWT("jwt",
                JSONMethodType.GET), GET_BANK_ACCOUNT("bank_account", JSONMethodType.GET), GET_BANK_ACCOUNT_TRANSACTIONS(
                "bank_account_transactions", JSONMethodType.GET),

        /**
         * Wire strings do not always follow the constant names: POST_REPORTEMAILREQUEST uses
         * "email_report", so lookups must pass the name field's value.
         */
        POST_DEVICELOGIN("devicelogin", JSONMethodType.POST), POST_DISPATCHLOGIN("dispatchlogin", JSONMethodType.POST), POST_DRIVERSETUP(
                "driversetup", JSONMethodType.POST), POST_DRIVERSIGNUP("driversignup", JSONMethodType.POST), POST_LOGOUT(
                "logout", JSONMethodType.POST), POST_UPDATEROLES("updateroles", JSONMethodType.POST), POST_DRIVER_OPTIONS(
                "driver_options", JSONMethodType.POST), POST_PERMIT("permit", JSONMethodType.POST), POST_REPORTEMAILREQUEST(
                "email_report", JSONMethodType.POST), POST_PING("ping", JSONMethodType.POST);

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
            return Method.sNameMap.get(n);

        }
    }
}
