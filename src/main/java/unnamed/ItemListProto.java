/*
 * Message type with one list field of items that starts as the shared empty list; a default
 * instance is created and registered with ProtoMessage2 at class load.
 */
package unnamed;

import java.util.List;

public final class ItemListProto extends ProtoMessage2
{
    private static final ItemListProto DEFAULT_INSTANCE;
    private ProtoList items;
    
    public static ItemListProto getDefaultInstance() {
        return ItemListProto.DEFAULT_INSTANCE;
    }
    
    @Override
    public final Object dynamicMethod(final int n) {
        // Dispatches on n-1: n=1 returns byte 1, n=3 the RawMessageInfo naming ItemMessage, n=4 a
        // new instance, n=5 a DefaultInstanceWrapper, n=6 the default instance and n=7 the parser;
        // n=2 and any other value return null.
        switch (n - 1) {
            case 0: {
                return (byte) 1;
            }
            case 5: {
                return ItemListProto.DEFAULT_INSTANCE;
            }
            case 4: {
                return new DefaultInstanceWrapper(ItemListProto.DEFAULT_INSTANCE);
            }
            case 3: {
                return new ItemListProto();
            }
            case 2: {
                final Object[] array = { "", ItemMessage.class };
                return new RawMessageInfo(ItemListProto.DEFAULT_INSTANCE, "", array);
            }
            case 6: {
                return ProtoMessage2.parserFor(ItemListProto.class);
            }
            default: {
                return null;
            }
        }
    }
    
    public final List getItems() {
        return this.items;
    }
    
    static {
        ProtoMessage2.registerDefaultInstance(ItemListProto.class, DEFAULT_INSTANCE = new ItemListProto());
    }
    
    public ItemListProto() {
        this.items = EmptyProtoList.EMPTY;
    }
}
