package com.renreto.snake;

/**
 * The phone platform's ad network, analytics, store rating and share, which each platform's
 * launcher hands in to SnakeGame.
 */
public interface PlatformServices {

	/**
	 * Called when a game ends and when back on the menu asks to exit.
	 */
	public void showInterestitial();

	public boolean isBannerVisible();

	/**
	 * The important flag is passed on unchanged from the caller.
	 */
	public void logEvent(String event, boolean important);

	public void rateNow();

	public void shareWith();
}
