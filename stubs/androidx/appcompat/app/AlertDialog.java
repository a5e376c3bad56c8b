// Stand-in for androidx.appcompat.app.AlertDialog (appcompat): a framework android.app.AlertDialog with the androidx Builder.
package androidx.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Single-choice items are shown in a ListView set as the dialog's view; {@link #getListView()}
 * returns it.
 */
public class AlertDialog extends android.app.AlertDialog {
    private ListView choiceList;
    private final SparseArray<Drawable> buttonIcons = new SparseArray<>();

    protected AlertDialog(Context context) {
        this(context, 0);
    }

    protected AlertDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /** A button with an icon drawn at its start (none when icon is null). */
    public void setButton(int whichButton, CharSequence text, Drawable icon, DialogInterface.OnClickListener listener) {
        setButton(whichButton, text, listener);
        buttonIcons.put(whichButton, icon);
    }

    @Override
    public ListView getListView() {
        return choiceList != null ? choiceList : super.getListView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (int i = 0; i < buttonIcons.size(); i++) {
            Button button = getButton(buttonIcons.keyAt(i));
            Drawable icon = buttonIcons.valueAt(i);
            if (button != null && icon != null) {
                button.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null);
            }
        }
    }

    public static class Builder {
        private final Context context;
        private final int themeResId;
        private CharSequence title;
        private CharSequence message;
        private View view;
        private CharSequence positiveText;
        private DialogInterface.OnClickListener positiveListener;
        private CharSequence negativeText;
        private DialogInterface.OnClickListener negativeListener;
        private CharSequence neutralText;
        private DialogInterface.OnClickListener neutralListener;
        private CharSequence[] choiceItems;
        private ListAdapter choiceAdapter;
        private int checkedItem = -1;
        private DialogInterface.OnClickListener choiceListener;
        private DialogInterface.OnDismissListener dismissListener;

        public Builder(Context context) {
            this(context, 0);
        }

        public Builder(Context context, int themeResId) {
            this.context = context;
            this.themeResId = themeResId;
        }

        public Context getContext() {
            return context;
        }

        public Builder setTitle(int titleId) {
            return setTitle(context.getText(titleId));
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(int messageId) {
            return setMessage(context.getText(messageId));
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getText(textId), listener);
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(context.getText(textId), listener);
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public Builder setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
            return setNeutralButton(context.getText(textId), listener);
        }

        public Builder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
            neutralText = text;
            neutralListener = listener;
            return this;
        }

        /** A list with one checked item (none when checkedItem is -1); a click calls listener with the item's index. */
        public Builder setSingleChoiceItems(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
            this.choiceItems = items;
            this.choiceAdapter = null;
            this.checkedItem = checkedItem;
            this.choiceListener = listener;
            return this;
        }

        public Builder setSingleChoiceItems(ListAdapter adapter, int checkedItem, DialogInterface.OnClickListener listener) {
            this.choiceAdapter = adapter;
            this.choiceItems = null;
            this.checkedItem = checkedItem;
            this.choiceListener = listener;
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            this.dismissListener = listener;
            return this;
        }

        public AlertDialog create() {
            final AlertDialog dialog = new AlertDialog(context, themeResId);
            if (title != null) {
                dialog.setTitle(title);
            }
            if (message != null) {
                dialog.setMessage(message);
            }
            // In this stub the choice list takes the custom view's place and shows under any
            // message; in appcompat a custom view still shows and a message hides the list.
            if (choiceItems != null || choiceAdapter != null) {
                dialog.choiceList = createChoiceList(dialog);
                dialog.setView(dialog.choiceList);
            } else if (view != null) {
                dialog.setView(view);
            }
            if (positiveText != null) {
                dialog.setButton(BUTTON_POSITIVE, positiveText, positiveListener);
            }
            if (negativeText != null) {
                dialog.setButton(BUTTON_NEGATIVE, negativeText, negativeListener);
            }
            if (neutralText != null) {
                dialog.setButton(BUTTON_NEUTRAL, neutralText, neutralListener);
            }
            dialog.setCanceledOnTouchOutside(true);
            if (dismissListener != null) {
                dialog.setOnDismissListener(dismissListener);
            }
            return dialog;
        }

        public AlertDialog show() {
            AlertDialog dialog = create();
            dialog.show();
            return dialog;
        }

        private ListView createChoiceList(final AlertDialog dialog) {
            Context dialogContext = dialog.getContext();
            ListView list = new ListView(dialogContext);
            ListAdapter adapter = choiceAdapter != null
                    ? choiceAdapter
                    : new ArrayAdapter<>(dialogContext, android.R.layout.select_dialog_singlechoice, android.R.id.text1, choiceItems);
            list.setAdapter(adapter);
            list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            if (checkedItem >= 0) {
                list.setItemChecked(checkedItem, true);
                list.setSelection(checkedItem);
            }
            final DialogInterface.OnClickListener listener = choiceListener;
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                    if (listener != null) {
                        listener.onClick(dialog, position);
                    }
                }
            });
            return list;
        }
    }
}
