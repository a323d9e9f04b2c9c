// Stand-in for the WSI (The Weather Company) map SDK, a proprietary map renderer that no registry
// serves: only the names of the map styles, raster layers and overlays it draws.
package com.wsi.mapsdk.map;

public enum WSIMapType { STANDARD, DARK, SATELLITE, HYBRID }
