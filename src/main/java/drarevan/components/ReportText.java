package drarevan.components;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

/**
 * Opaque label for one cell of a report or info table, so its background color shows; a small
 * empty border keeps neighbouring cells apart.
 */
public class ReportText extends JLabel {

    private static final long serialVersionUID = -2840528146627031937L;

    /**
     * Creates an empty report text
     */
    public ReportText() {
        super();
        this.init();
    }

    /**
     * Creates a report text
     * 
     * @param text
     *            Text to show
     */
    public ReportText(String text) {
        super(text);
        this.init();
    }

    private void init() {
        setOpaque(true);
        setBorder(BorderFactory.createEmptyBorder(1, 4, 1, 4));
    }
}
