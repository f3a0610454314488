/*
 * Names the empty, half and full sensor levels; toString prints each in lowercase.
 */
package solrerio;

public enum Sensor {
    EMPTY, HALF, FULL;

    @Override
    public String toString() {
        return name().toLowerCase();
    }
}
