package unnamed;

/** The same activity-result contract under the name some screens use. */
public class ActivityResultContract extends ActivityResultContractHolder {
    public ActivityResultContract(byte kind) {
        super(kind);
    }
}
