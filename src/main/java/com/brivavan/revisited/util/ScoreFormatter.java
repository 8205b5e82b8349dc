package com.brivavan.revisited.util;

import com.brivavan.revisited.TableView;

/**
 * The ScoreFormatter formats a score to show it as a string, and parses
 * such a string back into a score.
 *
 */
public class ScoreFormatter
{
    /**
     * Score offset applied per difficulty level.
     */
    private static final long PLAYER_OFFSET = 100000000000L;

    public static String formatScore(long score)
    {
        long displayScore = score;
        // Offset the score by the difficulty level
        int ordinal = TableView.gameManager.getCurrentGame().difficulty.ordinal();
        // Each difficulty level adds ordinal times 10^11. Score 1234 at ordinal 2 shows as "200
        // 000 001 234".
        if(ordinal > 0)
            displayScore += PLAYER_OFFSET * ordinal;
        
        String numericScore = Long.toString(displayScore);

        // Format the numeric score so it is easier to read, eg 34 467 455 443
        StringBuilder sb = new StringBuilder(numericScore);
        // Walks left from the last digit and inserts a space before every third digit. Inserting
        // to the right leaves earlier positions unchanged.
        int groupSize = sb.length() - 1;
        int inc = 0;
        for(int g = groupSize; g > 0; g--) {
            inc++;
            if(inc == 3) {
                sb.insert(g, ' ');
                inc = 0;
            }
        }
        return sb.toString();
    }

    public static long parseScore(String rawScore)
    {
        // Any text other than digits and spaces makes Long.parseLong throw NumberFormatException.
        String withoutSpace = rawScore.replace(" ", "");
        long originalScore = Long.parseLong(withoutSpace);
        // The modulo removes the difficulty offset. A raw score of 10^11 or more loses its high
        // digits the same way.
        if(originalScore >= PLAYER_OFFSET)
            originalScore = originalScore % PLAYER_OFFSET;
        return originalScore;
    }
}
