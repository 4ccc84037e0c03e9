// Stand-in for com.google.android.gms.maps.model.TileProvider (Google Maps Android API, replaced
// here by a plain map stand-in): supplies the tile images of a TileOverlay. A null tile means
// "not available yet"; NO_TILE means there is none.
package com.google.android.gms.maps.model;

public interface TileProvider {
    Tile NO_TILE = new Tile(-1, -1, null);

    Tile getTile(int x, int y, int zoom);
}
