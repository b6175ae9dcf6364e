package de.fenvemex.android.utils;

import java.util.LinkedList;
import java.util.List;

public class SimpleObservable {
	private List<de.fenvemex.android.utils.SimpleObserver> observers = new LinkedList<de.fenvemex.android.utils.SimpleObserver>();

	public void onNotified() {
		for (de.fenvemex.android.utils.SimpleObserver currentObserver : observers) {
			currentObserver.onNotified();
		}
	}

	public void addObserver(de.fenvemex.android.utils.SimpleObserver observer) {
		if (observer == null) {
			throw new IllegalArgumentException("Tried to add a null observer");
		}
		if (!observers.contains(observer)) {
			observers.add(observer);
		}
	}

	public void removeObserver(de.fenvemex.android.utils.SimpleObserver observer) {
		if (observer == null) {
			throw new IllegalArgumentException("Tried to remove a null observer");
		}
		observers.remove(observer);
	}
}
