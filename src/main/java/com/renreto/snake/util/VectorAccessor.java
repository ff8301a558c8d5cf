/*
 * Lets the Universal Tween Engine animate one axis of a libGDX Vector2 at a time, reading and
 * writing the single component chosen by POS_X or POS_Y.
 */
package com.renreto.snake.util;

import aurelienribon.tweenengine.TweenAccessor;

import com.badlogic.gdx.math.Vector2;

public class VectorAccessor implements TweenAccessor<Vector2> {

	public static final int POS_X =1;
	public static final int POS_Y=2;
	
	
	
	@Override
	public int getValues(Vector2 target, int tweenType, float[] returnValues) {
		int returnCount = 1;
		switch (tweenType) {
		case POS_X:
			returnValues[0] = target.x;
			break;
		case POS_Y:
			returnValues[0] = target.y;
			break;
		// An unknown type fails the assertion when assertions are enabled and otherwise reports -1
		// components.
		default:
			assert false;
			returnCount = -1;
		}
		return returnCount;
	}

	@Override
	public void setValues(Vector2 target, int tweenType, float[] newValues) {
		switch (tweenType) {
		case POS_X:
			target.x=newValues[0];
			break;
		case POS_Y:
			target.y=newValues[0];
			break;

		default:
			assert false;
		}

	}

}
