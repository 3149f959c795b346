package de.zalnenia.backend.hardware.simulation;

/**
 * Defines how a simulation should be executed (timings).
 */
public class SimulationConfig {
    private String name;
    private long startDelayMS;
    private long pauseBetweenStrokesMS;
    private long endDelayMS;

    private int simulationCount = -1;
    private long timeMS = -1;

    /**
     * Used by Gson as the no-argument constructor. Fields missing from the JSON keep these
     * defaults: 10 strokes, a 120 ms pause, and 10 ms start and end delays.
     */
    private SimulationConfig() {
        this.name = " default ";
        this.simulationCount = 10;
        this.timeMS = -1;
        this.pauseBetweenStrokesMS = 120;
        this.startDelayMS = 10;
        this.endDelayMS = 10;
    }

    /**
     * Leaves both simulationCount and timeMS at -1. Each factory sets one of them afterwards.
     */
    private SimulationConfig(String name, long startDelayMS, long pauseBetweenStrokesMS, long endDelayMS) {
        this.name = name;
        this.startDelayMS = startDelayMS;
        this.pauseBetweenStrokesMS = pauseBetweenStrokesMS;
        this.endDelayMS = endDelayMS;
    }

    /**
     * Creates a configuration with a runtime limit
     * @param time_ms How long shall the simulation run? (in ms)
     */
    public static SimulationConfig byTime(String name, long time_ms, long startDelayMS, long pauseBetweenStrokesMS, long endDelayMS) {
        SimulationConfig conf = new SimulationConfig(name, startDelayMS, pauseBetweenStrokesMS, endDelayMS);
        conf.setTimeMS(time_ms);
        return conf;
    }

    /**
     * Creates a configuration with a limit based on the count of strokes
     * @param count The count of strokes.
     */
    public static SimulationConfig byCount(String name, int count, long startDelayMS, long pauseBetweenStrokesMS, long endDelayMS) {
        SimulationConfig conf = new SimulationConfig(name, startDelayMS, pauseBetweenStrokesMS, endDelayMS);
        conf.setSimulationCount(count);
        return conf;
    }

    /**
     * Creates a configuration with a limit based on the count of strokes
     * @param count The count of strokes.
     */
    public static SimulationConfig byCount(String name, int count) {
        // Uses default timings: a 50 ms start delay, a 20 ms pause between strokes and a 50 ms end
        // delay.
        SimulationConfig conf = new SimulationConfig(name, 50, 20, 50);
        conf.setSimulationCount(count);
        return conf;
    }

    /**
     * Creates a configuration with a runtime limit
     * @param runtimeMS How long shall the machine run? (in ms)
     */
    public static SimulationConfig byTime(String name, long runtimeMS) {
        SimulationConfig conf = new SimulationConfig(name, 50, 20, 50);
        conf.setTimeMS(runtimeMS);
        return conf;
    }

    public long getEndDelayMS() {
        return endDelayMS;
    }

    public SimulationConfig setEndDelayMS(long endDelayMS) {
        this.endDelayMS = endDelayMS;
        return this;
    }

    public String getName() {
        return name;
    }

    public SimulationConfig setName(String name) {
        this.name = name;
        return this;
    }

    public long getPauseBetweenStrokesMS() {
        return pauseBetweenStrokesMS;
    }

    public SimulationConfig setPauseBetweenStrokesMS(long pauseBetweenStrokesMS) {
        this.pauseBetweenStrokesMS = pauseBetweenStrokesMS;
        return this;
    }

    /**
     * @return -1 if the resource is managed by time
     */
    public long getSimulationCount() {
        return simulationCount;
    }

    /**
     * Switches the config to count mode by clearing the time limit.
     */
    public SimulationConfig setSimulationCount(int simulationCount) {
        this.simulationCount = simulationCount;
        this.timeMS = -1;
        return this;
    }

    public long getStartDelayMS() {
        return startDelayMS;
    }

    public SimulationConfig setStartDelayMS(long startDelayMS) {
        this.startDelayMS = startDelayMS;
        return this;
    }

    /**
     * @return -1 if the resource is managed by Strokes
     */
    public long getTimeMS() {
        return timeMS;
    }

    /**
     * Switches the config to time mode by clearing the stroke count.
     */
    public SimulationConfig setTimeMS(long timeMS) {
        this.timeMS = timeMS;
        this.simulationCount = -1;
        return this;
    }
}
