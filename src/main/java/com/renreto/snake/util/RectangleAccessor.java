/*
 * Lets the Universal Tween Engine animate a libGDX Rectangle's position, by its corner, by its
 * center, or along one axis alone. The engine reads current values with getValues, taking the
 * returned count as the number of components, then writes interpolated values back through
 * setValues with the same tween type constant.
 */
package com.renreto.snake.util;

import aurelienribon.tweenengine.TweenAccessor;

import com.badlogic.gdx.math.Rectangle;

public class RectangleAccessor implements TweenAccessor<Rectangle> {

	public static final int POS_XY = 1;
	public static final int CPOS_XY = 2;
	public static final int POS_X = 3;
	public static final int POS_Y = 4;
	
	
	
	@Override
	public int getValues(Rectangle target, int tweenType, float[] returnValues) {
		int returnCount = 2;
		switch (tweenType) {
		case POS_XY:
			returnValues[0] = target.getX();
			returnValues[1] = target.getY();
			break;
		case CPOS_XY:
			// Center example: x=10 and width=20 give 20; setValues subtracts the half width again,
			// so the size never changes.
			returnValues[0] = target.getX() + target.getWidth() / 2;
			returnValues[1] = target.getY() + target.getHeight() / 2;
			break;
		case POS_X:
			returnValues[0] = target.getX();
			returnCount=1;
			break;
		case POS_Y:
			returnValues[0] = target.getY();
			returnCount=1;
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
	public void setValues(Rectangle target, int tweenType, float[] newValues) {
		switch (tweenType) {
		case POS_XY:
			target.setPosition(newValues[0], newValues[1]);
			break;
		case CPOS_XY:
			target.setPosition(newValues[0] - target.getWidth() / 2, newValues[1]
					- target.getHeight() / 2);
			break;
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
