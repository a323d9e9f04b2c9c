// Stand-in for the WSI map SDK (a map renderer no registry serves): the overlays it can draw.
package com.wsi.mapsdk.map;

public enum WSIMapGeoOverlay { StormTracks, Lightning, WeatherAlerts }
