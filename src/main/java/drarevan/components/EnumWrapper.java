package drarevan.components;

import drarevan.DataManager;

/**
 * Wraps an enum constant for combo boxes and tables, showing its translated name. Two wrappers of
 * the same constant are equal, so a new wrapper can select the matching item.
 *
 * @param <E> Enum type
 */
public class EnumWrapper<E extends Enum<E>> {

    private DataManager dataManager;

    private E base;

    /**
     * Creates a wrapper
     * 
     * @param dataManager Data manager that translates the name
     * @param base Wrapped enum constant
     */
    public EnumWrapper(DataManager dataManager, E base) {
        this.dataManager = dataManager;
        this.base = base;
    }

    /**
     * Returns the wrapped enum constant
     * 
     * @return Wrapped constant
     */
    public E getBase() {
        return base;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof EnumWrapper)) {
            return false;
        }
        return base == ((EnumWrapper<?>) obj).base;
    }

    @Override
    public int hashCode() {
        return base == null ? 0 : base.hashCode();
    }

    /**
     * The text of the constant's name in the active account's language.
     */
    @Override
    public String toString() {
        return dataManager.getI18nText(base.name());
    }
}
