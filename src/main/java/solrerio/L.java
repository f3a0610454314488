package solrerio;

public enum L {
    LOWER, UPPER;

    @Override
    public String toString() {
        return name().toLowerCase();
    }
}
