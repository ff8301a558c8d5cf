/*
 * Stand-in for the phone platform's ad network (interstitial and banner), analytics, store rating
 * and share, none of which exist on the desktop: each call is only written to the application log.
 */
package com.renreto.snake.desktop;

import com.badlogic.gdx.Gdx;
import com.renreto.snake.PlatformServices;

public class DesktopPlatformServices implements PlatformServices {

	@Override
	public void showInterestitial() {
		Gdx.app.log("Platform", "interstitial ad (none on the desktop)");
	}

	/**
	 * Asked on every frame, so it logs at debug level only.
	 */
	@Override
	public boolean isBannerVisible() {
		Gdx.app.debug("Platform", "banner visible: false");
		return false;
	}

	@Override
	public void logEvent(String event, boolean important) {
		Gdx.app.log("Platform", "event " + event + (important ? " (important)" : ""));
	}

	@Override
	public void rateNow() {
		Gdx.app.log("Platform", "rate in the store (none on the desktop)");
	}

	@Override
	public void shareWith() {
		Gdx.app.log("Platform", "share (none on the desktop)");
	}
}
