// Stand-in for PMMO's Experience.
package harmonised.pmmo.storage;

public class Experience {
    private final long xp;
    private final SkillLevel level = new SkillLevel();

    public Experience(long xp) {
        this.xp = xp;
    }

    public long getXp() {
        return xp;
    }

    public SkillLevel getLevel() {
        return level;
    }

    public void setLevel(long level) {
        this.level.level = level;
    }

    @Override
    public String toString() {
        return xp + " xp, niveau " + level.level;
    }

    public static class SkillLevel {
        private long level;

        public long getLevel() {
            return level;
        }
    }
}
