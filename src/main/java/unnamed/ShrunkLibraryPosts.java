/* Posted steps of library classes known only by their shrunk names (dy5, dw4: a batch of geometry changes) (RunnableDispatcher kinds 3, 5); no constructor reaches it, kept out of the build. */
package unnamed;

import java.util.ArrayList;

final class ShrunkLibraryPosts {
    // RunnableDispatcher kind 3.
    static void kind3(Object target, Object argument) {
        ((dy5)target).g((fu4)argument, by6.a);
    }

    // RunnableDispatcher kind 5.
    static void kind5(Object target, Object argument) {
        dw4 batch = (dw4)target;
        ArrayList list = (ArrayList)argument;
        // The batch is applied only while batch.g.e still points at it, a() is false, batch.g is
        // not recycled and its S equals batch.a; otherwise the whole posted step does nothing.
        if(batch.g.e == batch && !batch.a() && !batch.g.recycled && batch.g.S == batch.a) {
           // Clearing e before the changes are applied means a later post of the same batch fails
           // the check above.
           batch.g.e = null;

           int changeCount = list.size();
           for(int changeIndex = 0; changeIndex < changeCount; ++changeIndex) {
              cw4 change = (cw4)list.get(changeIndex);
              // A change whose a.c no longer equals b is skipped whole, and its a.d is not set.
              if(change.a.c == change.b) {
                 // With b null, c replaces a.c directly, and M and E(false) are touched only if M
                 // still maps a.a to this same entry.
                 if(change.b == null) {
                    change.a.c = change.c;
                    if(batch.g.M.get(change.a.a) == change.a) {
                       batch.g.M.a(change.a.a, change.a);
                       batch.g.E(false);
                    }
                 } else {
                    // Items are paired by index, so c must hold at least as many items as b.
                    for(int itemIndex = 0; itemIndex < change.b.size(); ++itemIndex) {
                       mv5 rectF1 = (mv5)change.b.get(itemIndex);
                       mv5 rectF2 = (mv5)change.c.get(itemIndex);
                       if(rectF1 != null && rectF2 != null) {
                          rectF1.c = rectF2.c;
                       }
                    }
                 }

                 ArrayList updated = change.c;
                 int updatedCount = updated.size();
                 for(int itemIndex = 0; itemIndex < updatedCount; ++itemIndex) {
                    mv5 item = (mv5)updated.get(itemIndex);
                    if(item != null && item.c == null) {
                       break;
                    }
                 }

                 change.a.d = true;
              }
           }

           // The callback runs once, after every change, and before A().
           wv4 callback = batch.c;
           if(callback != null) {
              callback.run();
           }

           batch.g.A();
        }
    }
}
