package kankan.wheel.widget;

/**
 * Stand-in for the kankan wheel library's click listener (outside code not to be had here):
 * hears the index of a tapped item of a WheelView.
 */
public interface OnWheelClickedListener {
	void onItemClicked(WheelView wheel, int itemIndex);
}
