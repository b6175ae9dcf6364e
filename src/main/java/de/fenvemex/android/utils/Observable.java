/*
 * Holds a list of typed observers and passes each new value to every one of them on
 * notifyObservers, in the order they were added. Null observers are rejected, and an observer
 * already present by equals is not added twice.
 */
package de.fenvemex.android.utils;

import java.util.LinkedList;
import java.util.List;

public class Observable<ObservedType> {
	private List<Observer<ObservedType>> observers = new LinkedList<Observer<ObservedType>>();

	public void addObserver(Observer<ObservedType> observer) {
		if (observer == null) {
			throw new IllegalArgumentException("Tried to add a null observer");
		}
		if (!observers.contains(observer)) {
			observers.add(observer);
		}
	}

	public void notifyObservers(ObservedType newValue) {
		for (Observer<ObservedType> currentObserver : observers) {
			currentObserver.onValueChanged(newValue);
		}
	}

	public void removeObserver(Observer<ObservedType> observer) {
		if (observer == null) {
			throw new IllegalArgumentException("Tried to remove a null observer");
		}
		observers.remove(observer);
	}
}
