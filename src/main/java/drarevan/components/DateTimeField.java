package drarevan.components;

import java.awt.FlowLayout;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;

/**
 * Represents a field with time component
 *
 */
public class DateTimeField extends JComponent {
    private static final long serialVersionUID = -2097477418497166918L;
    /**
     * 172800000 ms = 48 hours, i.e. two days.
     */
    private static final long max  = 172800000L;
    private SpinnerDateModel model;

    /**
     * Field ranges from the epoch up to two days from now
     */
    public DateTimeField() {
        super.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 5));
        long now = System.currentTimeMillis();
        // Both bounds are fixed when the field is created, so the upper bound stays two days after
        // creation, not two days after now.
        model = new SpinnerDateModel(new Date(now), new Date(0), new Date(now + max), Calendar.HOUR_OF_DAY);
        JSpinner spinner = new JSpinner(model);
        // The editor uses DateParser's pattern, so the displayed text matches what
        // DateParser.parse reads.
        spinner.setEditor(new JSpinner.DateEditor(spinner, DateParser.dateFormat));
        add(spinner);
    }
    
    /**
     * Retrieve the current date from the embedded model
     * 
     * @return Selected date
     */
    public Date getDate() {
        return (Date)model.getValue();
    }

}
