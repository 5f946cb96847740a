// Logger2 under the name the spreadsheet and HWP readers use.
package unnamed;

public final class Logger3 extends Logger2 {
    private Logger3() {
    }
}
