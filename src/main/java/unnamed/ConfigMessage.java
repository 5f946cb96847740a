/*
 * A protobuf-lite style message holding a name and an enabled flag. parseFrom reads one from a
 * stream through the shared default instance, and dispatch answers the framework's numbered
 * requests for metadata, new instances, the default instance and the parser.
 */
package unnamed;

import com.google.protobuf.ExtensionRegistryLite;

import java.io.InputStream;

public final class ConfigMessage extends ProtoMessage2 {
   private static final ConfigMessage DEFAULT_INSTANCE;
   private int bitField0;
   private String name = "";
   private boolean enabled;
   private ProtoList nameSchema;
   private int count;
   private boolean firstOption;
   private boolean secondOption;
   private boolean thirdOption;


   public final String getName() {
      return this.name;
   }

   public final boolean isEnabled() {
      return this.enabled;
   }

	@Override
	public final Object dispatch(int methodToInvoke) {
		// The switch is on methodToInvoke minus one, so requests 1, 3, 4, 5, 6 and 7 are answered,
		// while 2 and any other value return null.
		switch (methodToInvoke - 1) {
			case 0:
				return (byte) 1;
			case 2:
				Object[] packedFields = new Object[]{"", "", "", "", "", ValueVerifier.DEFAULT, "", "", ""};
				return new RawMessageInfo(DEFAULT_INSTANCE, "", packedFields);
			case 3:
				return new ConfigMessage();
			case 4:
				return new DefaultInstanceWrapper(DEFAULT_INSTANCE);
			case 5:
				return DEFAULT_INSTANCE;
			case 6:
				return ProtoMessage2.parserFor(ConfigMessage.class);
			default:
				return null;
		}
	}

   public static ConfigMessage parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws FlaggedIOException {
		ProtoMessage2 result = ProtoMessage2.parseMessage(DEFAULT_INSTANCE, CodedInput.fromStream(input), extensionRegistry);
      ProtoMessage2.ensureInitialized(result);
		return (ConfigMessage) result;
   }

   public ConfigMessage() {
      // Starts the list field at the shared empty list, so it is never null on a new instance.
      this.nameSchema = EmptyProtoList.INSTANCE;
   }

   static {
      ConfigMessage defaultInstance = new ConfigMessage();
      DEFAULT_INSTANCE = defaultInstance;
      ProtoMessage2.registerDefault(ConfigMessage.class, defaultInstance);
   }
}
