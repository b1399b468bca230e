/*
 * Two-valued enum telling a moon apart from a planet.
 */
package drarevan.json;

public enum PlanetType {

	MOON, PLANET

}
