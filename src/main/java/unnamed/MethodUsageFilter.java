/*
 * Predicate that casts each value to MethodUsage and returns InterfaceExtensionImpl.a's answer;
 * values of other types fail the cast.
 */
package unnamed;

import com.github.javaparser.resolution.MethodUsage;

import java.util.function.Predicate;

import org.apache.xmlbeans.impl.config.InterfaceExtensionImpl;

public final class MethodUsageFilter implements Predicate {
   @Override
   public final boolean test(Object value) {
      return InterfaceExtensionImpl.a((MethodUsage)value);
   }
}
