package kankan.wheel.widget;

/**
 * Stand-in for the kankan wheel library's change listener (outside code not to be had here):
 * hears the old and new current index of a WheelView.
 */
public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
