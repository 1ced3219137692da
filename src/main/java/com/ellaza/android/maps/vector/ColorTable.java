/*
 * Builds static lookup tables of line widths, colors and scale factors once, in the static
 * initializer, and answers lookups against them. getWidth and getColor turn a zoom level into a
 * column index and read a row of widths or of the day or alternate zoom-color table.
 * getScaledValue maps an attribute through levelLookup to a scaleTable column and multiplies the
 * result by MapConfig2.densityScale. The zoom-color tables copy ints out of the palettes when they
 * are built, and a later step may then edit some palette and lineColors entries, so the order of
 * steps in the initializer decides which tables see those edits. parseColor turns a color name or
 * a six-digit hex string into a color int.
 */
package com.ellaza.android.maps.vector;

import android.graphics.Color;
import com.ellaza.android.maps.util.MapConfig2;

/**
 * All members are static, and the tables are public mutable arrays, so a write from any caller
 * changes what every later lookup returns.
 */
public final class ColorTable {
    /**
     * Read only by the static block; static field initializers and the static block run in textual
     * order, so this is already true when the block reads it, and writing it from elsewhere first
     * triggers class initialization, so a later assignment cannot undo or prevent the edits the
     * block made.
     */
    public static boolean customColorsEnabled = true;

    /**
     * Set to 64 entries, each true, at the end of the static block.
     */
    private static boolean[] loadedFlags;

    public static String charsetName = "UTF-16LE";

    /**
     * 17 rows by 7 columns; the row is the row argument of getWidth and the column comes from the
     * zoom level.
     */
    public static int[][] widths;

    /**
     * Indices 9 to 21 feed zoomColors, and when customColorsEnabled is true, entries 1 to 7, 23
     * and 34 to 36 are rewritten after the zoom tables are built.
     */
    public static int[] mainPalette;

    /**
     * Feeds every entry of zoomColorsAlt and also entry 45 into rows 3 to 5 of zoomColors; entries
     * 1 to 5, 23, 35 and 36 may be rewritten by the customization step.
     */
    public static int[] altPalette;

    /**
     * Built once in the static block and, unlike mainPalette, never changed by the customization
     * step.
     */
    public static int[] mainPaletteAlt;

    /**
     * Built once in the static block and, unlike altPalette, never changed by the customization
     * step.
     */
    public static int[] altPaletteAlt;

    /**
     * One color per index; when customColorsEnabled is true, each initial value here is replaced
     * by the loop at the end of the static block.
     */
    public static int[] lineColors;

    /**
     * 16 rows by 7 columns, one fewer row than widths and scaleTable, so getColor accepts rows 0
     * to 15 while getWidth accepts rows 0 to 16.
     */
    public static int[][] zoomColors;

    /**
     * Same 16-by-7 shape as zoomColors, built only from altPalette; getColor reads it when isDay
     * is false.
     */
    public static int[][] zoomColorsAlt;

    /**
     * Parallel to mappedLevels: entry i assigns attribute mappedIndices[i] the level
     * mappedLevels[i]; both arrays must have the same length and every index must be below 256.
     */
    public static int[] mappedIndices;

    public static int[] mappedLevels;

    /**
     * 256 entries holding level plus one per attribute, with 0 meaning the attribute has no level.
     */
    public static int[] levelLookup;

    /**
     * 17 rows by 7 columns; getScaledValue only reaches columns 0 to 5, because the highest value
     * in mappedLevels is 5.
     */
    public static int[][] scaleTable;

