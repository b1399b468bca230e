package drarevan.components;

import drarevan.DataManager;

/**
 * Represents the cost of one unit. This is either just the
 * four resources or multiplied by the count of a single unit
 *
 */
public class Cost implements Comparable<Cost> {
    /**
     * Fields are mutable. add, subtract, multiply and assign change this object in place, so
     * changing a Cost returned by Defense.getCost() changes that unit's cost everywhere.
     */
    private long iron;
    private long metal;
    private long kryptonite;
    private long spice;
    
    /**
     * Create new cost from the four resources
     * 
     * @param iron Iron count
     * @param metal Metal count
     * @param kryptonite Kryptonite count
     * @param spice Spice count
     */
    public Cost(long iron, long metal, long kryptonite, long spice) {
        this.iron = iron;
        this.metal = metal;
        this.kryptonite = kryptonite;
        this.spice = spice;
    }
    /**
     * Create new cost from the cost of a single unit multiplied by a count
     * 
     * @param unitCost Cost of a single unit
     * @param count Unit count
     */
    public Cost(Cost unitCost, long count) {
        // Products are not range checked. A long that wraps turns negative, which isOverflow
        // reports.
        this.iron = unitCost.iron * count;
        this.metal = unitCost.metal * count;
        this.kryptonite = unitCost.kryptonite * count;
        this.spice = unitCost.spice * count;
    }
    /**
     * @return Iron count
     */
    public long getIron() {
        return this.iron;
    }
    /**
     * @return Metal count
     */
    public long getMetal() {
        return this.metal;
    }
    /**
     * @return Kryptonite count
     */
    public long getKryptonite() {
        return this.kryptonite;
    }
    /**
     * @return Spice count
     */
    public long getSpice() {
        return this.spice;
    }
    /**
     * @return Test if overflow here
     */
    public boolean isOverflow() {
        // Any negative component counts as overflow, including one produced by subtract or passed
        // to the constructor.
        return this.iron < 0 || this.metal < 0 || this.kryptonite < 0 || this.spice < 0;
    }
    /**
     * @return Test for zero costs
     */
    public boolean isEmpty() {
        return this.iron == 0 && this.metal == 0 && this.kryptonite == 0 && this.spice == 0;
    }
    /**
     * Determine the count of a resource type
     * 
     * @param type Type of the resource
     * @return Amount of this resource or zero if unknown or invalid
     */
    public long getResource(Resource type) {
        // A null type leaves the result at zero.
        long result = 0;
        if (type != null) {
            switch (type) {
            case iron:
                result = this.getIron();
                break;
            case metal:
                result = this.getMetal();
                break;
            case kryptonite:
                result = this.getKryptonite();
                break;
            case spice:
                result = this.getSpice();
                break;
            }
        }
        return result;
    }
    /**
     * Set a certain ressource to a given amount
     * 
     * @param type Resource type
     * @param amount Amount of resource to set
     */
    public void setResource(Resource type, long amount) {
        // A null type changes nothing.
        if (type != null) {
            switch (type) {
            case iron:
                this.iron = amount;
                break;
            case metal:
                this.metal = amount;
                break;
            case kryptonite:
                this.kryptonite = amount;
                break;
            case spice:
                this.spice = amount;
                break;
            }
        }
    }
    /**
     * Add resources of another cost object to this. This object is also returned as result.
     * 
     * @param other Other cost object
     * @return Myself
     */
    public Cost add(Cost other) {
        this.iron += other.iron;
        this.metal += other.metal;
        this.kryptonite += other.kryptonite;
        this.spice += other.spice;
        return this;
    }
    /**
     * Recreate cost of another cost object
     * 
     * @param other Other cost object
     * @return Myself
     */
    public Cost assign(Cost other) {
        this.iron = other.iron;
        this.metal = other.metal;
        this.kryptonite = other.kryptonite;
        this.spice = other.spice;
        return this;
    }
    /**
     * Multiply this cost object
     * 
     * @param multiplier Multiplier to use
     * @return Myself
     */
    public Cost multiply(long multiplier) {
        this.iron *= multiplier;
        this.metal *= multiplier;
        this.kryptonite *= multiplier;
        this.spice *= multiplier;
        return this;
    }
    /**
     * Subtract resources of another cost object from this. This object is also returned as result.
     * 
     * @param other Other cost object
     * @return Myself
     */
    public Cost subtract(Cost other) {
        this.iron -= other.iron;
        this.metal -= other.metal;
        this.kryptonite -= other.kryptonite;
        this.spice -= other.spice;
        return this;
    }
    /**
     * Calculate points for the scoring
     */
    public double points() {
        // Spice is left out. E.g. 2000 metal + 1000 kryptonite gives 1.5 points.
        return (this.iron + this.metal + this.kryptonite)/2000.0;
    }
    
    /**
     * Create cost object from string
     * 
     * @param value Value to decode
     * @return Cost object
     */
    public static Cost fromString(String value) {
        Cost result = null;
        // Null or blank input and fewer than four comma-separated fields give null. Fields after
        // the fourth are ignored.
        if (value != null && value.trim().length() > 0) {
            String [] attributes = value.split(",");
            if (attributes.length > 3) {
                long iron = DataManager.parseLongAttribute(attributes[0]);
                long metal = DataManager.parseLongAttribute(attributes[1]);
                long kryptonite = DataManager.parseLongAttribute(attributes[2]);
                long spice = DataManager.parseLongAttribute(attributes[3]);
                result = new Cost(iron, metal, kryptonite, spice);
            }
        }
        return result;
    }
    
    @Override
    public String toString() {
        // An all-zero cost prints as an empty string, which fromString reads back as null rather
        // than as a zero Cost.
        String result = "";
        if (!this.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            builder.append(this.iron);
            builder.append(", ");
            builder.append(this.metal);
            builder.append(", ");
            builder.append(this.kryptonite);
            builder.append(", ");
            builder.append(this.spice);
            result = builder.toString();
        }
        return result;
    }
    
    @Override
    public int compareTo(Cost o) {
        // Ordering uses the plain sum of all four resources, spice included, unlike points().
        // Different costs with the same total compare as 0.
        long myTotal = this.iron + this.metal + this.kryptonite + this.spice;
        long otherTotal = o.iron + o.metal + o.kryptonite + o.spice;
        if (myTotal < otherTotal) {
            return -1;
        } else if (myTotal > otherTotal) {
            return 1;
        }
        return 0;
    }
}
