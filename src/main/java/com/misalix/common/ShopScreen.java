/*
 * Holds the screen that was current when the shop was pushed, so subclasses can draw it or return
 * to it through getOldScreen.
 */
package com.misalix.common;

/**
 * A screen shown over another one: pushShop keeps the screen below alive, and the shop draws it
 * beneath itself.
 */
public class ShopScreen extends BaseScreen {
	BaseScreen oldScreen;

	public ShopScreen(BaseGame game) {
		super(game);
	}

	/**
	 * Like setScreen, but the current screen is kept (not disposed) and becomes getOldScreen().
	 * Setting that screen again later shows it without another onEnter.
	 */
	public static void pushShop(ShopScreen shop) {
		BaseGame game = Utils.getBaseGame();
		// Read before setScreen. current does not change until switchScreen runs on the next
		// frame, so this is the screen under the shop.
		shop.oldScreen = game.getBaseScreen();
		game.setScreen(shop);
		game.kept = shop.oldScreen;
	}

	public BaseScreen getOldScreen() {
		return oldScreen;
	}
}
