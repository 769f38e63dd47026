package kankan.wheel.widget.adapters;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the kankan wheel library's adapter base (outside code not to be had here):
 * gives a WheelView its item views and tells it when the data changed.
 */
public abstract class AbstractWheelAdapter {

	private final DataSetObservable _observers = new DataSetObservable();

	public abstract int getItemsCount();

	public abstract View getItem(int index, View convertView, ViewGroup parent);

	public void registerDataSetObserver(DataSetObserver observer) {
		_observers.registerObserver(observer);
	}

	public void unregisterDataSetObserver(DataSetObserver observer) {
		_observers.unregisterObserver(observer);
	}

	/**
	 * Makes every wheel showing this adapter rebuild its item views.
	 */
	protected void notifyDataChangedEvent() {
		_observers.notifyChanged();
	}
}
