/*
 * The same registry as Observable but without a value. notifyObservers calls onNotified on every
 * registered observer in insertion order. A null argument raises IllegalArgumentException, and an
 * observer already present by equals is not added twice.
 */
package de.fenvemex.android.utils;

import java.util.LinkedList;
import java.util.List;

public class SimpleObservable {
	private List<SimpleObserver> observers = new LinkedList<SimpleObserver>();

	public void notifyObservers() {
		for (SimpleObserver currentObserver : observers) {
			currentObserver.onNotified();
		}
	}

	public void addObserver(SimpleObserver observer) {
		if (observer == null) {
			throw new IllegalArgumentException("Tried to add a null observer");
		}
		if (!observers.contains(observer)) {
			observers.add(observer);
		}
	}

	public void removeObserver(SimpleObserver observer) {
		if (observer == null) {
			throw new IllegalArgumentException("Tried to remove a null observer");
		}
		observers.remove(observer);
	}
}
