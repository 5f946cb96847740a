/*
 * Function over a doughnut chart's pie series: kind 0 fetches the series at an Integer index, and
 * any other kind inserts a new series there and returns it.
 */
package unnamed;

import java.util.function.Function;

import org.openxmlformats.schemas.drawingml.x2006.chart.CTPieSer;
import org.openxmlformats.schemas.drawingml.x2006.chart.impl.CTDoughnutChartImpl;

public final class DoughnutSeriesFunction implements Function {
   public final byte kind;

   public final CTDoughnutChartImpl chart;

   @Override
   public final Object apply(Object value) {
      switch (this.kind) {
         case 0:
            int index = (Integer)value;
            // Both branches lock the chart's monitor and check it is not orphaned before touching
            // its store; a missing series becomes IndexOutOfBoundsException rather than a null
            // result.
            synchronized(this.chart.monitor()) {
               CTPieSer series = this.chart.getSerArray(index);
               if (series == null) {
                  throw new IndexOutOfBoundsException();
               }

               return series;
            }
         default:
            int insertIndex = (Integer)value;
            synchronized(this.chart.monitor()) {
               return this.chart.insertNewSer(insertIndex);
            }
      }
   }

   public DoughnutSeriesFunction(CTDoughnutChartImpl chart, byte kind) {
      this.kind = kind;
      this.chart = chart;
   }
}
