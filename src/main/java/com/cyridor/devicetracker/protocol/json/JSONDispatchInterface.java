/*
 * Lists the request methods of the dispatch service: each Method constant pairs the string used
 * for it on the wire with whether it is a GET or a POST. Lookup by that string goes through the
 * static sNameMap, which stays empty until initNameMap copies every constant into it, so
 * initNameMap has to run before getFromName can return anything but null. The map is keyed only by
 * the string, so when two constants share one string only the later-declared one can be found.
 * Error holds just a mask over bits 16 to 27 of an error code.
 */
package com.cyridor.devicetracker.protocol.json;

import java.util.HashMap;

public interface JSONDispatchInterface {
    public static final String SERVICE_NAME = "dispatch";

    /**
     * Masking a code with MASK keeps bits 16 through 27 and drops the rest, e.g. 0x00030005 &
     * 0x0FFF0000 gives 0x00030000.
     */
    public class Error
    {
        public static final int MASK									= 0x0FFF0000;
    }

    public enum Method {
        /**
         * Wire strings follow no single style (run together, underscored, hyphenated, shortened
         * like "zqdlt"), and getFromName matches them exactly and case-sensitively, so
         * "job-details" does not find GET_JOB_DETAILS.
         */
        GET_ACCOUNT("account", JSONMethodType.GET), GET_ACCOUNTS("accounts", JSONMethodType.GET), GET_CLOSEDJOBS(
                "closedjobs", JSONMethodType.GET), GET_COMPANYJOBS("companyjobs", JSONMethodType.GET), GET_COMPANYEXTRAS(
                "companyextras", JSONMethodType.GET), GET_COMPANYSTATE("companystate", JSONMethodType.GET), GET_JOBS(
                "jobs", JSONMethodType.GET), GET_JOB_DETAILS("job_details", JSONMethodType.GET), GET_JOB_EVENTS(
                "job_events", JSONMethodType.GET), GET_MESSAGE("message", JSONMethodType.GET), GET_PHONEJOBS("phonejobs",
                JSONMethodType.GET), GET_REFRESHJOBQUEUE("refreshjobqueue", JSONMethodType.GET), GET_VEHICLESTATES(
                "vehiclestates", JSONMethodType.GET), GET_AVAILABLEVEHICLEINFOS("availvinfos", JSONMethodType.GET),

        GET_VEHICLEINFOS("vehicleinfos", JSONMethodType.GET), GET_USERINFOS("userinfos", JSONMethodType.GET), GET_SEARCH_USERS(
                "search-users", JSONMethodType.GET), GET_TIMINGSTATS("timingstats", JSONMethodType.GET),

        /**
         * GET_SEARCHACCOUNT uses "searchacc", as does POST_SEARCHACCOUNT further down; initNameMap
         * puts POST_SEARCHACCOUNT last, so getFromName("searchacc") returns POST_SEARCHACCOUNT and
         * never this constant.
         */
        GET_ZONEQUEUEDELTA("zqdlt", JSONMethodType.GET), GET_ZONEQUEUESUMMARY("zqsum", JSONMethodType.GET), GET_SEARCHACCOUNT(
                "searchacc", JSONMethodType.GET),

        GET_BUSNODEDEPARTURES("busndep", JSONMethodType.GET), GET_BUSLINKEDDEPARTURES("buslnkdeps", JSONMethodType.GET), GET_BUSLINETRIPS(
                "buslntrips", JSONMethodType.GET), GET_BUSLINES("buslines", JSONMethodType.GET), GET_BUSLINE("busline",
                JSONMethodType.GET), GET_BUSRUNS("busruns", JSONMethodType.GET), GET_BUSRUN("busrun", JSONMethodType.GET), GET_BUSBOOKINGS(
                "busbookings", JSONMethodType.GET), GET_BUSTIMETABLE("bustimetable", JSONMethodType.GET),

