package unnamed;

import java.util.List;

// An RTF style sheet entry: its control words, the style it is based on, and whether it can be applied.
public final class StyleDefinition {
    public final List controls;
    public Integer basedOn;
    public boolean unsupported;

    public StyleDefinition(List controls) {
        this.controls = controls;
    }
}
