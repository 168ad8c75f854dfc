/*
 * Receives a search result through one of the two onPostSuccess overloads, the duplicate-entry
 * signal or onServerError.
 */
package com.selsadex.controller.network.communication;

import com.selsadex.model.DeviceUtilities;
import com.selsadex.model.searchitem.SearchItem;

import java.util.ArrayList;

/**
 * Outcome of a search request; handleNetworkState is always called last.
 */
public interface RequestCallback {

	void onPostSuccess(ArrayList<SearchItem> searchItems);

	void onPostSuccess(SearchItem searchItem);

	void onPostSuccessWithDuplicateEntry();

	void onServerError(ServerException exception);

	/**
	 * Receives NO_NETWORK or NETWORK_AVAILABLE, the two states DeviceUtilities defines.
	 */
	void handleNetworkState(DeviceUtilities.NETWORK_STATE networkState);
}
