/* Runs one posted step by kind: 0 rethrows an error on the main thread, 3 hands billing its context,
   9 reports a failed code-editor save, 16 tells a state holder's listeners its new value. */
package unnamed;

import java.util.List;
import java.util.function.Consumer;

import net.telrario.officereader.viewmodels.CodeEditorViewModel;

public final class ErrorRunnable implements Runnable {
    public final byte kind;
    public final Object target;
    public final Object arg;

    public ErrorRunnable(Object target, Object arg, byte kind) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
    }

    public ErrorRunnable(Object target, byte kind) {
        this(target, null, kind);
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                throw (Error) target;
            case 3:
                ((BillingManager) target).contextHolder = (ContextHolder) arg;
                return;
            case 9: {
                CodeEditorViewModel viewModel = (CodeEditorViewModel) target;
                if (viewModel.cleared) return;
                viewModel.saving = false;
                viewModel.error = CodeEditorViewModel.ERROR_SAVE;
                viewModel.publishState();
                return;
            }
            default: {
                ClientStateHolder holder = (ClientStateHolder) arg;
                for (Object listener : (List<?>) target) {
                    ((Consumer<Object>) listener).accept(holder.currentValue);
                }
            }
        }
    }
}
