/* A segment of a concurrent linked list of segments (SegmentUtils hands one out). */
package unnamed;

public abstract class Segment {
}