    /**
     * Looks the attribute up in levelLookup and, if it has a level, reads that column of the given
     * scale row, otherwise uses the fallback; either value is then multiplied by
     * MapConfig2.densityScale, so the fallback must be given unscaled. Example: attr 36 has level
     * 4, stored as 5, so idx is 4 and row 3 gives scaleTable[3][4] = 1, returned as 1 *
     * densityScale. An attr outside 0 to 255 or a row outside 0 to 16 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static float getScaledValue(int attr, int row, float fallback) {
        // Subtracting one undoes the plus-one stored at build time, so an unmapped attribute
        // (stored 0) yields -1 and takes the fallback branch.
        int idx = levelLookup[attr] - 1;
        float value = (idx >= 0) ? scaleTable[row][idx] : fallback;
        return value * MapConfig2.densityScale;
    }

    /**
     * Example: zoom 13 gives (13 - 9) / 2 = 2, so row 6 returns widths[6][2] = 4. Java integer
     * division truncates toward zero, so zoom 8 also gives column 0; zoom 7 or lower gives a
     * negative index and zoom 23 or higher gives column 7 or more, and both throw
     * ArrayIndexOutOfBoundsException.
     */
    public static int getWidth(int zoom, int row) {
        // Columns advance every two zoom levels, starting at zoom 9.
        int i = (zoom - 9) / 2;
        return widths[row][i];
    }

    /**
     * Uses the same zoom-to-column step as getWidth, so the same zoom range of 8 to 22 applies,
     * but rows must be 0 to 15. Example: zoom 11, row 3, isDay true gives column 1 and returns the
     * value copied from altPalette[45]; with isDay false it returns zoomColorsAlt[3][1], copied
     * from altPalette[11].
     */
    public static int getColor(int zoom, int row, boolean isDay) {
        int i = (zoom - 9) / 2;
        // The day table is indexed even when isDay is false, so the row and column must be valid
        // in zoomColors on every call.
        int color = zoomColors[row][i];
        if (!isDay) {
            color = ColorTable.zoomColorsAlt[row][i];
        }
        return color;
    }

    /**
     * Names are matched case-insensitively, checked in order against eleven fixed names, each
     * returning a fixed color int. A null argument throws NullPointerException at the first
     * equalsIgnoreCase call.
     */
    public static int parseColor(String colorStr) {
        if (colorStr.equalsIgnoreCase("white")) {
            return -1;
        } else if (colorStr.equalsIgnoreCase("lightgray")) {
            return -3355444;
        } else if (colorStr.equalsIgnoreCase("gray")) {
            return -7829368;
        } else if (colorStr.equalsIgnoreCase("darkgray")) {
            return -12303292;
        } else if (colorStr.equalsIgnoreCase("black")) {
            return -16777216;
        } else if (colorStr.equalsIgnoreCase("red")) {
            return -65536;
        } else if (colorStr.equalsIgnoreCase("yellow")) {
            return -256;
        } else if (colorStr.equalsIgnoreCase("green")) {
            return -16711936;
        } else if (colorStr.equalsIgnoreCase("magenta")) {
            return -65281;
        } else if (colorStr.equalsIgnoreCase("cyan")) {
            return -16711681;
        } else if (colorStr.equalsIgnoreCase("blue")) {
            return -16776961;
        } else {
            // Only a 6-character string, or a 7-character one starting with '#', goes on to hex
            // parsing; any other length, such as the shorthand "#FFF", returns the same value as
            // "black".
            if (colorStr.length() != 6 && (colorStr.length() != 7 || colorStr.charAt(0) != '#')) {
                return -16777216;
            }
            // Dropping the '#' leaves exactly six characters, so the three substrings below always
            // fit.
            if (colorStr.length() == 7) {
                colorStr = colorStr.substring(1);
            }
            // Each two-character pair is parsed on its own, so a bad pair only zeroes that
            // channel. Example: "#1A2B3C" gives r = 26, g = 43, b = 60; "12345G" gives r = 18, g =
            // 52 and b = 0, because "5G" fails to parse.
            int r = parseHex(colorStr.substring(0, 2));
            int g = parseHex(colorStr.substring(2, 4));
            int b = parseHex(colorStr.substring(4, 6));
            // Android's Color.rgb packs the three channels with full alpha.
            return Color.rgb(r, g, b);
        }
    }

    /**
     * Parses the text as base 16; any string Integer.parseInt rejects yields 0 instead of an
     * exception.
     */
    private static int parseHex(String str) {
        int result;
        try {
            result = Integer.parseInt(str, 16);
        } catch (NumberFormatException e) {
            result = 0;
        }
        return result;
    }

