package unnamed;

import java.util.function.IntFunction;

import net.telrario.officereader.ui.ConvertFormatDialog;

/** Gives the convert dialog the same target details for every offer (kind 0). */
public final class TargetDetailsFunction implements IntFunction<ConvertFormatDialog.TargetDetails> {
    public final byte kind;
    public final ConvertFormatDialog.TargetDetails details;

    public TargetDetailsFunction(byte kind, ConvertFormatDialog.TargetDetails details) {
        this.kind = kind;
        this.details = details;
    }

    @Override
    public ConvertFormatDialog.TargetDetails apply(int index) {
        return details;
    }
}
