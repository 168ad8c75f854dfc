/*
 * Declares one no-argument callback method for implementers to run when notified.
 */
package com.selsadex;

public interface InterfaceRefreshView {

	public void callback();
}
