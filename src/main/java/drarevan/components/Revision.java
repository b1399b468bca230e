package drarevan.components;

/**
 * Program version made of major, minor and micro number, shown as "2.0.3"
 */
public class Revision {
    private int major;
    private int minor;
    private int micro;

    /**
     * Creates a revision
     * 
     * @param major Major number
     * @param minor Minor number
     * @param micro Micro number
     */
    public Revision(int major, int minor, int micro) {
        this.major = major;
        this.minor = minor;
        this.micro = micro;
    }

    /**
     * Returns the major number
     * 
     * @return Major number
     */
    public int getMajor() {
        return major;
    }

    /**
     * Returns the numbers joined by dots, for example "2.0.3".
     */
    @Override
    public String toString() {
        return major + "." + minor + "." + micro;
    }
}
