// Told each index that a SwitchingIntOperator passes through.
package unnamed;

public interface IndexListener {
    void onIndex(int index);
}
