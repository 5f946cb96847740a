/*
 * Serializable singleton chronology that supplies the Gregorian leap-year rule.
 */
package unnamed;

import java.io.Serializable;

public final class IsoChronology extends BaseChronology implements Serializable {
   private static final long serialVersionUID = -1440403870442975015L;
   public static final IsoChronology INSTANCE = new IsoChronology();

   public static boolean isLeapYear(long year) {
      boolean leap;
      // Worked: 2024 divides by 4 but not by 100, so it is a leap year; 1900 divides by 100 but
      // not by 400, so it is not; 2000 divides by 400, so it is. The mask test also holds for
      // negative years.
      if ((3L & year) == 0L && (year % 100L != 0L || year % 400L == 0L)) {
         leap = true;
      } else {
         leap = false;
      }

      return leap;
   }

   /**
    * Deserialization gives back the shared INSTANCE instead of a second copy.
    */
   private Object readResolve() {
      return INSTANCE;
   }

   public IsoChronology() {
      super(0);
   }
}
