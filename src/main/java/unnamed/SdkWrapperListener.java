package unnamed;

import dramerex.z11;
import dramerex.z11$a;

public final class SdkWrapperListener extends z11$a {

  public SdkWrapperListener(z11 adWrapper) {
    super(adWrapper);
  }
}
