/*
 * Every setter writes to one or both of two targets kept side by side: a DialogParams built on a
 * context themed with the resolved alert theme, and an ActionMenuDialog sheet. Titles and messages
 * go to both; buttons go only to the params; menu and header go only to the sheet. create turns
 * the params into a new DialogHolder with title, message, a list or custom view, up to three
 * buttons and the listeners. build copies the public listener, pinned-id and layout fields onto
 * the sheet and returns its result.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.Collection;

/**
 * Builds either an alert dialog from its params (create) or an action sheet from a menu
 * (build); the screens use whichever form they need.
 */
public class DialogBuilder {
    public final Context context;
    public final int theme;
    public final Object params;
    /**
     * Made with the raw theme id, while the params get the resolved one.
     */
    private final ActionMenuDialog sheet;

    public Object listener;
    public Object itemClickListener;
    public Collection pinnedItemIds;
    /**
     * build prefers layoutRes when nonzero and falls back to layoutResId; with both zero the sheet
     * keeps its own layout.
     */
    public int layoutRes;
    public int layoutResId;
    public int footerLayoutRes;

    public DialogBuilder(Context context, int theme) {
        this.context = context;
        this.theme = theme;
        // A theme of 0 resolves to the theme's alertDialogTheme (see Dialog2), so list rows made
        // in create use dialog styling.
        int resolved = Dialog2.resolveDialogTheme(context, theme);
        this.params = new DialogParams(new android.view.ContextThemeWrapper(context, resolved));
        this.sheet = new ActionMenuDialog(context, theme);
    }

    private DialogParams dialogParams() {
        return (DialogParams) params;
    }

    public DialogBuilder setTitle(int titleRes) {
        // The params get the resolved text; the sheet is given the id and resolves it itself.
        dialogParams().title = context.getText(titleRes);
        sheet.setTitle(titleRes);
        return this;
    }

    public DialogBuilder setTitle(CharSequence title) {
        dialogParams().title = title;
        // Written straight into the sheet's field, unlike the id overload, which calls the sheet's
        // setTitle.
        sheet.title = title;
        return this;
    }

    public DialogBuilder setTitleRes(int titleRes) {
        return setTitle(titleRes);
    }

    public DialogBuilder setMessage(int messageRes) {
        return setMessage(context.getText(messageRes));
    }

    public DialogBuilder setMessage(CharSequence message) {
        dialogParams().message = message;
        sheet.message = message;
        return this;
    }

    public DialogBuilder setPositiveButton(int textRes, DialogInterface.OnClickListener l) {
        dialogParams().positiveButtonText = context.getText(textRes);
        dialogParams().positiveButtonListener = l;
        return this;
    }

    public DialogBuilder setNegativeButton(int textRes, DialogInterface.OnClickListener l) {
        dialogParams().negativeButtonText = context.getText(textRes);
        dialogParams().negativeButtonListener = l;
        return this;
    }

    public DialogBuilder setMenu(int menuRes) {
        sheet.setMenu(menuRes);
        return this;
    }

    public DialogBuilder setMenuRes(int menuRes) {
        return setMenu(menuRes);
    }

    public DialogBuilder setHeader(String header, String closeDescription) {
        sheet.setButtons(header, closeDescription);
        return this;
    }

    public DialogBuilder setHeaderWithIcon(int iconRes, String header, String closeDescription) {
        sheet.setTabbedButtons(iconRes, header, closeDescription);
        return this;
    }

    public DialogBuilder setButtons(int iconRes, String header, String closeDescription) {
        return setHeaderWithIcon(iconRes, header, closeDescription);
    }

    /** A header view of its own above the rows (0 for none), with a close button. */
    public DialogBuilder setHeaderLayout(int headerLayoutRes, String header, String closeDescription) {
        sheet.headerLayoutRes = headerLayoutRes;
        return setHeader(header, closeDescription);
    }

    /** The alert dialog described by the params. */
    public DialogHolder create() {
        final DialogParams ps = dialogParams();
        final DialogHolder dialog = new DialogHolder(context, theme);
        // A custom title view replaces both the title and the icon.
        if (ps.customTitleView != null) {
            dialog.setCustomTitle(ps.customTitleView);
        } else {
            dialog.setTitle(ps.title);
            if (ps.icon != null) {
                dialog.setIcon(ps.icon);
            }
        }
        if (ps.message != null) {
            dialog.setMessage(ps.message);
        }
        View content = ps.view;
        // Items or an adapter replace any custom view with a ListView on the themed context; a
        // given adapter wins over items.
        if (ps.items != null || ps.adapter != null) {
            ListView list = new ListView(ps.context);
            // Single choice uses radio rows and checks checkedItem when it is 0 or more; -1 leaves
            // nothing checked.
            int layout = ps.isSingleChoice ? android.R.layout.simple_list_item_single_choice
                    : android.R.layout.simple_list_item_1;
            ListAdapter adapter = ps.adapter != null ? ps.adapter
                    : new ArrayAdapter<>(ps.context, layout, android.R.id.text1, ps.items);
            list.setAdapter(adapter);
            if (ps.isSingleChoice) {
                list.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
                if (ps.checkedItem >= 0) {
                    list.setItemChecked(ps.checkedItem, true);
                }
            }
            // onClickListener takes precedence over itemClickListener; each tap passes the row
            // position as which, e.g. the third row reports 2.
            final DialogInterface.OnClickListener onItem = ps.onClickListener != null
                    ? ps.onClickListener : ps.itemClickListener;
            list.setOnItemClickListener((parent, view, position, id) -> {
                if (onItem != null) {
                    onItem.onClick(dialog, position);
                }
                // Plain lists close after a tap unless keepOpen is set; single-choice lists stay
                // open.
                if (!ps.keepOpen && !ps.isSingleChoice) {
                    dialog.dismiss();
                }
            });
            content = list;
        }
        if (content != null) {
            dialog.setView(content);
        }
        if (ps.positiveButtonText != null) {
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, ps.positiveButtonText, ps.positiveButtonListener);
        }
        if (ps.negativeButtonText != null) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, ps.negativeButtonText, ps.negativeButtonListener);
        }
        if (ps.neutralText != null) {
            dialog.setButton(DialogInterface.BUTTON_NEUTRAL, ps.neutralText, ps.neutralListener);
        }
        // A cancelable dialog also closes on an outside touch; a non-cancelable one ignores the
        // back press and outside touches.
        dialog.setCancelable(ps.cancelable);
        if (ps.cancelable) {
            dialog.setCanceledOnTouchOutside(true);
        }
        dialog.setOnCancelListener(ps.onCancelListener);
        dialog.setOnDismissListener(ps.onDismissListener);
        if (ps.onKeyListener != null) {
            dialog.setOnKeyListener(ps.onKeyListener);
        }
        return dialog;
    }

    /** The action sheet described by the menu, header and listener. */
    public DismissibleDialogFragment build() {
        // listener wins over itemClickListener when both are set.
        sheet.listener = listener != null ? listener : itemClickListener;
        sheet.pinnedItemIds = pinnedItemIds;
        if (layoutRes != 0) {
            sheet.layoutResId = layoutRes;
        } else if (layoutResId != 0) {
            sheet.layoutResId = layoutResId;
        }
        sheet.footerLayoutRes = footerLayoutRes;
        // The cast through Object accepts whatever sheet.build returns; a result of another type
        // fails here with a ClassCastException.
        return (DismissibleDialogFragment) (Object) sheet.build();
    }
}
