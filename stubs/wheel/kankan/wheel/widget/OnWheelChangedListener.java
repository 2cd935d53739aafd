/*
 * Stand-in for the wheel-picker library kankan.wheel (no registry serves the two-text form this
 * app calls): only the members the app uses, written from its callers.
 */
package kankan.wheel.widget;

/**
 * 滚轮当前项改变时回调
 */
public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
