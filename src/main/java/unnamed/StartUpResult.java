/* The WebView start-up report: blocking locations, asynchronous ones (null when the provider cannot tell) and the raw result. */
package unnamed;

import java.util.List;

import org.chromium.support_lib_boundary.WebViewStartUpResultBoundaryInterface;

public final class StartUpResult {
    public final List<StartUpLocation> blockingLocations;
    public final List<StartUpLocation> asyncLocations;
    public final WebViewStartUpResultBoundaryInterface result;
    public final byte kind;

    public StartUpResult(List<StartUpLocation> blockingLocations, List<StartUpLocation> asyncLocations,
                         WebViewStartUpResultBoundaryInterface result, byte kind) {
        this.blockingLocations = blockingLocations;
        this.asyncLocations = asyncLocations;
        this.result = result;
        this.kind = kind;
    }
}
