package unnamed;

import java.util.function.BooleanSupplier;

import net.telrario.officereader.ui.activities.ViewCsvActivity;

/** Tells the tablet footer whether its actions may run: kind 21, while the CSV viewer is interactive. */
public final class FooterMenuCallback implements BooleanSupplier {
    public final byte kind;
    public final Object target;

    public FooterMenuCallback(byte kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public boolean getAsBoolean() {
        return ((ViewCsvActivity) target).isInteractive();
    }
}
