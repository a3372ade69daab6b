/*
 * Contract for view setup, component (un)registration and media-service connection.
 */
package com.alsaza.leaveurphone.base;

public interface MediaControl {
	
	public void initViews();

	public void registerComponent();
	
	public void unregisterComponent();

	public void connectMediaService();
	
}
