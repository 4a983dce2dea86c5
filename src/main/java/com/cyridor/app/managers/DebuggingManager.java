/*
 * Switches the app at runtime to another server domain and branding company and provider. On the
 * first switch it saves the original ServiceSetup and CyriDorAppSettings values so that toggleOff
 * can restore them. A switch may be stored in private shared preferences, and loadSavedSettings
 * reapplies it whenever a "server" key is present. Listeners are notified after each switch on or
 * off.
 */
package com.cyridor.app.managers;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyridor.app.base.CyriDorAppBase;
import com.cyridor.app.base.CyriDorAppSettings;
import com.cyridor.services.ServiceSetup;

import java.util.ArrayList;
import java.util.List;

public class DebuggingManager {
    public interface Listener {
        void onDebuggingUpdate();
    }

    private boolean debuggingOn;
    /**
     * Whether the current switch was written to preferences.
     */
    private boolean retain;
    private String debugServer;
    /**
     * Originals are captured once per on/off cycle and restored by toggleOff.
     */
    private String originalDomain;
    private int originalPort;
    private String originalProtocol;
    private boolean originalBranded;
    private int originalCompanyId;
    private int originalProviderIdx;


    private List<Listener> listeners = new ArrayList<>();

    private CyriDorAppBase appBase;

    public DebuggingManager(CyriDorAppBase appBase) {
        this.appBase = appBase;
    }

    public void addListener(Listener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public void notifyUpdate() {
        for (Listener listener : listeners) {
            listener.onDebuggingUpdate();
        }
    }

    public String getDebugServer() {
        return debugServer;
    }

    public boolean getRetain() {
        return retain;
    }

    /**
     * Calls toggleOn only if a "server" key exists; cid and pidx fall back to the current branding
     * values.
     */
    public void loadSavedSettings() {
        SharedPreferences preferences = appBase.getSharedPreferences("com.cyridor.app.managers.DebuggingManager", Context.MODE_PRIVATE);
        if (preferences.contains("server")) {
            String server = preferences.getString("server", ServiceSetup.SERVER_DOMAIN);
            int cid = preferences.getInt("cid", CyriDorAppSettings.brandedCompanyId);
            int providerIdx = preferences.getInt("pidx", CyriDorAppSettings.brandedProviderIdx);

            toggleOn(server, cid, providerIdx, true);
        }
    }

    /**
     * Port and protocol always stay the originals. A null server keeps the original domain, and a
     * cid of zero or less turns branding off while still storing that cid.
     */
    public void toggleOn(String server, int cid, int pidx, boolean retain) {
        this.retain = retain;

        boolean isBranded = true;

        SharedPreferences preferences = appBase.getSharedPreferences("com.cyridor.app.managers.DebuggingManager",
                Context.MODE_PRIVATE);
        if (retain) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("server", server);
            editor.putInt("cid", cid);
            editor.putInt("pidx", pidx);
            editor.apply();
        }
        else {
            // Removing only "server" is enough for loadSavedSettings to skip restoring at the next
            // start.
            preferences.edit().remove("server").apply();
        }

        // Originals are captured only when debugging was off. Later calls would otherwise
        // overwrite them with debug values.
        if (!debuggingOn) {
            debuggingOn = true;
            originalDomain = ServiceSetup.SERVER_DOMAIN;
            originalPort = ServiceSetup.SERVER_PORT;
            originalProtocol = ServiceSetup.PROTOCOL;

            originalBranded = CyriDorAppSettings.isBranded;
            originalCompanyId = CyriDorAppSettings.brandedCompanyId;
            originalProviderIdx = CyriDorAppSettings.brandedProviderIdx;
        }


        CyriDorAppSettings.isBranded = cid<=0?false:isBranded;
        CyriDorAppSettings.brandedCompanyId = cid;
        CyriDorAppSettings.brandedProviderIdx = pidx;

        if (server!=null) {
            ServiceSetup.setup(server, originalPort, originalProtocol);
        }
        else {
            ServiceSetup.setup(originalDomain, originalPort, originalProtocol);
        }

        debugServer = server;
        notifyUpdate();
    }

    /**
     * Does nothing unless debugging is on. It clears the saved server and restores every saved
     * original before notifying listeners.
     */
    public void toggleOff() {
        if (debuggingOn) {
            SharedPreferences preferences = appBase.getSharedPreferences("com.cyridor.app.managers.DebuggingManager",
                    Context.MODE_PRIVATE);
            preferences.edit().remove("server").apply();

            debuggingOn = false;
            debugServer = null;

            CyriDorAppSettings.isBranded = originalBranded;
            CyriDorAppSettings.brandedCompanyId = originalCompanyId;
            CyriDorAppSettings.brandedProviderIdx = originalProviderIdx;

            ServiceSetup.setup(originalDomain, originalPort, originalProtocol);

            notifyUpdate();
        }
    }

    public boolean isDebuggingOn() {
        return debuggingOn;
    }
}
