/*
 * When the class is first initialized, creates a ConfigPermission for each of six named EC and DH
 * default settings; none of the objects is kept.
 */
package unnamed;

public final class EcDefaultsInitializer {

    static {
        new ConfigPermission("threadLocalEcImplicitlyCa");
        new ConfigPermission("ecImplicitlyCa");
        new ConfigPermission("threadLocalDhDefaultParams");
        new ConfigPermission("DhDefaultParams");
        new ConfigPermission("acceptableEcCurves");
        new ConfigPermission("additionalEcParameters");
    }
}
