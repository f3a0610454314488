package solrerio.server;

import java.util.HashMap;
import java.util.Map;

import solrerio.L;
import solrerio.S;
import solrerio.T;
import solrerio.V;

public class Tank {
    private static final double FLOW_RATE = 5.0;

    private static final double DISTRIBUTION = 0.2; // 0..1

    private static final double PRECISION = 0.05; // 0..1

    private T type;

    private double capacity;

    private double liquid;

    private double inflowRate;

    private double outflowRate;

    private Map<S, Boolean> sensors;

    private Map<V, Boolean> valves;

    private Map<L, Boolean> lamps;

    private EventServer eventServer;

    protected Tank(T type, double capacity, double liquid) {
        this.type = type;
        this.capacity = capacity;
        this.liquid = liquid;

        inflowRate = FLOW_RATE * (1.0 + Math.random() * DISTRIBUTION);
        outflowRate = FLOW_RATE * (1.0 - Math.random() * DISTRIBUTION);

        sensors = new HashMap<S, Boolean>();
        valves = new HashMap<V, Boolean>();
        lamps = new HashMap<L, Boolean>();

        if (type == T.BOTTOM) {
            sensors.put(S.EMPTY, liquid >= capacity * PRECISION);
            valves.put(V.LOWER, Math.random() < 0.5);
        }

        if (type == T.LEFT || type == T.RIGHT) {
            sensors.put(S.EMPTY, liquid >= capacity * PRECISION);
            sensors.put(S.HALF, liquid >= 0.5 * capacity);
            sensors.put(S.FULL, liquid >= capacity * (1.0 - PRECISION));
            valves.put(V.LOWER, Math.random() < 0.5);
            valves.put(V.UPPER, Math.random() < 0.5);
            lamps.put(L.LOWER, Math.random() < 0.5);
            lamps.put(L.UPPER, Math.random() < 0.5);
        }
    }

    public void attachEventServer(EventServer eventServer) {
        this.eventServer = eventServer;
    }

    public T getType() {
        return type;
    }

    public double getCapacity() {
        return capacity;
    }

    public double getLiquid() {
        return liquid;
    }

    public double getLevel() {
        return liquid / capacity;
    }

    public double getInflowRate() {
        return inflowRate;
    }

    public double getOutflowRate() {
        return outflowRate;
    }

    public boolean isEmpty() {
        return liquid <= 0;
    }

    public boolean isFull() {
        return liquid >= capacity;
    }

    public boolean hasSensorLiquid(S s) {
        if (!sensors.containsKey(s))
            throw new RuntimeException(type + " tank has no " + s                   + " sensor");
        return sensors.get(s);
    }

    public boolean isValveOpen(V v) {
        if (!valves.containsKey(v))
            throw new RuntimeException(type + " tank has no " + v                   + " valve");
        return valves.get(v);
    }

    public boolean isLampOn(L l) {
        if (!lamps.containsKey(l))
            throw new RuntimeException(type + " tank has no " + l                   + " lamp");
        return lamps.get(l);
    }

    public void reset() {
        for (V v : V.values())
            if (valves.containsKey(v))
                closeValve(v);
        for (L l : L.values())
            if (lamps.containsKey(l))
                turnLampOff(l);
    }

    public void flowIn(double liquid) {
        this.liquid += liquid;
        updateSensors();
    }

    public void flowOut(double liquid) {
        this.liquid -= liquid;
        updateSensors();
    }

    public void openValve(V v) {
        if (!valves.containsKey(v))
            throw new RuntimeException(type + " tank has no " + v                   + " valve");
        valves.put(v, true);
    }

    public void closeValve(V v) {
        if (!valves.containsKey(v))
            throw new RuntimeException(type + " tank has no " + v                   + " valve");
        valves.put(v, false);
    }

    public void toggleValve(V v) {
        if (!valves.containsKey(v))
            throw new RuntimeException(type + " tank has no " + v                   + " valve");
        valves.put(v, !valves.get(v));
    }

    public void turnLampOn(L l) {
        if (!lamps.containsKey(l))
            throw new RuntimeException(type + " tank has no " + l                   + " lamp");
        lamps.put(l, true);
    }

    public void turnLampOff(L l) {
        if (!lamps.containsKey(l))
            throw new RuntimeException(type + " tank has no " + l                   + " lamp");
        lamps.put(l, false);
    }

    public void toggleLamp(L l) {
        if (!lamps.containsKey(l))
            throw new RuntimeException(type + " tank has no " + l                   + " lamp");
        lamps.put(l, !lamps.get(l));
    }

    private void updateSensors() {
        for (S s : S.values()) {
            boolean value = false;
            switch (s) {
            case EMPTY:
                value = liquid >= capacity * PRECISION;
                break;
            case HALF:
                value = liquid >= 0.5 * capacity;
                break;
            case FULL:
                value = liquid >= capacity * (1.0 - PRECISION);
                break;
            }
            if (sensors.containsKey(s) && sensors.get(s) != value) {
                sensors.put(s, value);
                eventServer.onSensor(type, s, value);
            }
        }
    }
}
