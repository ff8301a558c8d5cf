/*
 * Adds to the libGDX Screen lifecycle a set of input callbacks (touch, key, back press, fling,
 * tap), each returning a boolean so an implementing screen can report whether it handled the
 * event.
 */
package com.renreto.snake.screens;

import com.badlogic.gdx.Screen;

/**
 * Interface which defines common methods for screens
 */
public interface ScreenHandler extends Screen {

	public boolean touchUp(float x, float y);

	public boolean touchDown(float x, float y);

	public boolean touchDragged(float x, float y);

	public boolean keyDown(int keycode);

	public boolean keyUp(int keycode);

	public boolean onBackPress();

	public boolean fling(float velocityX, float velocityY);

	public boolean tap(float x, float y, int count);
}
