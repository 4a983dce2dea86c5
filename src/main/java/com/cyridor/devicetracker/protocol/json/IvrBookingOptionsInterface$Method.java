package com.cyridor.devicetracker.protocol.json;

import java.util.HashMap;
import java.util.Map;

public enum IvrBookingOptionsInterface$Method {

    GET_SETTINGS("settings", JSONMethodType.GET),
    GET_MENU("menu", JSONMethodType.GET),
    GET_MENU_ACTION("menu_action", JSONMethodType.GET),
    POST_SAVE_SETTINGS("save_settings", JSONMethodType.POST),
    POST_JOB("add_job", JSONMethodType.POST);

    public final String name;
    public final JSONMethodType type;

    private IvrBookingOptionsInterface$Method(String name, JSONMethodType type) {
        this.name = name;
        this.type = type;
    }


    public static Map<String, IvrBookingOptionsInterface$Method> sNameMap = new HashMap<String, IvrBookingOptionsInterface$Method>();

    public static void initNameMap() {
        for (IvrBookingOptionsInterface$Method method : IvrBookingOptionsInterface$Method.values()) {
            sNameMap.put(method.name, method);
        }
    }

    public static IvrBookingOptionsInterface$Method getFromName(String name) {
        return sNameMap.get(name);
    }
}
