/*
 * Helpers that match typed text against names that may carry Czech accents.
 */
package com.fenvalix.common.util.string;

import com.fenvalix.common.logging.Logger;

public class StringUtil {

    /**
     * Maps only lowercase accented letters to their plain form; uppercase letters such as 'Č' and
     * every other character come back unchanged.
     */
    public static char removeDiacritic(char c) {
        if (c == 'á') return 'a';
        else if (c == 'é') return 'e';
        else if (c == 'ě') return 'e';
        else if (c == 'í') return 'i';
        else if (c == 'ó') return 'o';
        else if (c == 'ů') return 'u';
        else if (c == 'ú') return 'u';
        else if (c == 'č') return 'c';
        else if (c == 'ď') return 'd';
        else if (c == 'ň') return 'n';
        else if (c == 'ř') return 'r';
        else if (c == 'š') return 's';
        else if (c == 'ť') return 't';
        else if (c == 'ž') return 'z';
        else return c;
    }

    /**
     * Prefix test: each character of part must equal name's character at that index or that
     * character with its accent stripped. So "Pra" matches "Práha", but "Prá" does not match
     * "Praha", and an empty part matches any name.
     */
    public static boolean matchesDiacritic(String part, String name) {
        try {

            if (part.length() > name.length()) return false;

            for (int i = 0; i < part.length(); i++) {
                if (part.charAt(i) != name.charAt(i) && part.charAt(i) != StringUtil.removeDiacritic(name.charAt(i))) return false;
            }

        } catch (Exception e) {
            Logger.logSevere(e);
        }

        return true;
    }
}
