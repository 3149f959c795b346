/*
 * Holds a named, ordered list of SimulationConfig actions. The list can be saved to and loaded
 * from pretty-printed JSON with Gson, and turned into one SimpleSimulationRunnable per action in
 * list order.
 */
package de.zalnenia.backend.hardware.simulation;

import com.google.gson.GsonBuilder;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import timber.log.Timber;

public class SimulationProfile {

    public String configName;
    public List<SimulationConfig> actions;

    private SimulationProfile() {
        actions = Collections.synchronizedList(new LinkedList<>());
    }

    public SimulationProfile(String configName) {
        this();
        this.configName = configName;
    }

    /**
     * Example: asWorkouts(3, 60000) yields Workout(3) with time actions Auto-Workouts-3, -2 and
     * -1, each 60000 ms with a 210000 ms end delay. Zero or fewer workouts give an empty profile.
     */
    public static SimulationProfile asWorkouts(int workouts, long anyDuration_ms) {
        SimulationProfile configs = new SimulationProfile("Workout(" + workouts + ")");
        while (workouts > 0) {
            configs.addAction(
                    SimulationConfig.byTime("Auto-Workouts-" + workouts, anyDuration_ms)
                            .setEndDelayMS(210000)
            );
            workouts--;
        }
        return configs;
    }

    public static SimulationProfile fromString(String sim) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setPrettyPrinting();
        return gsonBuilder.create().fromJson(sim, SimulationProfile.class);
    }

    /**
     * Returns this so actions can be chained, as asWorkouts does.
     */
    public synchronized SimulationProfile addAction(SimulationConfig config) {
        actions.add(config);
        return this;
    }

    public String savableString() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setPrettyPrinting();
        return gsonBuilder.create().toJson(this, SimulationProfile.class);
    }

    /**
     * Runnables get no callback here, so their lifecycle hooks stay silent until setCallback is
     * called on each.
     */
    public SimpleSimulationRunnable[] asRunnable() {
        SimpleSimulationRunnable[] runs = new SimpleSimulationRunnable[actions.size()];

        Timber.d("Generating runnables by actions");
        for (int i = 0, actionsSize = runs.length; i < actionsSize; i++) {
            SimulationConfig c = actions.get(i);
            runs[i] = new SimpleSimulationRunnable(c);
        }
        return runs;
    }

    /**
     * Returns the live list, so changes made by the caller alter this profile.
     */
    public List<SimulationConfig> getActions() {
        return actions;
    }

    public SimulationProfile setName(String name) {
        this.configName = name;
        return this;
    }
}
