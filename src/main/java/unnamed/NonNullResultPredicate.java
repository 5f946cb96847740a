/*
 * Accepts only non-null values after casting to ParseResult, so another non-null type throws
 * ClassCastException.
 */
package unnamed;

import com.github.javaparser.ParseResult;

import java.util.Objects;
import java.util.function.Predicate;

public final class NonNullResultPredicate
implements Predicate {
    @Override
    public final boolean test(Object result) {
        return Objects.nonNull((ParseResult)result);
    }
}
