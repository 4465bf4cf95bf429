package com.velsaza.nydzy_m.util;

/**
 * 单例。
 */
public class ActivitySingle {

    private static final ActivitySingle INSTANCE = new ActivitySingle();

    private ActivitySingle() {
    }

    public static ActivitySingle getInstance() {
        return INSTANCE;
    }
}
