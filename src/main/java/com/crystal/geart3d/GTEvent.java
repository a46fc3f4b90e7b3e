package com.crystal.geart3d;

import java.util.Vector;

/**
 * An input event as the engine reads it: type, code and the points, current and previous.
 * Type and code go to the engine as their ordinals.
 */
public class GTEvent {
	public enum EVENT_TYPE {
		EVENT_TYPE_TOUCH
	}

	public enum EVENT_CODE {
		EVENT_CODE_TOUCH_DOWN, EVENT_CODE_TOUCH_UP, EVENT_CODE_TOUCH_MOVE, EVENT_CODE_TOUCH_CANCEL
	}

	public static class Pointf {
		public float x;
		public float y;
	}

	private EVENT_TYPE mType;
	private EVENT_CODE mCode;
	private int mPointCount;
	private Vector<Pointf> mPoints;
	private Vector<Pointf> mPointsPrevious;

	public void setType(EVENT_TYPE type) {
		mType = type;
	}

	public void setCode(EVENT_CODE code) {
		mCode = code;
	}

	public void setPoints(int count, Vector<Pointf> points, Vector<Pointf> pointsPrevious) {
		mPointCount = count;
		mPoints = points;
		mPointsPrevious = pointsPrevious;
	}

	public int getType() {
		return mType.ordinal();
	}

	public int getCode() {
		return mCode.ordinal();
	}

	public int getPointCount() {
		return mPointCount;
	}

	public Vector<Pointf> getPoints() {
		return mPoints;
	}

	public Vector<Pointf> getPointsPrevious() {
		return mPointsPrevious;
	}
}
