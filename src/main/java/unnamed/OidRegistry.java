/*
 * Builds a fixed set of Key2 object-identifier nodes when the interface is initialized. Each base
 * arc is created from its full dotted string, and child arcs are attached with addChild using
 * dotted paths relative to that base. Both constants are computed in declaration order:
 * createOidRoot runs first, then registerOids.
 */
package unnamed;

public interface OidRegistry {
    /**
     * Holds only the node created last in createOidRoot, not any of the earlier base arcs.
     */
    Key2 oidRoot = createOidRoot();
    /**
     * registerOids returns true on every path, so this is true once initialization has finished.
     */
    boolean registered = registerOids();

    /**
     * Children are written relative to their base; for example, "6.3" is added under the node
     * built from "2.16.840.1.113733.1".
     */
    static Key2 createOidRoot() {
        Key2 arc113730 = new Key2("2.16.840.1.113730.1");
        arc113730.addChild("1");
        arc113730.addChild("2");
        arc113730.addChild("3");
        arc113730.addChild("4");
        arc113730.addChild("7");
        arc113730.addChild("8");
        arc113730.addChild("12");
        arc113730.addChild("13");
        Key2 arc113733 = new Key2("2.16.840.1.113733.1");
        arc113733.addChild("6.3");
        arc113733.addChild("6.9");
        arc113733.addChild("6.11");
        arc113733.addChild("6.13");
        arc113733.addChild("6.15");
        arc113733.addChild("8.1");
        new Key2("2.16.840.1.113719").addChild("1.9.4.1");
        Key2 arc113533 = new Key2("1.2.840.113533.7");
        arc113533.addChild("65.0");
        arc113533.addChild("66.10");
        new Key2("1.3.6.1.5.5.8.1.2");
        new Key2("1.3.6.1.4.1.188.7.1.1.2");
        // arc3029 holds the Key2 that addChild("1") returns, so the next four children are added
        // to that node rather than to the node built from the constructor.
        Key2 arc3029 = new Key2("1.3.6.1.4.1.3029").addChild("1");
        arc3029.addChild("1.1");
        arc3029.addChild("1.2");
        arc3029.addChild("1.3");
        arc3029.addChild("1.4");
        Key2 arc1722 = new Key2("1.3.6.1.4.1.1722.12.2");
        arc1722.addChild("1.5");
        arc1722.addChild("1.8");
        arc1722.addChild("1.12");
        arc1722.addChild("1.16");
        arc1722.addChild("2.4");
        arc1722.addChild("2.5");
        arc1722.addChild("2.7");
        arc1722.addChild("2.8");
        // A second addChild is chained onto the Key2 returned for "3".
        arc1722.addChild("3").addChild("8");
        new Key2("1.3.6.1.4.1.11591.4.11");
        return new Key2("1.3.6.1.4.1.18227.2.1");
    }

    /**
     * Creates more arcs in the same way. The "80.9.1" node and its numbered children 0 to 17 are
     * each built from a full dotted string instead of through addChild.
     */
    static boolean registerOids() {
        new Key2("2.16.840.1.114027.80.4.1");
        new Key2("2.16.840.1.113894.746875.1.1");
        Key2 arc114027 = new Key2("2.16.840.1.114027.80.8.1");
        arc114027.addChild("26");
        arc114027.addChild("27");
        arc114027.addChild("34");
        arc114027.addChild("35");
        arc114027.addChild("28");
        arc114027.addChild("29");
        arc114027.addChild("31");
        arc114027.addChild("32");
        arc114027.addChild("33");
        arc114027.addChild("40");
        arc114027.addChild("41");
        arc114027.addChild("42");
        arc114027.addChild("43");
        arc114027.addChild("44");
        arc114027.addChild("45");
        arc114027.addChild("46");
        arc114027.addChild("47");
        arc114027.addChild("48");
        arc114027.addChild("49");
        arc114027.addChild("50");
        arc114027.addChild("51");
        arc114027.addChild("52");
        arc114027.addChild("53");
        new Key2("2.16.840.1.114027.80.9.1");
        new Key2("2.16.840.1.114027.80.9.1.0");
        new Key2("2.16.840.1.114027.80.9.1.1");
        new Key2("2.16.840.1.114027.80.9.1.2");
        new Key2("2.16.840.1.114027.80.9.1.3");
        new Key2("2.16.840.1.114027.80.9.1.4");
        new Key2("2.16.840.1.114027.80.9.1.5");
        new Key2("2.16.840.1.114027.80.9.1.6");
        new Key2("2.16.840.1.114027.80.9.1.7");
        new Key2("2.16.840.1.114027.80.9.1.8");
        new Key2("2.16.840.1.114027.80.9.1.9");
        new Key2("2.16.840.1.114027.80.9.1.10");
        new Key2("2.16.840.1.114027.80.9.1.11");
        new Key2("2.16.840.1.114027.80.9.1.12");
        new Key2("2.16.840.1.114027.80.9.1.13");
        new Key2("2.16.840.1.114027.80.9.1.14");
        new Key2("2.16.840.1.114027.80.9.1.15");
        new Key2("2.16.840.1.114027.80.9.1.16");
        new Key2("2.16.840.1.114027.80.9.1.17");
        return true;
    }
}
