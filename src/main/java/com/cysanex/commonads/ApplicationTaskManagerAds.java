package com.cysanex.commonads;

import com.millennialmedia.android.MMSDK;
import com.cysanex.common.thread.ApplicationTaskManager;

/**
 * {@link ApplicationTaskManager} that also initializes the Millennial Media SDK.
 * 
 */
public class ApplicationTaskManagerAds extends ApplicationTaskManager {

	@Override
	public void onCreate() {
		super.onCreate();
		//Initialize the MMSDK so that it will be ready
        //whenever we attempt to display ads
        MMSDK.initialize(this);
	}
}
