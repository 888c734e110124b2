/* Stand-in for the map SDK's suggested city of a search; Android's Geocoder suggests none, so no instance is made. */
package com.amap.api.services.core;

public class SuggestionCity {
}
