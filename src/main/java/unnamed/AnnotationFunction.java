/*
 * Wraps one schema annotation as a Function from an Integer index: kind 0 and 1 get or insert a
 * documentation entry, 2 gets an appinfo entry, and any other kind inserts one.
 */
package unnamed;

import java.util.function.Function;

import org.apache.xmlbeans.impl.xb.xsdschema.impl.AnnotationDocumentImpl;

public final class AnnotationFunction implements Function {
	public final byte kind;
	public final AnnotationDocumentImpl.AnnotationImpl annotation;

	public AnnotationFunction(AnnotationDocumentImpl.AnnotationImpl anno, byte kind) {
		this.kind = kind;
		this.annotation = anno;
	}

	@Override
	public final Object apply(Object v) {
		AnnotationDocumentImpl.AnnotationImpl pojo2 = this.annotation;
		// A non-Integer argument fails here with ClassCastException, and null fails with
		// NullPointerException.
		int idx = ((Integer) v).intValue();
		switch (kind) {
			case 0:
				return pojo2.getDocumentationArray(idx);
			case 1:
				return pojo2.insertNewDocumentation(idx);
			case 2:
				return pojo2.getAppinfoArray(idx);
			default:
				return pojo2.insertNewAppinfo(idx);
		}
	}

}
