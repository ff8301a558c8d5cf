/*
 * Draws a two-state button from an up and a down sprite and tracks a press from touch events.
 * touchDown inside the up sprite's bounds marks it pressed and reports a keycode to the listener,
 * while dragging off or lifting releases it without any listener call. Both sprites share one
 * position, and hit testing uses only the up sprite's rectangle.
 */
package com.renreto.snake.util;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.renreto.snake.model.Phone;

public class SpriteButton {

	private Sprite up;
	private Sprite down;
	private boolean isPressed;
	private int keycode;
	private Phone.KeyInputListener listener;

	public SpriteButton(Sprite up, Sprite down) {
		this.up = up;
		this.down = down;
		isPressed = false;

	}

	public void setKeycode(int keycode) {
		this.keycode = keycode;
	}

	public void setListener(Phone.KeyInputListener listener) {
		this.listener = listener;
	}

	public void draw(Batch batch) {
		if (isPressed)
			down.draw(batch);
		else
			up.draw(batch);
	}

	public void setPosition(float x, float y) {
		down.setPosition(x, y);
		up.setPosition(x, y);
	}

	public boolean isTouched(float x, float y) {
		return up.getBoundingRectangle().contains(x, y);
	}

	public boolean touchUp(float x, float y) {
		// Releases when the lift lands on the button or while a press is active, so a finger
		// lifted elsewhere still clears the pressed state; a lift over an unpressed button also
		// returns true.
		if (isTouched(x, y) || isPressed) {
			isPressed = false;
			return true;
		}
		return false;

	}

	public boolean touchDown(float x, float y) {
		// The !isPressed check keeps a second touch from firing the listener again while the
		// button is already held.
		if (!isPressed && isTouched(x, y)) {
			isPressed = true;
			if (listener != null) {
				// The center key is split: left half acts as DOWN, right half as UP
				if (keycode == Keys.DPAD_CENTER)
					if (x < up.getX() + up.getWidth() / 2)
						listener.keyPressed(Keys.DOWN);
					else
						listener.keyPressed(Keys.UP);
				else
					listener.keyPressed(keycode);
			}
			return true;
		}

		return false;
	}

	public boolean touchDragged(float x, float y) {
		// Dragging off cancels the press; dragging back on does not press again until a new
		// touchDown.
		if (isPressed && !isTouched(x, y)) {
			isPressed = false;
			return true;
		}
		return false;

	}
}
