package com.telsator.apis.analytics.parameters;

import com.telsator.apis.analytics.EventParameters;

/**
 * Used to create an {@link EventParameters} with the parameters for the
 * event of the same name.
 *
 */
public class AppLaunchParameters implements EventParameters {

	/**
	 * Both flags are mutable. The manager hands the same instance to every module, so a setter
	 * called by one module changes what later modules see.
	 */
	private boolean firstLaunch;
	private boolean upgrade;
	
	public AppLaunchParameters(boolean firstLaunch, boolean aUpgrade){
		this.firstLaunch = firstLaunch;
		this.upgrade = aUpgrade;
	}

	/**
	 * @return True if this is the first launch of the app
	 */
	public boolean isFirstLaunch() {
		return this.firstLaunch;
	}

	/**
	 * @return True if the launch corresponds to an upgrade of the app
	 */
	public boolean isUpgrade() {
		return this.upgrade;
	}

	public void setFirstLaunch(boolean firstLaunch) {
		this.firstLaunch = firstLaunch;
	}

	public void setUpgrade(boolean upgrade) {
		this.upgrade = upgrade;
	}
	
	@Override
	public String toString(){
		return "AppLaunchParameters firstLaunch: " + this.firstLaunch
				+ " - isUpgrade: " + this.upgrade;
	}
}
