/*
 * Holds a fixed table of five on/off level flags. The static block enables only level 0, and
 * isLevelEnabled returns false for any index outside the table.
 */
package com.ellaza.android.maps.vector;

public final class LevelFlags {
    private static boolean[] levelFlags = null;
    public static int levelCount = 5;

    static {
        levelFlags = new boolean[levelCount];
        setLevel(0, true);
    }

    private static void setLevel(int level, boolean flag) {
        if (level >= 0 && level < levelFlags.length) {
            levelFlags[level] = flag;
        }
    }

    public static boolean isLevelEnabled(int level) {
        if (level >= 0 && level < levelFlags.length) return levelFlags[level];
        return false;
    }
}
