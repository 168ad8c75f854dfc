package com.selsadex.controller.network.communication;

import com.selsadex.model.DeviceUtilities;

/**
 * What a ServerCommunicator request gave: the reply body (null when there was none) and the
 * network state at the time of the request.
 */
public class HttpReturn {

	public String mResponse;
	public DeviceUtilities.NETWORK_STATE mNetState;
}
