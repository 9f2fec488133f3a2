package com.quatelor.train.app.config;

/**
 * In-memory WiFi/mode flag that the screens' handlers set from a message's arg1 (case 4).
 * setMode, setWifiState and update all write the same value.
 */
public class ConfigStore {

    private static volatile int mode;

    public static void setMode(int value) {
        mode = value;
    }

    public static void setWifiState(int value) {
        mode = value;
    }

    public static void update(int value) {
        mode = value;
    }
}
