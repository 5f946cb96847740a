// DeferredCall's kind 2 (a sheet bundle lookup); no constructor reaches it, kept out of the build
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;

final class DeferredCallDeadKinds {

    static Object get(byte b, Object obj, String str, Serializable serializable) {
        switch (b) {
            case 2:
                SheetBundle bundle = (SheetBundle) obj;
                String sheetKey = (String) serializable;
                // Takes the first entry accepted by a predicate built from str and maps it through
                // a function bound to bundle and sheetKey; FALSE comes back when no entry matches
                // or the mapping yields null.
                return (Boolean) ((ArrayList) bundle.entries).stream().filter(new CapturedPredicate(str, (byte) 7)).findFirst()
                        .map(new CapturedFunction(bundle, sheetKey, (byte) 10)).orElse(Boolean.FALSE);
        }
        return null;
    }
}
