/*
 * Models one tank: liquid amount, capacity, random inflow and outflow rates, and maps of sensors,
 * valves and lamps whose key sets, fixed by the tank type, decide which parts exist. TankSystem
 * moves liquid with flowIn and flowOut, each of which recomputes the sensors and reports any
 * changed sensor to the attached EventServer, so attachEventServer must be called before the first
 * flow. Any accessor or setter for a part the tank lacks throws RuntimeException, which
 * CommandServer turns into an invalid-request reply.
 */
package solrerio.server;

import java.util.HashMap;
import java.util.Map;

import solrerio.Lamp;
import solrerio.Sensor;
import solrerio.TankType;
import solrerio.Valve;

public class Tank {
    private static final double FLOW_RATE = 5.0;

    /**
     * Rates vary by up to 20%: inflow lies in [5.0, 6.0) and outflow in (4.0, 5.0].
     */
    private static final double DISTRIBUTION = 0.2; // 0..1

    /**
     * Sensor margin: EMPTY turns true at 5% of capacity and FULL at 95%, e.g. capacity 1000 gives
     * 50 and 950; EMPTY true means liquid is present.
     */
    private static final double PRECISION = 0.05; // 0..1

    private TankType type;

    private double capacity;

    private double liquid;

    private double inflowRate;

    private double outflowRate;

    private Map<Sensor, Boolean> sensors;

    private Map<Valve, Boolean> valves;

    private Map<Lamp, Boolean> lamps;

    private EventServer eventServer;

    protected Tank(TankType type, double capacity, double liquid) {
        this.type = type;
        this.capacity = capacity;
        this.liquid = liquid;

        inflowRate = FLOW_RATE * (1.0 + Math.random() * DISTRIBUTION);
        outflowRate = FLOW_RATE * (1.0 - Math.random() * DISTRIBUTION);

        sensors = new HashMap<Sensor, Boolean>();
        valves = new HashMap<Valve, Boolean>();
        lamps = new HashMap<Lamp, Boolean>();

        // Initial sensor values are set directly, without events; valves and lamps start randomly
        // open or on. A TOP tank gets no parts, so every sensor, valve or lamp call on it throws.
        if (type == TankType.BOTTOM) {
            sensors.put(Sensor.EMPTY, liquid >= capacity * PRECISION);
            valves.put(Valve.LOWER, Math.random() < 0.5);
        }

        if (type == TankType.LEFT || type == TankType.RIGHT) {
            sensors.put(Sensor.EMPTY, liquid >= capacity * PRECISION);
            sensors.put(Sensor.HALF, liquid >= 0.5 * capacity);
            sensors.put(Sensor.FULL, liquid >= capacity * (1.0 - PRECISION));
            valves.put(Valve.LOWER, Math.random() < 0.5);
            valves.put(Valve.UPPER, Math.random() < 0.5);
            lamps.put(Lamp.LOWER, Math.random() < 0.5);
            lamps.put(Lamp.UPPER, Math.random() < 0.5);
        }
    }

    public void attachEventServer(EventServer eventServer) {
        this.eventServer = eventServer;
    }

    public TankType getType() {
        return type;
    }

    public double getCapacity() {
        return capacity;
    }

    public double getLiquid() {
        return liquid;
    }

    public double getLevel() {
        // Can exceed 1.0, because flowIn does not clamp; TankSystem drains the excess.
        return liquid / capacity;
    }

    public double getInflowRate() {
        return inflowRate;
    }

    public double getOutflowRate() {
        return outflowRate;
    }

    public boolean isEmpty() {
        // isEmpty and isFull compare exact amounts, unlike the sensors' 5% margins.
        return liquid <= 0;
    }

    public boolean isFull() {
        return liquid >= capacity;
    }

    public boolean hasSensorLiquid(Sensor s) {
        if (!sensors.containsKey(s))
            throw new RuntimeException(type + " tank has no " + s + " sensor");
        return sensors.get(s);
    }

    public boolean isValveOpen(Valve v) {
        if (!valves.containsKey(v))
            throw new RuntimeException(type + " tank has no " + v + " valve");
        return valves.get(v);
    }

    public boolean isLampOn(Lamp l) {
        if (!lamps.containsKey(l))
            throw new RuntimeException(type + " tank has no " + l + " lamp");
        return lamps.get(l);
    }

    public void reset() {
        // Closes valves and turns lamps off, leaving liquid and sensors alone; only parts the tank
        // has are touched, so nothing here throws.
        for (Valve v : Valve.values())
            if (valves.containsKey(v))
                closeValve(v);
        for (Lamp l : Lamp.values())
            if (lamps.containsKey(l))
                turnLampOff(l);
    }

    public void flowIn(double liquid) {
        this.liquid += liquid;
        updateSensors();
    }

    public void flowOut(double liquid) {
        // No lower bound here; TankSystem.flow caps the amount at the current liquid.
        this.liquid -= liquid;
        updateSensors();
    }

    public void openValve(Valve v) {
        if (!valves.containsKey(v))
            throw new RuntimeException(type + " tank has no " + v + " valve");
        valves.put(v, true);
    }

    public void closeValve(Valve v) {
        if (!valves.containsKey(v))
            throw new RuntimeException(type + " tank has no " + v + " valve");
        valves.put(v, false);
    }

    public void toggleValve(Valve v) {
        if (!valves.containsKey(v))
            throw new RuntimeException(type + " tank has no " + v + " valve");
        valves.put(v, !valves.get(v));
    }

    public void turnLampOn(Lamp l) {
        if (!lamps.containsKey(l))
            throw new RuntimeException(type + " tank has no " + l + " lamp");
        lamps.put(l, true);
    }

    public void turnLampOff(Lamp l) {
        if (!lamps.containsKey(l))
            throw new RuntimeException(type + " tank has no " + l + " lamp");
        lamps.put(l, false);
    }

    public void toggleLamp(Lamp l) {
        if (!lamps.containsKey(l))
            throw new RuntimeException(type + " tank has no " + l + " lamp");
        lamps.put(l, !lamps.get(l));
    }

    private void updateSensors() {
        for (Sensor s : Sensor.values()) {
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
            // Only sensors the tank has and whose value changed are stored and broadcast, so a
            // step that keeps the level within the same band sends nothing, e.g. a left tank going
            // from 490 to 510 flips HALF at 500 and sends one event.
            if (sensors.containsKey(s) && sensors.get(s) != value) {
                sensors.put(s, value);
                eventServer.onSensor(type, s, value);
            }
        }
    }
}
