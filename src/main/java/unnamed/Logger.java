// Logger2 under the name the ODF preview and the windowed text editor use.
package unnamed;

public final class Logger extends Logger2 {
    private Logger() {
    }
}
