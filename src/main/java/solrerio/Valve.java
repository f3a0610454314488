/*
 * Names the lower and upper valve; toString prints the lowercase name, e.g. "lower".
 */
package solrerio;

public enum Valve {
    LOWER, UPPER;

    @Override
    public String toString() {
        return name().toLowerCase();
    }
}
