/*
 * Encoder that writes a LogEvent as two fields: its privacy context and a product ID origin that
 * is always EVENT_OVERRIDE. The event must be a LogEventImpl, because the context is read from
 * that class directly.
 */
package unnamed;

import java.io.IOException;

public final class EventEncoder implements Encoder {
   public static final EventEncoder INSTANCE = new EventEncoder();
   public static final FieldName PRIVACY_CONTEXT_KEY = FieldName.named("privacyContext");
   public static final FieldName PRODUCT_ID_ORIGIN_KEY = FieldName.named("productIdOrigin");

   @Override
   public final void encode(Object value, Object output) throws IOException {
      LogEvent event = (LogEvent) value;
      ValueWriter writer = (ValueWriter) output;
      PrivacyContext privacyContext = ((LogEventImpl) event).privacyContext;
      writer.add(PRIVACY_CONTEXT_KEY, privacyContext);
      writer.add(PRODUCT_ID_ORIGIN_KEY, ProductIdOrigin.EVENT_OVERRIDE);
   }
}
