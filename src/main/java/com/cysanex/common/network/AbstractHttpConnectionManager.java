package com.cysanex.common.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cysanex.common.data.ErrorEnum;
import com.cysanex.common.data.S11Exception;

/**
 * Base for both managers; provides the connectivity check they run before building any request.
 */
public abstract class AbstractHttpConnectionManager implements IHttpConnectionManager {

	/**
	 ** Method which checks, if an internet connection is available
	 * @throws S11Exception 
	**/
	public void checkInternetConnection(Context context) throws S11Exception{
		// get connectivity manager
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// try to get active network information
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// do we have any network Info at all?
		if (networkInfo == null) {
			// No active network at all; the request is never attempted.
			throw new S11Exception(ErrorEnum.NO_CONNECTION, "", null);
		}
		// is the active device connected to a server ?
		if (!networkInfo.isConnected()) {
			// A network that exists but is not connected yet counts the same as none.
			throw new S11Exception(ErrorEnum.NO_CONNECTION, "", null);
		}
	}
}
