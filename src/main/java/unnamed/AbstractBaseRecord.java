/*
 * Abstract record base that always passes 0 up to BaseRecordHolder.
 */
package unnamed;

public abstract class AbstractBaseRecord extends BaseRecordHolder implements RecordMarker {

	public static final int FLAGS_NONE = 0;

	protected AbstractBaseRecord() {

		super(0);

	}

}
