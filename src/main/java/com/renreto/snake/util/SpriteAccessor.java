package com.renreto.snake.util;

import aurelienribon.tweenengine.TweenAccessor;

import com.badlogic.gdx.graphics.g2d.Sprite;

/**
 * Lets the tween engine animate the opacity of a Sprite.
 */
public class SpriteAccessor implements TweenAccessor<Sprite> {

	/**
	 * Every tween on a Sprite must use this type, because any other type reaches the asserts.
	 */
	public static final int ALPHA = 5;



	@Override
	public int getValues(Sprite target, int tweenType, float[] returnValues) {
		// The only type is single-valued; an unknown type returns -1.
		int returnCount = 1;
		switch (tweenType) {
		case ALPHA:
			returnValues[0] = target.getColor().a;
			break;
		default:
			// With assertions off, an unknown type falls through to return -1.
			assert false;
			returnCount = -1;
		}
		return returnCount;
	}

	@Override
	public void setValues(Sprite target, int tweenType, float[] newValues) {
		switch (tweenType) {
		case ALPHA:
			target.setAlpha(newValues[0]);
			break;

		default:
			// With assertions off, an unknown type is silently ignored.
			assert false;
		}

	}

}
