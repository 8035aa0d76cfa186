/*
 * Stores a set of int-coded user settings, each read and written through its own accessor with no
 * range checks. Most fields start at 0, and trafficControl starts at 1. muteTimeFrom and
 * muteTimeTo have no initializer, so they take Java's default of 0. The mute window is kept as two
 * plain ints; nothing here compares them or fixes their units.
 */
package com.fenvovel.doudouyou.android.autonavi.utility;

import com.fenvovel.doudouyou.android.autonavi.appinterface.IUtility;

public class Settings implements IUtility {
    private int footprint = 0; 
    private int encounter = 0; 
    private int system_recommend = 0; 
    private int alertMode = 0; 
    /**
     * trafficControl is the only field here that starts at 1 rather than 0.
     */
    private int trafficControl = 1; 
    private int muteSwitch = 0; 
    /**
     * muteTimeFrom and muteTimeTo default to 0. A start greater than the end is stored as given.
     */
    private int muteTimeFrom; 
    private int muteTimeTo; 
    private int syncToThirdPartSwitch = 0; 
    private int atMe = 0;
    private int hideFoot = 0;

    public void setFootprint(int n) {
        footprint = n;
    }

    public int getFootprint() {
        return footprint;
    }

    public void setEncounter(int e) {
        encounter = e;
    }

    public int getEncounter() {
        return encounter;
    }

    /**
     * The system_recommend accessors keep the underscore in their names, so callers must use these
     * exact names.
     */
    public void setSystem_recommend(int s) {
        system_recommend = s;
    }

    public int getSystem_recommend() {
        return system_recommend;
    }

    public void setAlertMode(int a) {
        alertMode = a;
    }

    public int getAlertMode() {
        return alertMode;
    }

    public void setTrafficControl(int t) {
        trafficControl = t;
    }

    public int getTrafficControl() {
        return trafficControl;
    }

    /**
     * setMutSwitch is the setter for muteSwitch, and its getter is getMuteSwitch; the two names
     * differ by one letter.
     */
    public void setMutSwitch(int m) {
        muteSwitch = m;
    }

    public int getMuteSwitch() {
        return muteSwitch;
    }

    public void setMuteTimeFrom(int m) {
        muteTimeFrom = m;
    }

    public int getMuteTimeFrom() {
        return muteTimeFrom;
    }

    public void setMuteTimeTo(int mt) {
        muteTimeTo = mt;
    }

    public int getMuteTimeTo() {
        return muteTimeTo;
    }

    public void setSyncToThirdPartSwitch(int sw) {
        syncToThirdPartSwitch = sw;
    }

    public int getSyncToThirdPartSwitch() {
        return syncToThirdPartSwitch;
    }

    public void setAtMe(int n) {
        atMe = n;
    }

    public int getAtMe() {
        return atMe;
    }

    public int getHideFoot() {
        return hideFoot;
    }

    public void setHideFoot(int hideFoot) {
        this.hideFoot = hideFoot;
    }
}
