// Stand-in for the Millennial Media ads SDK entry point com.millennialmedia.android.MMSDK (not
// served): there is nothing to initialize.
package com.millennialmedia.android;

import android.content.Context;

public class MMSDK {
	public static void initialize(Context context) {
	}
}
