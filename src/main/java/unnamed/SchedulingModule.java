// The scheduling configuration handed to a transport factory (the factory only records that it got one).
package unnamed;

public final class SchedulingModule {
}
