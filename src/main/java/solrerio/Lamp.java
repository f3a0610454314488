/*
 * Names the lower and upper lamp; toString prints the lowercase name, e.g. "upper".
 */
package solrerio;

public enum Lamp {
    LOWER, UPPER;

    @Override
    public String toString() {
        return name().toLowerCase();
    }
}
