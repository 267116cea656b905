// Stand-in for the Google Maps SDK's TileProvider (the real SDK draws through Google Play
// services, absent here): the source of a tile overlay's images; the stand-in never asks it.
package com.google.android.gms.maps.model;

public interface TileProvider {
    Tile NO_TILE = new Tile(-1, -1, null);

    Tile getTile(int x, int y, int zoom);
}
