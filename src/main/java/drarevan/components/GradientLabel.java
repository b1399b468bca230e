/*
 * Paints a label background as a vertical gradient made from the label's background color. It is
 * darker at the top and bottom edges and lightest one third of the way down, with a darker
 * outline. JLabel then paints the text and icon on top. Each constructor calls init, which turns
 * off the label's own opaque fill so that only this gradient shows, and adds horizontal padding.
 */
package drarevan.components;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;

/**
 * Label with a gradient background
 */
public class GradientLabel extends JLabel {

    private static final long serialVersionUID = 6429143077875410033L;

    /**
     * Creates default gradient label
     */
    public GradientLabel() {
        super();
        this.init();
    }

    /**
     * Creates gradient label with icon
     * 
     * @param image
     *            Icon to show
     */
    public GradientLabel(Icon image) {
        super(image);
        this.init();
    }

    /**
     * Creates default gradient label with text
     * 
     * @param text
     *            Text to show
     */
    public GradientLabel(String text) {
        super(text);
        this.init();
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // Width and height are reduced by one because drawRect covers width+1 by height+1 pixels.
        // This keeps the outline inside the component.
        final Rectangle bounds = new Rectangle(0, 0, this.getWidth() - 1, this.getHeight() - 1);
        final Color baseColor = this.getBackground();
        final Color darkColor = this.darker(baseColor);
        final Color lightColor = this.lighter(baseColor);
        // For a 31 pixel tall label, bounds.height is 30 and middleHeight is 10. The first band
        // fills rows 0..9 and the second fills rows 10..29.
        final int middleHeight = bounds.y + (bounds.height / 3);
        g2.setPaint(new GradientPaint(bounds.x, bounds.y, darkColor, bounds.x, middleHeight, lightColor, false));
        g2.fillRect(bounds.x, bounds.y, bounds.width, middleHeight);
        g2.setPaint(new GradientPaint(bounds.x, middleHeight, lightColor, bounds.x, bounds.y + bounds.height,
                darkColor, false));
        g2.fillRect(bounds.x, middleHeight, bounds.width, bounds.height - middleHeight);
        g2.setPaint(darkColor);
        g2.drawRect(bounds.x, bounds.y, bounds.width, bounds.height);
        // The superclass call comes last so that text and icon are drawn over the gradient and
        // outline.
        super.paintComponent(g);
    }

    /**
     * Makes color a little darker
     * 
     * @param original
     *            Original color
     * @return Darker color representation
     */
    public Color darker(Color original) {
        // Each channel is scaled by 0.8 and truncated, keeping alpha, so a red of 100 becomes 80.
        final double fraction = 0.8;
        return new Color(
                (int) (original.getRed() * fraction), (int) (original.getGreen() * fraction),
                (int) (original.getBlue() * fraction), original.getAlpha());
    }

    /**
     * Makes color a little lighter
     * 
     * @param original
     *            Original color
     * @return Lighter color representation
     */
    public Color lighter(Color original) {
        // Each channel is scaled by 1.9 and capped at 255: 100 becomes 190, and 200 becomes 255. A
        // zero channel stays zero, so pure black does not lighten.
        final double fraction = 1.9;
        return new Color(Math.min((int) (original.getRed() * fraction), 255), Math.min(
                (int) (original.getGreen() * fraction), 255), Math.min((int) (original.getBlue() * fraction), 255),
                original.getAlpha());
    }

    private void init() {
        // Without a non-opaque setting, the label's UI would fill its background itself, on top of
        // the gradient painted here.
        this.setOpaque(false);
        this.setBorder(BorderFactory.createEmptyBorder(0, 8, 0, 8));
    }
}
