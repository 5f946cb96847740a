// Receives each frame of a value animation: the animated value and the end value it runs to.
package unnamed;

public interface AnimationTarget {
    void update(float animatedValue, float value);
}
