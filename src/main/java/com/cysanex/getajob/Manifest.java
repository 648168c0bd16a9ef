/*
 * Exposes the app's maps-receive permission name as a string constant.
 */
package com.cysanex.getajob;

public final class Manifest {
	
    public static final class permission {
        public static final String MAPS_RECEIVE="com.cysanex.getajob.permission.MAPS_RECEIVE";
    }
}
