package drarevan.components;

import java.awt.Color;

/**
 * Some common colors that are used repeatedly
 */
public interface Colors {

    /**
     * Lower gradient color for red
     */
    Color LOWERRED = new Color(255,68,17,127);

    /**
     * Upper gradient color for red
     */
    Color UPPERRED = new Color(255,116,51,239);

    /**
     * Lower gradient color for blue
     */
    Color LOWERBLUE = new Color(17,36,255,127);

    /**
     * Upper gradient color for blue
     */
    Color UPPERBLUE = new Color(68,164,255,239);

    /**
     * Color for iron
     */
    Color IRON = new Color(217, 110, 93);
    
    /**
     * Color for metal
     */
    Color METAL = new Color(219, 242, 246);
    
    /**
     * Color for kryptonite
     */
    Color KRYPTONITE = new Color(113, 205, 58);
    
    /**
     * Color for spice
     */
    Color SPICE = new Color(183, 170, 25);
    
    /**
     * Neutral gray color
     */
    Color NEUTRALGRAY = new Color(28,28,28,112);
    
}
