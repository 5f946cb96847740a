/* Field descriptor annotation of the event encoders: the field's tag number. */
package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface DescriptorHolder {
    int tag();
}
