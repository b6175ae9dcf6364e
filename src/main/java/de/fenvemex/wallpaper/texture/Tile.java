/*
 * Describes one location with day, night, sunrise and sunset texture pairs, and builds ring as one
 * cycle of them: sunrise pairs, day, sunset pairs, night.
 */
package de.fenvemex.wallpaper.texture;

public class Tile {
    public final String name;
    public final Point2D origin;
    public final String cityName;
    public final String locationDescription;
    public final TexturePair day;
    public final TexturePair night;
    public final TexturePair[] sunsetPairs;
    public final TexturePair[] sunrisePairs;
    public final TexturePair[] ring;

    public Tile(String name,
                Point2D origin,
                String cityName,
                String locationDescription,
                TexturePair day,
                TexturePair night,
                TexturePair[] sunsetPairs,
                TexturePair[] sunrisePairs) {
        this.name = name;
        this.origin = origin;
        this.cityName = cityName;
        this.locationDescription = locationDescription;
        this.day = day;
        this.night = night;
        this.sunsetPairs = sunsetPairs;
        this.sunrisePairs = sunrisePairs;

        //build ring
        ring = new TexturePair[sunsetPairs.length + 2 + sunrisePairs.length];
        // The two extra slots hold day and night; with 2 sunrise and 3 sunset pairs the ring has 7
        // entries, with day at index 2 and night at index 6.
        int i = 0;
        for (TexturePair t : this.sunrisePairs) {
            ring[i] = t;
            i++;
        }
        ring[i] = this.day;
        i++;
        for (TexturePair t : this.sunsetPairs) {
            ring[i] = t;
            i++;
        }
        ring[i] = this.night;
        i++;
    }
}
