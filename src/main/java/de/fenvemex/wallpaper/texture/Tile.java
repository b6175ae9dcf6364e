package de.fenvemex.wallpaper.texture;

/**
 * An immutable tile description. The ring holds every texture pair of the tile in a circular
 * order.
 */
public class Tile {
    public final String name;
    public final Point2D origin;
    public final String texturePath;
    public final String textureName;
    public final TexturePair start;
    public final TexturePair end;
    public final TexturePair[] leftSide;
    public final TexturePair[] rightSide;
    public final TexturePair[] ring;

    public Tile(String name,
                Point2D origin,
                String texturePath,
                String textureName,
                TexturePair start,
                TexturePair end,
                TexturePair[] leftSide,
                TexturePair[] rightSide) {
        this.name = name;
        this.origin = origin;
        this.texturePath = texturePath;
        this.textureName = textureName;
        this.start = start;
        this.end = end;
        this.leftSide = leftSide;
        this.rightSide = rightSide;

        //build ring
        ring = new TexturePair[leftSide.length + 2 + rightSide.length];
        int i = 0;
        for (TexturePair t : this.rightSide) {
            ring[i] = t;
            i++;
        }
        ring[i] = this.start;
        i++;
        for (TexturePair t : this.leftSide) {
            ring[i] = t;
            i++;
        }
        ring[i] = this.end;
        i++;
    }
}
