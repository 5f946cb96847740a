// The one shared service object that SharedServiceProvider hands out; the first commit calls none of its members.
package unnamed;

public final class SharedService {
}
