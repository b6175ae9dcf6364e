package de.fenvemex.android.utils;

import java.util.LinkedList;
import java.util.List;

public class Observable<ObservedType> {
	private List<de.fenvemex.android.utils.Observer<ObservedType>> observers = new LinkedList<de.fenvemex.android.utils.Observer<ObservedType>>();

	public void addObserver(de.fenvemex.android.utils.Observer<ObservedType> observer) {
		if (observer == null) {
			throw new IllegalArgumentException("Tried to add a null observer");
		}
		if (!observers.contains(observer)) {
			observers.add(observer);
		}
	}

	public void notifyObservers(ObservedType newValue) {
		for (de.fenvemex.android.utils.Observer<ObservedType> currentObserver : observers) {
			currentObserver.onValueChanged(newValue);
		}
	}

	public void removeObserver(de.fenvemex.android.utils.Observer<ObservedType> observer) {
		if (observer == null) {
			throw new IllegalArgumentException("Tried to remove a null observer");
		}
		observers.remove(observer);
	}
}
