// Stand-in of the Bukkit API.
package org.bukkit.scoreboard;

public class Score {
    private int score;
    /** Set by /scoreboard players enable, cleared by /trigger. */
    public boolean enabled;
    public int getScore() { return score; }
    public void setScore(int score) { this.score = score; }
}
