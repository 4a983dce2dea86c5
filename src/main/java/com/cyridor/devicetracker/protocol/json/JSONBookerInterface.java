/*
 * Defines the "booker" service's error codes and its callable methods. Each error code sits in
 * bits 16 to 27, and Error.MASK selects exactly those bits, so a combined value can be masked and
 * compared with the constants. Method pairs each wire name with a GET or POST type, and
 * getFromName finds a Method by that name once initNameMap has filled sNameMap.
 */
package com.cyridor.devicetracker.protocol.json;

import java.util.HashMap;

public interface JSONBookerInterface {
	public static final String SERVICE_NAME = "booker";

    public class Error {
        /**
         * Equals 0x0FFF0000: for example, a value of 0x00070005 masks to 0x00070000, which is
         * NO_AVAILABLE_VEHICLE.
         */
        public static final int MASK = (0xFFF << 16);

        public static final int INCOMPLETE_JOB = (0x1 << 16);
        public static final int MULTIPLE_ACTIVE_JOBS = (0x2 << 16);
        public static final int MULTIPLE_ASAP_JOBS = (0x3 << 16);
        public static final int ROUTE_TOO_LONG = (0x6 << 16);
        /**
         * Constants are not listed in numeric order: this one is 4, the next 5, and ROUTE_TOO_LONG
         * above is 6.
         */
        public static final int TOO_SHORT_NOTICE = (0x4 << 16);
        public static final int TOO_LONG_NOTICE = (0x5 << 16);
        public static final int NO_AVAILABLE_VEHICLE = (0x7 << 16);
        public static final int OUTSIDE_OPERATING_HOURS = (0x8 << 16);
        public static final int OUTSIDE_SERVICE_AREA = (0x9 << 16);
        public static final int TOO_MANY_PASSENGERS = (0xb << 16);
        /**
         * Shifted by 24 rather than 16, this equals 0x0F000000, i.e. 0xF00 << 16, and still lies
         * inside MASK.
         */
        public static final int INVALID_PICKUPPOINT = (0xf << 24);
    }

    public enum Method {

        GET_ASSIGNEDVEHICLEINFOS("assignedvinfos", JSONMethodType.GET),
        GET_JOBVEHICLE("jobvehicle", JSONMethodType.GET),
        GET_OPENJOBS("openjobs", JSONMethodType.GET),
        GET_OPENJOBTIMES("openjobtimes", JSONMethodType.GET),
        GET_ACTIVEJOBSTATES("actjobstates", JSONMethodType.GET),
        GET_PENDINGJOB("pendingjob", JSONMethodType.GET),
        GET_JOB("job", JSONMethodType.GET),
        GET_JOBRATING("jobrating", JSONMethodType.GET),
        GET_CLOSEDJOBS("closedjobs", JSONMethodType.GET),
        GET_JOB_DRIVER("job_driver", JSONMethodType.GET),
        GET_DRIVER_AVATAR("driver_avatar", JSONMethodType.GET),
        GET_FARE_RECEIPT("fare_receipt", JSONMethodType.GET),
        GET_VALIDATE_PAYMENT_INSTRUCTION("validate_pay_instruction", JSONMethodType.GET),
        GET_JOB_TRACKER_TOKEN("job-tracker-token", JSONMethodType.GET),
        GET_COMPANY_INFO("company-info", JSONMethodType.GET),
        POST_ADDJOB("addjob", JSONMethodType.POST),
        POST_CANCELJOB("canceljob", JSONMethodType.POST),
        POST_CANCELOFFER("canceloffer", JSONMethodType.POST),
        POST_OFFERJOB("offerjob", JSONMethodType.POST),
        POST_SETJOBRATING("setjobrating", JSONMethodType.POST),
        POST_EMAIL_RECEIPT("email-receipt", JSONMethodType.POST);

        public final String name;
        public final JSONMethodType type;

        private Method(String name, JSONMethodType type) {
            this.name = name;
            this.type = type;
        }

        /**
         * Empty until initNameMap runs; public and mutable, so anything that writes to it changes
         * what getFromName returns.
         */
        public static HashMap<String, Method> sNameMap = new HashMap<String, Method>();

        /**
         * Each wire name is distinct, so every constant gets its own entry; a repeated name would
         * overwrite the earlier one.
         */
        public static void initNameMap() {
            for (Method method : Method.values()) {
                sNameMap.put(method.name, method);
            }
        }

        /**
         * Returns null for an unknown name or if initNameMap has not yet run.
         */
        public static Method getFromName(String name) {
            return sNameMap.get(name);
        }
    }
}
