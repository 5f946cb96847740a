/*
 * Function that takes an Integer index and, on the wrapped TestsImpl, either reads the test at
 * that index or inserts a new test there, depending on the allocation byte set at construction.
 */
package unnamed;

import java.util.function.Function;

import org.apache.xmlbeans.impl.xb.ltgfmt.impl.TestsDocumentImpl;

public final class TestsFunction implements Function {
    public final byte field$allocation;

    public final TestsDocumentImpl.TestsImpl tests$field;

    public TestsFunction(TestsDocumentImpl.TestsImpl testsimpl, byte allocation) {
        field$allocation = allocation;
        tests$field = testsimpl;
    }

    @Override
    public final Object apply(Object obj) {
        byte allocation = field$allocation;
        TestsDocumentImpl.TestsImpl testsimpl = tests$field;
        // The argument must be an Integer; unboxing a null throws NullPointerException.
        int index = (Integer) obj;
        // The allocation selects between reading and inserting a test at the index.
        switch (allocation) {
            case 0:
                return testsimpl.getTestArray(index);
            // Any allocation value other than 0 leads to an insert.
            default:
                return testsimpl.insertNewTest(index);
        }
    }
}
