// Stand-in for the WSI map SDK (a map renderer no registry serves): the raster layers it can draw.
package com.wsi.mapsdk.map;

public enum WSIMapRasterLayer { Radar, RadarSatellite, Temperature, Clouds }
