/*
 * Kinds of figure a plot can show: units, plunder or debris.
 */
package drarevan.components;

public enum Plot
{
   Units, Plunder, Debris
}
