// The stage of a rewarded-ad offer that a timeout watches: loading the ad, or showing it.
package unnamed;

public enum AdStage {
    LOAD, SHOW
}
