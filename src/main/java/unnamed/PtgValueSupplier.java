/*
 * A Supplier that reads one value from an AbstractFunctionPtg, chosen by type. Type 0 returns f, 1
 * returns y applied to f, 2 returns e, and 3 returns whether f equals 255. Any other type returns
 * c.
 */
package unnamed;

import java.util.function.Supplier;

import org.apache.poi.ss.formula.ptg.AbstractFunctionPtg;

public final class PtgValueSupplier implements Supplier {
  public final byte type;
  public final AbstractFunctionPtg ptg;

  public PtgValueSupplier(AbstractFunctionPtg ptg, byte
                          type) {
    this.type = type;
    this.ptg = ptg;
  }

  @Override public final Object get() {
    byte type;
    AbstractFunctionPtg ptg;
    ptg = this.ptg;
    type = this.type;

    switch (type) {
      case 0: {
        return ptg.f;
      }
      case 1: {
        return ptg
              .y(ptg.f);
      }
      case 2: {
        return ptg
              .e;
      }
      case 3: {
        boolean matches = false;
        if (ptg
            .f == 255) {
          matches = true;
        }
        // The comparison result is returned boxed as a Boolean.
        return matches;
      }
      default: {
        return ptg.c;
      }
    }
  }
}
