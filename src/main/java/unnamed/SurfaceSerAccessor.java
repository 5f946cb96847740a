/*
 * Function from an Integer index to a series of a 3-D surface chart. Mode 0 fetches the series at
 * that index; mode 1 or any other value inserts a new series there. Each access holds the chart's
 * monitor lock.
 */
package unnamed;

import java.util.function.Function;

import org.openxmlformats.schemas.drawingml.x2006.chart.CTSurfaceSer;
import org.openxmlformats.schemas.drawingml.x2006.chart.impl.CTSurface3DChartImpl;

public final class SurfaceSerAccessor implements Function {

   public final byte mode;
   public final CTSurface3DChartImpl chart;


   public SurfaceSerAccessor(CTSurface3DChartImpl chart, byte mode) {
      this.mode = mode;
      this.chart = chart;
   }

   @Override
   public final Object apply(Object value) {
      byte mode = this.mode;
      CTSurface3DChartImpl chart = this.chart;
      int index = ((Integer)value).intValue();
      CTSurfaceSer ser;
      switch(mode) {
      case 0:
         synchronized(chart.monitor()) {
            ser = chart.getSerArray(index);
            // A null series becomes IndexOutOfBoundsException, so a missing index gives a
            // list-style error.
            if(ser == null) {
               throw new IndexOutOfBoundsException();
            }
         }

         return ser;
      default:
         synchronized(chart.monitor()) {
            ser = chart.insertNewSer(index);
         }

         return ser;
      }
   }
}
