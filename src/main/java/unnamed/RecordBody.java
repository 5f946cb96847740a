// The payload of a request record.
package unnamed;

public class RecordBody {
}
