// Replacement for the maker's commons shared random.
package ixririo.plugins.commons;

import java.util.Random;

public class Rand {
    public static final Random om = new Random();
}
