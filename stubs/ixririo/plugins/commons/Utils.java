// Replacement for the maker's commons text helpers.
package ixririo.plugins.commons;

public class Utils {
    /** The number with the Russian form of the word that follows it: 1 раз, 2 раза, 5 раз, 11 раз, 21 раз. */
    public static String numeralInCase(int n, String one, String few, String many) {
        int units = n % 10;

        if (n % 100 / 10 == 1)
            return n + " " + many;

        return n + " " + (units == 1 ? one : units >= 2 && units <= 4 ? few : many);
    }
}
