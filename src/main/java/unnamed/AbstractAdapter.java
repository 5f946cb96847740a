/*
 * Adapts any Adaptable: an AbstractAdapter passes through, others get a ForwardingAdapter wrapper.
 */
package unnamed;

public abstract class AbstractAdapter extends BaseAdapter {
   public static AbstractAdapter wrap(Adaptable router) {
      return router instanceof AbstractAdapter ? (AbstractAdapter)router : new ForwardingAdapter(router);
   }
}
