/*
 * Names the four tanks; toString prints lowercase names such as "bottom" or "left".
 */
package solrerio;

public enum TankType {
    BOTTOM, LEFT, RIGHT, TOP;

    @Override
    public String toString() {
        return name().toLowerCase();
    }
}
