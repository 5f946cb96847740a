package unnamed;

import java.io.IOException;

/** Delimited text whose data does not fit a worksheet (an open quote, too many rows or columns). */
public class DataFormatException2 extends IOException {
    public DataFormatException2(String message) {
        super(message);
    }
}
