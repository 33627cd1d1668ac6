// Stand-in of the Bukkit API.
package org.bukkit.scoreboard;

import java.util.HashMap;
import java.util.Map;

public class Scoreboard {
    private final Map<String, Objective> objectives = new HashMap<>();
    public Objective getObjective(String name) { return objectives.get(name); }
    public Objective registerNewObjective(String name, Criteria criteria, String displayName) {
        Objective objective = new Objective(criteria);
        // Overwrites a taken name; Bukkit throws instead.
        objectives.put(name, objective);
        return objective;
    }
}