    static {
        // Rows 0 to 2 are only allocated, so Java's default leaves all seven of their widths at
        // zero.
        int[][] r0 = new int[17][];
        r0[0] = new int[7];
        r0[1] = new int[7];
        r0[2] = new int[7];
        r0[3] = new int[]{2, 1, 1, 1, 0, 0, 0};
        r0[4] = new int[]{5, 2, 1, 1, 0, 0, 0};
        r0[5] = new int[]{6, 2, 2, 2, 1, 0, 0};
        r0[6] = new int[]{7, 6, 4, 3, 2, 0, 0};
        r0[7] = new int[]{6, 6, 4, 2, 1, 0, 0};
        r0[8] = new int[]{6, 6, 4, 3, 3, 0, 0};
        r0[9] = new int[]{8, 8, 4, 4, 4, 1, 0};
        r0[10] = new int[]{8, 8, 4, 4, 4, 3, 0};
        r0[11] = new int[]{10, 10, 8, 6, 4, 4, 1};
        r0[12] = new int[]{12, 11, 10, 8, 6, 6, 2};
        r0[13] = new int[]{15, 14, 12, 10, 8, 8, 4};
        r0[14] = new int[]{30, 28, 24, 20, 16, 16, 8};
        r0[15] = new int[]{16, 15, 14, 12, 10, 10, 6};
        r0[16] = new int[]{16, 15, 14, 12, 10, 10, 6};
        widths = r0;

        // Entries 1 to 5 share one color, and the runs at indices 9 to 14, 15 to 18 and 19 to 22
        // supply the odd-indexed values that zoomColors picks out.
        mainPalette = new int[]{Color.rgb(255, 255, 250),
                Color.rgb(235, 234, 232), Color.rgb(235, 234, 232),
                Color.rgb(235, 234, 232), Color.rgb(235, 234, 232),
                Color.rgb(235, 234, 232),
                Color.rgb(185, 214, 160), Color.rgb(140, 174, 200),
                Color.rgb(200, 200, 200),
                Color.rgb(241, 190, 35), Color.rgb(241, 190, 35),
                Color.rgb(241, 190, 35), Color.rgb(241, 190, 35),
                Color.rgb(241, 190, 35), Color.rgb(241, 190, 35),
                Color.rgb(254, 249, 114), Color.rgb(254, 249, 114),
                Color.rgb(254, 249, 114), Color.rgb(254, 249, 114),
                Color.rgb(255, 255, 255), Color.rgb(255, 255, 255),
                Color.rgb(255, 255, 255), Color.rgb(255, 255, 255),
                Color.rgb(115, 115, 115),
                Color.rgb(178, 208, 229), Color.rgb(178, 208, 229),
                Color.rgb(220, 220, 180),
                Color.rgb(255, 0, 0), Color.rgb(0, 255, 0),
                Color.rgb(0, 0, 255),
                Color.rgb(100, 100, 160), Color.rgb(120, 120, 0),
                Color.rgb(180, 0, 255),
                Color.rgb(0, 0, 150), Color.rgb(86, 121, 190),
                Color.rgb(50, 50, 250), Color.GRAY, Color.rgb(50, 50, 250),
                Color.rgb(50, 50, 250),
                Color.rgb(50, 50, 250), Color.rgb(50, 50, 250),
                Color.rgb(50, 50, 250),
                Color.rgb(50, 50, 250), Color.rgb(250, 50, 250),
                Color.rgb(150, 150, 50), Color.rgb(180, 150, 50),
                Color.rgb(210, 150, 50), Color.rgb(250, 150, 50)};

        // Index 45 is read into rows 3 to 5 of zoomColors, so this array must keep at least 46
        // entries.
        altPalette = new int[]{Color.rgb(255, 255, 0),
                Color.rgb(193, 255, 195), Color.rgb(254, 255, 190),
                Color.rgb(255, 200, 200), Color.rgb(205, 203, 255),
                Color.rgb(254, 255, 190),
                Color.rgb(185, 214, 160), Color.rgb(140, 174, 200),
                Color.rgb(230, 250, 180),
                Color.rgb(198, 154, 28), Color.rgb(198, 154, 28),
                Color.rgb(173, 166, 154), Color.rgb(173, 166, 154),
                Color.rgb(198, 154, 28), Color.rgb(198, 154, 28),
                Color.rgb(241, 190, 35), Color.rgb(241, 190, 35),
                Color.rgb(241, 190, 35), Color.rgb(241, 190, 35),
                Color.rgb(213, 206, 194), Color.rgb(213, 206, 194),
                Color.rgb(213, 206, 194), Color.rgb(213, 206, 194),
                Color.rgb(158, 191, 226), Color.rgb(96, 180, 255),
                Color.rgb(96, 150, 255),
                Color.rgb(220, 220, 180),
                Color.rgb(255, 0, 0), Color.rgb(0, 255, 0),
                Color.rgb(0, 0, 255),
                Color.rgb(80, 80, 80), Color.rgb(120, 120, 0),
                Color.rgb(180, 0, 255),
                Color.rgb(50, 50, 250), Color.rgb(255, 0, 0),
                Color.rgb(50, 50, 250), Color.GRAY,
                Color.rgb(150, 150, 200), Color.rgb(250, 150, 200),
                Color.rgb(220, 150, 200),
                Color.rgb(200, 150, 200), Color.rgb(180, 150, 200),
                Color.rgb(160, 150, 200),
                Color.rgb(250, 150, 120), Color.rgb(250, 150, 160),
                Color.rgb(230, 225, 80), Color.rgb(250, 190, 200),
                Color.rgb(250, 210, 220), Color.rgb(150, 210, 120)};

        // Shares its first 23 entries with the initial mainPalette and diverges from index 23 on.
        mainPaletteAlt = new int[]{Color.rgb(255, 255, 250),
                Color.rgb(235, 234, 232), Color.rgb(235, 234, 232),
                Color.rgb(235, 234, 232), Color.rgb(235, 234, 232),
                Color.rgb(235, 234, 232),
                Color.rgb(185, 214, 160), Color.rgb(140, 174, 200),
                Color.rgb(200, 200, 200),
                Color.rgb(241, 190, 35), Color.rgb(241, 190, 35),
                Color.rgb(241, 190, 35), Color.rgb(241, 190, 35),
                Color.rgb(241, 190, 35), Color.rgb(241, 190, 35),
                Color.rgb(254, 249, 114), Color.rgb(254, 249, 114),
                Color.rgb(254, 249, 114), Color.rgb(254, 249, 114),
                Color.rgb(255, 255, 255), Color.rgb(255, 255, 255),
                Color.rgb(255, 255, 255), Color.rgb(255, 255, 255),
                -1, Color.rgb(192, 192, 192),
                Color.rgb(230, 0, 45),
                Color.rgb(183, 47, 140), Color.rgb(246, 120, 93),
                Color.rgb(145, 88, 51),
                Color.rgb(205, 132, 38), Color.rgb(250, 96, 161),
                Color.rgb(103, 18, 128),
                Color.rgb(134, 91, 143), Color.rgb(0, 144, 140),
                Color.rgb(93, 189, 65), Color.rgb(45, 71, 154), Color.GRAY,
                Color.rgb(50, 50, 250), Color.GRAY, Color.rgb(50, 50, 250),
                Color.rgb(50, 50, 250),
                Color.rgb(50, 50, 250),
                Color.rgb(50, 50, 250), Color.rgb(250, 50, 250),
                Color.rgb(150, 150, 50), Color.rgb(180, 150, 50),
                Color.rgb(210, 150, 50), Color.rgb(250, 150, 50),
                Color.rgb(50, 50, 250), Color.rgb(50, 50, 250),
                Color.rgb(50, 50, 250), Color.rgb(50, 50, 250),
                Color.rgb(50, 50, 250), Color.rgb(250, 50, 250),
                Color.rgb(150, 150, 50), Color.rgb(180, 150, 50),
                Color.rgb(210, 150, 50), Color.rgb(250, 150, 50),
                Color.rgb(50, 50, 250), Color.rgb(50, 50, 250),
                Color.rgb(50, 50, 250), Color.rgb(50, 50, 250),
                Color.rgb(50, 50, 250), Color.rgb(250, 50, 250)};

        // Shares its first 23 entries with the initial altPalette and diverges from index 23 on.
        altPaletteAlt = new int[]{Color.rgb(255, 255, 0),
                Color.rgb(193, 255, 195), Color.rgb(254, 255, 190),
                Color.rgb(255, 200, 200), Color.rgb(205, 203, 255),
                Color.rgb(254, 255, 190),
                Color.rgb(185, 214, 160), Color.rgb(140, 174, 200),
                Color.rgb(230, 250, 180),
                Color.rgb(198, 154, 28), Color.rgb(198, 154, 28),
                Color.rgb(173, 166, 154), Color.rgb(173, 166, 154),
                Color.rgb(198, 154, 28), Color.rgb(198, 154, 28),
                Color.rgb(241, 190, 35), Color.rgb(241, 190, 35),
                Color.rgb(241, 190, 35), Color.rgb(241, 190, 35),
                Color.rgb(213, 206, 194), Color.rgb(213, 206, 194),
                Color.rgb(213, 206, 194), Color.rgb(213, 206, 194),
                Color.rgb(160, 160, 160), Color.rgb(192, 192, 192),
                Color.rgb(230, 0, 45),
                Color.rgb(183, 47, 140), Color.rgb(246, 120, 93),
                Color.rgb(145, 88, 51),
                Color.rgb(205, 132, 38), Color.rgb(250, 96, 161),
                Color.rgb(103, 18, 128),
                Color.rgb(134, 91, 143), Color.rgb(0, 144, 140),
                Color.rgb(93, 189, 65), Color.rgb(45, 71, 154), Color.GRAY,
                Color.rgb(50, 50, 250), Color.GRAY,
                Color.rgb(220, 150, 200), Color.rgb(200, 150, 200),
                Color.rgb(180, 150, 200),
                Color.rgb(160, 150, 200), Color.rgb(250, 150, 120),
                Color.rgb(250, 150, 160),
                Color.rgb(230, 225, 80), Color.rgb(250, 190, 200),
                Color.rgb(250, 210, 220), Color.rgb(150, 210, 120),
                Color.rgb(50, 50, 250), Color.rgb(50, 50, 250),
                Color.rgb(50, 50, 250), Color.rgb(50, 50, 250),
                Color.rgb(250, 50, 250),
                Color.rgb(150, 150, 50), Color.rgb(180, 150, 50),
                Color.rgb(210, 150, 50), Color.rgb(250, 150, 50),
                Color.rgb(50, 50, 250), Color.rgb(50, 50, 250),
                Color.rgb(50, 50, 250), Color.rgb(50, 50, 250),
                Color.rgb(50, 50, 250), Color.rgb(250, 50, 250)};

        // Initial per-index line colors; when customColorsEnabled is true, the loop at the end of
        // the block overwrites each one.
        lineColors = new int[]{Color.rgb(255, 0, 0), Color.rgb(255, 0, 0),
                Color.rgb(255, 0, 0), Color.rgb(60, 0, 60),
                Color.rgb(255, 0, 0), Color.rgb(254, 0, 0),
                Color.rgb(0, 0, 255), Color.rgb(255, 0, 0),
                Color.rgb(60, 0, 60), Color.rgb(60, 150, 60),
                Color.rgb(255, 0, 0), Color.rgb(255, 0, 0),
                Color.rgb(55, 0, 55), Color.rgb(255, 0, 0),
                Color.rgb(0, 0, 255), Color.rgb(255, 0, 0),
                Color.rgb(255, 0, 0), Color.rgb(255, 0, 0),
                Color.rgb(255, 0, 0), Color.rgb(0, 0, 255),
                Color.rgb(255, 0, 0), Color.rgb(255, 0, 0),
                Color.rgb(60, 160, 60), Color.rgb(255, 0, 0),
                Color.rgb(0, 0, 255), Color.rgb(0, 0, 255),
                Color.rgb(255, 0, 0), Color.rgb(255, 0, 0),
                Color.rgb(255, 0, 0), Color.rgb(60, 160, 60),
                Color.rgb(255, 0, 0), Color.rgb(255, 0, 0),
                Color.rgb(255, 0, 0), Color.rgb(255, 0, 0),
                Color.rgb(255, 0, 0), Color.rgb(255, 0, 0),
                Color.rgb(0, 0, 255), Color.rgb(0, 202, 0),
                Color.rgb(0, 200, 0), Color.rgb(220, 0, 0),
                Color.rgb(0, 0, 180), Color.rgb(200, 0, 0),
                Color.rgb(0, 0, 200), Color.rgb(120, 120, 0),
                Color.rgb(0, 0, 255), Color.rgb(0, 0, 180),
                Color.rgb(0, 0, 200), Color.rgb(0, 0, 200),
                Color.rgb(0, 0, 200), Color.rgb(0, 0, 200),
                Color.rgb(0, 0, 200), Color.rgb(0, 0, 200),
                Color.rgb(0, 0, 200), Color.rgb(0, 0, 200),
                Color.rgb(0, 0, 200), Color.rgb(0, 0, 200),
                Color.rgb(0, 0, 200), Color.rgb(0, 0, 200),
                Color.rgb(0, 0, 200), Color.rgb(0, 0, 200),
                Color.rgb(0, 0, 200), Color.rgb(0, 0, 200),
                Color.rgb(0, 0, 200), Color.rgb(0, 0, 200),
                Color.rgb(0, 0, 200)};

        // Example pair: mappedIndices[4] = 36 with mappedLevels[4] = 4, so attribute 36 gets level
        // 4.
        mappedIndices = new int[]{7, 23, 24, 35, 36, 37, 38, 25, 26, 27, 28,
                29, 30, 31, 32, 33, 34};
        mappedLevels = new int[]{0, 1, 2, 3, 4, 2, 5, 3, 3, 3, 3, 3, 3, 3, 3,
                3, 3};
        // Sized 256, so any attribute passed to getScaledValue must be 0 to 255.
        levelLookup = new int[256];
        // Sets every entry to 0, the marker for an attribute with no level, before the mapped
        // attributes are filled in.
        for (int i = 0; i < levelLookup.length; i++) {
            levelLookup[i] = 0;
        }
        for (int i2 = 0; i2 < mappedIndices.length; i2++) {
            // Stores level plus one so that level 0 stays distinct from unmapped; for example
            // attribute 7 has level 0 and is stored as 1. If an attribute appeared twice in
            // mappedIndices, the later pair would win.
            levelLookup[mappedIndices[i2]] = mappedLevels[i2] + 1;
        }
        // The first two rows differ from the rest in column 1 and the third in column 1 alone;
        // rows 3 to 16 are identical.
        scaleTable = new int[][]{new int[]{1, 0, 1, 2, 1, 2, 0},
                new int[]{1, 0, 1, 2, 1, 2, 0},
                new int[]{2, 0, 1, 2, 1, 4, 0},
                new int[]{2, 4, 1, 2, 1, 4, 0},
                new int[]{2, 4, 1, 2, 1, 4, 0},
                new int[]{2, 4, 1, 2, 1, 4, 0},
                new int[]{2, 4, 1, 2, 1, 4, 0},
                new int[]{2, 4, 1, 2, 1, 4, 0},
                new int[]{2, 4, 1, 2, 1, 4, 0},
                new int[]{2, 4, 1, 2, 1, 4, 0},
                new int[]{2, 4, 1, 2, 1, 4, 0},
                new int[]{2, 4, 1, 2, 1, 4, 0},
                new int[]{2, 4, 1, 2, 1, 4, 0},
                new int[]{2, 4, 1, 2, 1, 4, 0},
                new int[]{2, 4, 1, 2, 1, 4, 0},
                new int[]{2, 4, 1, 2, 1, 4, 0},
                new int[]{2, 4, 1, 2, 1, 4, 0}};
        // Must come after the palettes are filled, because it reads them; it copies int values, so
        // later palette edits, including the customization step below, do not reach this table.
        // Rows 3 to 5 take altPalette[45] for columns 1 to 4, and rows 6 and 7 repeat
        // mainPalette[17] there.
        zoomColors = new int[][]{
                new int[]{mainPalette[9], mainPalette[11], mainPalette[13],
                        mainPalette[15], mainPalette[17], mainPalette[19],
                        mainPalette[21]},
                new int[]{mainPalette[9], mainPalette[11], mainPalette[13],
                        mainPalette[15], mainPalette[17], mainPalette[19],
                        mainPalette[21]},
                new int[]{mainPalette[9], mainPalette[11], mainPalette[13],
                        mainPalette[15], mainPalette[17], mainPalette[19],
                        mainPalette[21]},
                new int[]{mainPalette[9], altPalette[45], altPalette[45],
                        altPalette[45], altPalette[45], mainPalette[19],
                        mainPalette[21]},
                new int[]{mainPalette[9], altPalette[45], altPalette[45],
                        altPalette[45], altPalette[45], mainPalette[19],
                        mainPalette[21]},
                new int[]{mainPalette[9], altPalette[45], altPalette[45],
                        altPalette[45], altPalette[45], mainPalette[19],
                        mainPalette[21]},
                new int[]{mainPalette[9], mainPalette[17], mainPalette[17],
                        mainPalette[17], mainPalette[17], mainPalette[19],
                        mainPalette[21]},
                new int[]{mainPalette[9], mainPalette[17], mainPalette[17],
                        mainPalette[17], mainPalette[17], mainPalette[19],
                        mainPalette[21]},
                new int[]{mainPalette[9], mainPalette[11], mainPalette[15],
                        mainPalette[15], mainPalette[17], mainPalette[19],
                        mainPalette[21]},
                new int[]{mainPalette[9], mainPalette[11], mainPalette[15],
                        mainPalette[15], mainPalette[17], mainPalette[19],
                        mainPalette[21]},
                new int[]{mainPalette[9], mainPalette[11], mainPalette[15],
                        mainPalette[15], mainPalette[17], mainPalette[19],
                        mainPalette[21]},
                new int[]{mainPalette[9], mainPalette[11], mainPalette[13],
                        mainPalette[15], mainPalette[17], mainPalette[19],
                        mainPalette[21]},
                new int[]{mainPalette[9], mainPalette[11], mainPalette[13],
                        mainPalette[15], mainPalette[17], mainPalette[19],
                        mainPalette[21]},
                new int[]{mainPalette[9], mainPalette[11], mainPalette[13],
                        mainPalette[15], mainPalette[17], mainPalette[19],
                        mainPalette[21]},
                new int[]{mainPalette[9], mainPalette[11], mainPalette[13],
                        mainPalette[15], mainPalette[17], mainPalette[19],
                        mainPalette[21]},
                new int[]{mainPalette[9], mainPalette[11], mainPalette[13],
                        mainPalette[15], mainPalette[17], mainPalette[19],
                        mainPalette[21]}};

        // Built only from altPalette; rows 4 to 7 repeat altPalette[17] across columns 1 to 4, and
        // rows 8 to 10 use entry 15 for both columns 2 and 3.
        zoomColorsAlt = new int[][]{
                new int[]{altPalette[9], altPalette[11], altPalette[13],
                        altPalette[15], altPalette[17], altPalette[19],
                        altPalette[21]},
                new int[]{altPalette[9], altPalette[11], altPalette[13],
                        altPalette[15], altPalette[17], altPalette[19],
                        altPalette[21]},
                new int[]{altPalette[9], altPalette[11], altPalette[13],
                        altPalette[15], altPalette[17], altPalette[19],
                        altPalette[21]},
                new int[]{altPalette[9], altPalette[11], altPalette[13],
                        altPalette[15], altPalette[17], altPalette[19],
                        altPalette[21]},
                new int[]{altPalette[9], altPalette[17], altPalette[17],
                        altPalette[17], altPalette[17], altPalette[19],
                        altPalette[21]},
                new int[]{altPalette[9], altPalette[17], altPalette[17],
                        altPalette[17], altPalette[17], altPalette[19],
                        altPalette[21]},
                new int[]{altPalette[9], altPalette[17], altPalette[17],
                        altPalette[17], altPalette[17], altPalette[19],
                        altPalette[21]},
                new int[]{altPalette[9], altPalette[17], altPalette[17],
                        altPalette[17], altPalette[17], altPalette[19],
                        altPalette[21]},
                new int[]{altPalette[9], altPalette[11], altPalette[15],
                        altPalette[15], altPalette[17], altPalette[19],
                        altPalette[21]},
                new int[]{altPalette[9], altPalette[11], altPalette[15],
                        altPalette[15], altPalette[17], altPalette[19],
                        altPalette[21]},
                new int[]{altPalette[9], altPalette[11], altPalette[15],
                        altPalette[15], altPalette[17], altPalette[19],
                        altPalette[21]},
                new int[]{altPalette[9], altPalette[11], altPalette[13],
                        altPalette[15], altPalette[17], altPalette[19],
                        altPalette[21]},
                new int[]{altPalette[9], altPalette[11], altPalette[13],
                        altPalette[15], altPalette[17], altPalette[19],
                        altPalette[21]},
                new int[]{altPalette[9], altPalette[11], altPalette[13],
                        altPalette[15], altPalette[17], altPalette[19],
                        altPalette[21]},
                new int[]{altPalette[9], altPalette[11], altPalette[13],
                        altPalette[15], altPalette[17], altPalette[19],
                        altPalette[21]},
                new int[]{altPalette[9], altPalette[11], altPalette[13],
                        altPalette[15], altPalette[17], altPalette[19],
                        altPalette[21]}};

        int[] update = new int[]{Color.rgb(254, 249, 114),
                Color.rgb(254, 249, 114), Color.rgb(254, 249, 114),
                mainPalette[0], mainPalette[0], Color.DKGRAY, Color.DKGRAY,
                Color.DKGRAY};

        // Runs after zoomColors and zoomColorsAlt are built, so these edits reach only code that
        // reads the palettes or lineColors directly.
        if (customColorsEnabled) {
            // Sets mainPalette entries 1 to 5 to the same gray they already hold, and the next
            // five lines give altPalette entries 1 to 5 that gray in place of their distinct
            // tints.
            mainPalette[1] = Color.rgb(235, 234, 232);
            mainPalette[2] = Color.rgb(235, 234, 232);
            mainPalette[3] = Color.rgb(235, 234, 232);
            mainPalette[4] = Color.rgb(235, 234, 232);
            mainPalette[5] = Color.rgb(235, 234, 232);
            altPalette[1] = Color.rgb(235, 234, 232);
            altPalette[2] = Color.rgb(235, 234, 232);
            altPalette[3] = Color.rgb(235, 234, 232);
            altPalette[4] = Color.rgb(235, 234, 232);
            altPalette[5] = Color.rgb(235, 234, 232);
            // Replaces the initial colors of mainPalette entries 6 and 7.
            mainPalette[6] = Color.rgb(172, 219, 149);
            mainPalette[7] = Color.rgb(154, 186, 216);
            mainPalette[34] = Color.rgb(86, 121, 190);
            // Entry 35 of mainPalette gets a new blue, while entry 34 keeps the value it was built
            // with.
            mainPalette[35] = Color.rgb(40, 114, 190);
            mainPalette[36] = Color.GRAY;
            altPalette[36] = Color.GRAY;
            altPalette[23] = Color.rgb(158, 191, 226);
            // Entry 35 of altPalette becomes white, where it was built as a blue.
            altPalette[35] = Color.rgb(255, 255, 255);
            mainPalette[23] = Color.rgb(115, 115, 115);
            // Each entry becomes rgb(80, 80, 80) except index 41, which becomes rgb(0, 0, 0): the
            // three channels start at 0 and only indices other than 41 raise them to 80.
            for (int index = 0; index < lineColors.length; index++) {
                // This alias points at the same array, so the write below changes lineColors
                // itself.
                int[] colors = lineColors;
                int green = 0;
                int blue = 0;
                int red = 0;
                if (index != 41) {
                    green = 80;
                    blue = 80;
                    red = 80;
                }
                colors[index] = Color.rgb(red, green, blue);
            }
        }

        // Allocates 64 flags and sets each to true, so every index from 0 to 63 reads as true once
        // the class is initialized.
        loadedFlags = new boolean[64];
        StringBuffer dbgBuf = new StringBuffer();
        for (int i = 0; i < loadedFlags.length; i++) {
            loadedFlags[i] = true;
        }
    }
}
