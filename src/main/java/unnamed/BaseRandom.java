/* Base of the app's random number sources; java.util.Random. */
package unnamed;

import java.util.Random;

public abstract class BaseRandom extends Random {
}
