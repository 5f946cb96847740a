/*
 * Message type holding a repeated list of ItemEntry, run through GeneratedMessage2's
 * dispatch-by-operation scheme. A shared default instance is created and registered when the class
 * loads. Schema info, new instances, builders and the parser are all obtained through dispatch.
 */
package unnamed;

import java.util.List;

public final class ItemListMessage extends GeneratedMessage2
{
    private static final ItemListMessage DEFAULT_INSTANCE;
    private MessageList items;
    
    public ItemListMessage() {
        super();
        // A new message starts with the shared empty list, so getItems never returns null.
        this.items = MessageArrayList.EMPTY;
    }
    
    public static ItemListMessage getDefaultInstance() {
        return ItemListMessage.DEFAULT_INSTANCE;
    }
    
    @Override
    public final Object dispatch(final int n) {
        // The switch tests n - 1: op 3 gives the schema info naming ItemEntry as the element type,
        // 4 a new message, 5 a builder, 6 the default instance and 7 the parser. Any other op
        // gives null.
        switch (n - 1) {
            default: {
                return null;
            }
            case 2: {
                return new RawMessageInfo(ItemListMessage.DEFAULT_INSTANCE, "", new Object[] { "", ItemEntry.class });
            }
            case 3: {
                return new ItemListMessage();
            }
            case 4: {
                return new ItemListMessageBuilder(ItemListMessage.DEFAULT_INSTANCE);
            }
            case 5: {
                return ItemListMessage.DEFAULT_INSTANCE;
            }
            case 6: {
                return GeneratedMessage2.parserFor(ItemListMessage.class);
            }
        }
    }
    
    public final List getItems() {
        return this.items;
    }
    
    static {
        // Registration comes right after creation, so the default instance is known as soon as the
        // class is loaded.
        DEFAULT_INSTANCE = new ItemListMessage();
        GeneratedMessage2.registerDefaultInstance(ItemListMessage.class, DEFAULT_INSTANCE);
    }
}
