/*
 * Runs one step of a pending billing request, chosen by id. Id 0 sends the request through the
 * connection's client and posts a 30-second follow-up. Any other id is that follow-up, which calls
 * owner.finish(index, 2). Each client call reports back through an EventDispatcher built with the
 * same owner, client and index.
 */
package unnamed;

public final class PurchaseRetryRunnable implements Runnable {
   public final byte id;
   public final PendingPurchase owner;
   public final int index;

   public PurchaseRetryRunnable(PendingPurchase owner, int index, byte id) {
      this.id = id;
      this.owner = owner;
      this.index = index;
   }

   @Override
   public final void run() {
      PendingPurchase owner = this.owner;
      int index = this.index;
      switch (this.id) {
         case 0:
            // An inactive index returns without calling the client or posting the follow-up.
            if (owner.isActive(index)) {
               BillingConnection connection = owner.connection;
               PurchaseClient client = connection.client;
               PurchaseRetryRunnable retry = new PurchaseRetryRunnable(owner, index, (byte) 1);
               // The follow-up is stored on owner and posted before the client call, so it is
               // already pending when the request goes out.
               owner.retryTask = retry;
               connection.handler.postDelayed(retry, 30000L);
               // queryOnly only queries purchases of owner.productType; otherwise the token is
               // acknowledged or consumed.
               if (owner.queryOnly) {
                  QueryParamsBuilder builder = new QueryParamsBuilder();
                  builder.productType = owner.productType;
                  client.queryPurchases(builder.build(), new EventDispatcher(owner, client, index));
               } else {
                  boolean acknowledge = owner.acknowledge;
                  String purchaseToken = owner.purchaseToken;
                  // Acknowledging uses TokenParams tag 8 and consuming uses tag 7; both need a
                  // non-null purchase token.
                  if (acknowledge) {
                     if (purchaseToken != null) {
                        TokenParams params = new TokenParams((byte) 8);
                        params.purchaseToken = purchaseToken;
                        client.acknowledge(params, new EventDispatcher(owner, client, index));
                     } else {
                        ErrorReporter2.fail("Purchase token must be set");
                     }
                  } else if (purchaseToken != null) {
                     TokenParams params = new TokenParams((byte) 7);
                     params.purchaseToken = purchaseToken;
                     client.consume(params, new EventDispatcher(owner, client, index));
                  } else {
                     ErrorReporter2.fail("Purchase token must be set");
                  }
               }
            }

            return;
         default:
            owner.finish(index, 2);
      }
   }
}
