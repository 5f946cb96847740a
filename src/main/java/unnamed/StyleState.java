package unnamed;

/** A style value that a Transformer2 hands on (OptionFlags, ThemeStyle). */
public interface StyleState {
}
