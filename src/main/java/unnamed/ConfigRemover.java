/*
 * Consumer that removes one indexed entry from an XMLBeans config element, with the target list
 * chosen by the kind fixed at construction.
 */
package unnamed;

import java.util.function.Consumer;

import org.apache.xmlbeans.impl.xb.xmlconfig.impl.ConfigDocumentImpl;

public final class ConfigRemover implements Consumer {
  public final ConfigDocumentImpl.ConfigImpl config;
  public final byte kind;

  public ConfigRemover(ConfigDocumentImpl.ConfigImpl config, byte kind) {
    this.kind = kind;
    this.config = config;
  }

  @Override
  public final void accept(Object x) {
    // Kind 0 removes a namespace, 1 an extension and 2 a usertype; any other value removes a
    // qname. The argument is always cast to Integer, so a non-Integer argument throws
    // ClassCastException.
    switch (kind) {
      case 0:
        {
          final Integer index = (Integer) x;
          config.removeNamespace(index);
        }
        return;
      case 1:
        {
          final Integer index = (Integer) x;
          config.removeExtension(index);
        }
        return;
      case 2:
        {
          final Integer index = (Integer) x;
          config.removeUsertype(index);
        }
        return;
      default:
        {
          final Integer index = (Integer) x;
          config.removeQname(index);
        }
        return;
    }
  }
}
