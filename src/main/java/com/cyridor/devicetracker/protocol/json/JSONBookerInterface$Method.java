package com.cyridor.devicetracker.protocol.json;

import java.util.HashMap;

public enum JSONBookerInterface$Method {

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

    private JSONBookerInterface$Method(String name, JSONMethodType type) {
        this.name = name;
        this.type = type;
    }

    public static HashMap<String, JSONBookerInterface$Method> sNameMap = new HashMap<String, JSONBookerInterface$Method>();

    public static void initNameMap() {
        for (JSONBookerInterface$Method method : JSONBookerInterface$Method.values()) {
            sNameMap.put(method.name, method);
        }
    }

    public static JSONBookerInterface$Method getFromName(String name) {
        return sNameMap.get(name);
    }
}
