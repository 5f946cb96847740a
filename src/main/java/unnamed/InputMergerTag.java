package unnamed;

public abstract class InputMergerTag {
    public static final String TAG = WorkLogger.tagWithPrefix("InputMerger");
}
