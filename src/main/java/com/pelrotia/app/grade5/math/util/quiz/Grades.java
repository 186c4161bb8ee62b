/*
 * Maps a score to a grade letter and exposes the score thresholds. gradeLetter answers only for
 * exact threshold scores, so 13 gives "B+" while 12 gives "". isDistinction needs at least
 * thresholds[4], which is 13.
 */
package com.pelrotia.app.grade5.math.util.quiz;

public class Grades {

    private static final int[] thresholds = { 0, 3, 7, 10, 13, 17, 20 };

    public static String gradeLetter(int result) {
        switch (result) {
            case 0:
                return "E";
            case 3:
                return "D";
            case 7:
                return "C-";
            case 10:
                return "B-";
            case 13:
                return "B+";
            case 17:
                return "A";
            case 20:
                return "A+";
            default:
                return "";
        }
    }

    /**
     * Valid points are 0 to 6, and any other index throws ArrayIndexOutOfBoundsException.
     */
    public static int thresholdAt(int point) {
        return thresholds[point];
    }

    public static boolean isPassingGrade(int result) {
        return result >= 4;
    }

    public static boolean isDistinction(int result) {
        return result >= thresholds[4];
    }

}
