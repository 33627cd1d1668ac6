// Stand-in of the Bukkit API.
package org.bukkit.scoreboard;

import java.util.HashMap;
import java.util.Map;

public class Objective {
    private final Criteria criteria;
    private final Map<String, Score> scores = new HashMap<>();
    public Objective(Criteria criteria) { this.criteria = criteria; }
    public Criteria getTrackedCriteria() { return criteria; }
    /**
     * Makes a score on first use, without Bukkit's check for an unregistered objective.
     */
    public Score getScore(String entry) { return scores.computeIfAbsent(entry, key -> new Score()); }
}
