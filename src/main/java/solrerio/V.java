package solrerio;

public enum V {
    LOWER, UPPER;

    @Override
    public String toString() {
        return name().toLowerCase();
    }
}
