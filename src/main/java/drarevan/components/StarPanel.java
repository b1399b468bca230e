package drarevan.components;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.LayoutManager;
import java.util.Random;

import javax.swing.JPanel;

/**
 * Panel with a black background and a star field. The stars come from a fixed seed, so every
 * repaint of the same size draws them at the same places.
 */
public class StarPanel extends JPanel {

    private static final long serialVersionUID = 7361496018543375126L;

    private static final long seed = 4711L;

    /**
     * One star per this many square pixels
     */
    private static final int areaPerStar = 3000;

    /**
     * Creates a star panel with the default layout
     */
    public StarPanel() {
        super();
        setBackground(Color.black);
    }

    /**
     * Creates a star panel
     * 
     * @param layout
     *            Layout manager
     */
    public StarPanel(LayoutManager layout) {
        super(layout);
        setBackground(Color.black);
    }

    @Override
    protected void paintComponent(Graphics g) {
        // Fills the panel with its background color.
        super.paintComponent(g);
        int width = getWidth();
        int height = getHeight();
        if (width <= 0 || height <= 0) {
            return;
        }
        Random random = new Random(seed);
        int stars = (int) ((long) width * height / areaPerStar);
        for (int i = 0; i < stars; i++) {
            int x = random.nextInt(width);
            int y = random.nextInt(height);
            // Sizes 1 or 2, and grey levels from 128 to 255
            int size = 1 + random.nextInt(2);
            int level = 128 + random.nextInt(128);
            g.setColor(new Color(level, level, level));
            g.fillRect(x, y, size, size);
        }
    }
}
