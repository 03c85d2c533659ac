package com.app.konabra.Models;

/**
 * One place suggestion: what the rider reads and the id that fetches its details.
 */
public class PlaceAutoComplete {
    private final String placeID;
    private final String placeDesc;

    public PlaceAutoComplete(String placeID, String placeDesc) {
        this.placeID = placeID;
        this.placeDesc = placeDesc;
    }

    public String getPlaceID() {
        return placeID;
    }

    public String getPlaceDesc() {
        return placeDesc;
    }

    @Override
    public String toString() {
        return placeDesc;
    }
}