        GET_MESSAGES("messages", JSONMethodType.GET),

        GET_NODES("nodes", JSONMethodType.GET),

        GET_RECURRENCE("recurrence", JSONMethodType.GET), GET_RECURRING_EVENTS("recurring-events", JSONMethodType.GET), GET_CALENDAR_ENTRIES(
                "calendar-entries", JSONMethodType.GET),

        GET_CARDPAYSTATE("card_pay_state", JSONMethodType.GET), GET_JOBOFFER("job-offer", JSONMethodType.GET), GET_IMHISTORY(
                "im-history", JSONMethodType.GET), GET_CLIENTNOTIFY("client-notify", JSONMethodType.GET),

        GET_USAGEBLOCK_TEMPLATES("usage-block-templates", JSONMethodType.GET), GET_USAGEBLOCKS("usage-blocks",
                JSONMethodType.GET),

        GET_VERIFYVOUCHER("verify-voucher", JSONMethodType.GET), GET_RECENTVEHICLESHIFTS("recent-vehicle-shifts",
                JSONMethodType.GET), GET_VEHICLESHIFTSJOBS("vehicle-shifts-jobs", JSONMethodType.GET), GET_BANK_TRANSFER_STATE(
                "bank-transfer-state", JSONMethodType.GET),

        GET_BANK_GROUPED_ACCOUNT("bank-grouped-account", JSONMethodType.GET), GET_BANK_ACCOUNT_GROUP(
                "bank-account-group", JSONMethodType.GET), GET_BANK_ACCOUNT_GROUP_LIST("bank-account-group-list",
                JSONMethodType.GET),

        GET_BANK_USER_ACCOUNTS("bank-user-account", JSONMethodType.GET),
        GET_PENDING_PERMITS("pending-permits", JSONMethodType.GET), GET_PASSENGER_APP_LIST("passenger-app-list",
                JSONMethodType.GET),

        POST_ACCEPTOFFER("acceptoffer", JSONMethodType.POST), POST_ASSIGNJOB("assignjob", JSONMethodType.POST), POST_DISPATCHJOB(
                "dispatchjob", JSONMethodType.POST), POST_AWAYSTATE("awaystate", JSONMethodType.POST), POST_CANCELJOB(
                "canceljob", JSONMethodType.POST), POST_DECLINEOFFER("declineoffer", JSONMethodType.POST), POST_ENDSHIFT(
                "endshift", JSONMethodType.POST), POST_HAILEDJOB("addhailedjob", JSONMethodType.POST), POST_JOB("addjob",
                JSONMethodType.POST), POST_JOBSLOT("jobslot", JSONMethodType.POST), POST_JOBSTATE("jobstate",
                JSONMethodType.POST), POST_JOBFINISHED("jobfinished", JSONMethodType.POST), POST_REINDEXJOB("reindexjob",
                JSONMethodType.POST), POST_REJECTJOB("rejectjob", JSONMethodType.POST), POST_SCHEDULEDAWAY(
                "addscheduledaway", JSONMethodType.POST), POST_STARTSHIFT("startshift", JSONMethodType.POST), POST_SENDMESSAGE(
                "sendmsg", JSONMethodType.POST), POST_SCHEDULED_MESSAGE("scheduled-message", JSONMethodType.POST), POST_UPDATEJOB(
                "updatejob", JSONMethodType.POST),

        /**
         * POST_SEARCHACCOUNT shares "searchacc" with GET_SEARCHACCOUNT and, being declared later,
         * is the constant getFromName yields for that string.
         */
        POST_ADDACCOUNT("addaccount", JSONMethodType.POST), POST_UPDATEACCOUNT("updateaccount", JSONMethodType.POST), POST_SEARCHACCOUNT(
                "searchacc", JSONMethodType.POST),

