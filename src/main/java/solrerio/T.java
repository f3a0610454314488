package solrerio;

public enum T {
    BOTTOM, LEFT, RIGHT, TOP;

    @Override
    public String toString() {
        return name().toLowerCase();
    }
}
