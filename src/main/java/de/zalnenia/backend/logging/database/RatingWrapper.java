package de.zalnenia.backend.logging.database;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A wrapper for ratings that ensures the correct order of items for RTDB storage.
 */
class RatingWrapper {
    // We force a List structure, which Firebase turns into a clean Array [0, 1, 2...]
    @Expose
    private final List<Integer> averageRatings = new ArrayList<>();

    /**
     * Stores the ratings as a list with a fixed length and order; missing entries become 0.
     * @param ratings ratings by name
     */
    RatingWrapper(Map<String, Integer> ratings) {
        // Each position is part of the stored array, so reordering changes what readers find at
        // each index. A null map throws.
        averageRatings.add(ratings.getOrDefault("constancy", 0));   // Index 0
        averageRatings.add(ratings.getOrDefault("rhythm", 0));      // Index 1
        averageRatings.add(ratings.getOrDefault("recovery", 0));    // Index 2
        averageRatings.add(ratings.getOrDefault("strokeLength", 0));// Index 3
        averageRatings.add(ratings.getOrDefault("movement", 0));    // Index 4
        averageRatings.add(ratings.getOrDefault("total", 0));       // Index 5
    }
}
