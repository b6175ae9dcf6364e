package de.fenvemex.daynightwallpaper;

/**
 * Every renderable object, that offers start and stop methods. Example is the tilt
 * source (sensor input)
 */
public interface Renderable {

	/**
	 * Runs this renderable
	 */
	void start();

	/**
	 * Stops this renderable
	 */
	void stop();

}
