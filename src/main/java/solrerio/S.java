package solrerio;

public enum S {
    EMPTY, HALF, FULL;

    @Override
    public String toString() {
        return name().toLowerCase();
    }
}