        POST_BUSBOOKINGSLOT("busbookingslot", JSONMethodType.POST), POST_ADDBUSBOOKING("addbusbooking",
                JSONMethodType.POST), POST_UPDATEBUSBOOKING("updatebusbooking", JSONMethodType.POST), POST_CANCELBUSBOOKING(
                "cancelbusbooking", JSONMethodType.POST), POST_CHECKBUSBOOKING("checkbusbooking", JSONMethodType.POST), POST_STARTBUSRUN(
                "startbusrun", JSONMethodType.POST), POST_BUSRUNSTATE("busrunstate", JSONMethodType.POST),

        POST_SETVEHICLEQUEUEPOS("setvidqueuepos", JSONMethodType.POST), POST_SETALARM("setalarm", JSONMethodType.POST), POST_SETMESSAGES(
                "setmessages", JSONMethodType.POST), POST_KICK("kick", JSONMethodType.POST), POST_CHANGERECURRENCE(
                "changerecurrence", JSONMethodType.POST),

        POST_SETJOBCLEARING("jobclr", JSONMethodType.POST),

        POST_REQUESTCARDPAYMENT("req_card_pay", JSONMethodType.POST), POST_CANCELCARDPAYMENT("cancel_card_pay",
                JSONMethodType.POST), POST_CONFIRMPRESENCE("confirm-presence", JSONMethodType.POST), POST_SETVEHICLESUSPEND(
                "setvehiclesuspend", JSONMethodType.POST),

        POST_SETUSAGEBLOCK("set-usage-block", JSONMethodType.POST),

        POST_FARERECEIPT("fare-receipt", JSONMethodType.POST), POST_CONSUMEVOUCHER("consume-voucher", JSONMethodType.POST), POST_CONSUME_ETICKET(
                "consume-eticket", JSONMethodType.POST), POST_ADDPHONEHISTORY("add-phone-history", JSONMethodType.POST), POST_BANK_TRANSFER(
                "bank-transfer", JSONMethodType.POST), POST_BANK_ENSURE_GROUP_ACCOUNTS("bank-ensure-group-accounts",
                JSONMethodType.POST),

        POST_EVACT_RELAY("evact-relay", JSONMethodType.POST), POST_EDIT_CALENDAR_ENTRY("edit-calendar-entry",
                JSONMethodType.POST), POST_DELETE_CALENDAR_ENTRY("delete-calendar-entry", JSONMethodType.POST),

        POST_PENDING_PERMIT_STATUS("pending-permit-status", JSONMethodType.POST), POST_EDIT_CLOSED_JOB(
                "edit-closed-job", JSONMethodType.POST), POST_NOTIFY_CLIENTS("notify-clients", JSONMethodType.POST);

        /**
         * Starts empty and is filled only by initNameMap; as a public non-final static it is one
         * map shared by every caller of getFromName for this enum.
         */
        public static HashMap<String, Method> sNameMap = new HashMap<String, Method>();

        /**
         * Java forbids an enum constructor from reading or writing a non-constant static field
         * such as sNameMap, so a constant cannot register itself here and registration is left to
         * initNameMap.
         */
        private Method (String name, JSONMethodType type)
        {
            this.name = name;
            this.type = type;
        }

        /**
         * Wire string, distinct from the inherited name(), which returns the constant identifier:
         * GET_JOB_DETAILS.name is "job_details" while GET_JOB_DETAILS.name() is "GET_JOB_DETAILS".
         */
        public final String name;
        public final JSONMethodType type;

        /**
         * Walks values() in declaration order, so for a repeated string the last constant
         * overwrites earlier ones; calling it again puts the same pairs and leaves the map
         * unchanged.
         */
        public static void initNameMap()
        {
            for (Method m: values())
            {
                sNameMap.put(m.name, m);
            }
        }

        /**
         * Returns null for null, for an unknown or differently cased string, and for every string
         * if initNameMap has not yet run.
         */
        public static Method getFromName(String n)
        {
            return Method.sNameMap.get(n);
        }
    }
}
