/*
 * Stand-in for the wheel-picker library kankan.wheel (no registry serves the two-text form this
 * app calls): only the members the app uses, written from its callers.
 */
package kankan.wheel.widget;

/**
 * 拖动滚轮开始和结束时回调
 */
public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
