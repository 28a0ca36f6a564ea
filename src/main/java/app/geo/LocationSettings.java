package app.geo;

/**
 * Settings handed to a location client when it is created. The clients request updates every 10 s
 * and 1 m with high accuracy.
 */
public class LocationSettings {
}
