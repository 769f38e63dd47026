package kankan.wheel.widget;

/**
 * Stand-in for the kankan wheel library's scroll listener (outside code not to be had here):
 * hears when a drag on a WheelView starts and when it has settled.
 */
public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
