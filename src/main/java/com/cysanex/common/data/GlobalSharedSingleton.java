package com.cysanex.common.data;

import java.util.HashMap;

/**
 * This class is intended to hold variables that exist for the whole lifecycle
 * of the application.
 */
public class GlobalSharedSingleton {

    public HashMap<String, Object> map;

    private GlobalSharedSingleton() {
        map = new HashMap<String, Object>();
    }

    public static GlobalSharedSingleton getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The holder delays creation until the first getInstance call. Class initialization guarantees
     * it happens once, even across threads.
     */
    private static class SingletonHolder {
        private static final GlobalSharedSingleton INSTANCE = new GlobalSharedSingleton();
    }

}
