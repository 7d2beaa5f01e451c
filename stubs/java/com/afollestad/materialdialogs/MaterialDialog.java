// Stand-in for com.afollestad.materialdialogs.MaterialDialog (material-dialogs): an AlertDialog with title, content, custom view, single-choice list and three buttons that call their callbacks.
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

public class MaterialDialog extends AlertDialog {

    private final View customView;
    private final Typeface mediumFont;
    private final Typeface regularFont;

    protected MaterialDialog(final Builder builder) {
        super(builder.context, builder.theme != null ? builder.theme.style : 0);
        customView = builder.customView;
        mediumFont = builder.mediumFont;
        regularFont = builder.regularFont;
        if (builder.title != null) {
            setTitle(builder.title);
        }
        if (builder.content != null) {
            setMessage(builder.content);
        }
        if (builder.items != null && builder.items.length > 0) {
            final ListView list = new ListView(builder.context);
            list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            list.setAdapter(new ArrayAdapter<>(builder.context, android.R.layout.simple_list_item_single_choice, builder.items));
            // The callback runs on each item click here; material-dialogs, unless told always to
            // call it, runs it only when the positive button is pressed.
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The callback accepts the choice by returning true; otherwise it is unchecked.
                    if (builder.singleChoiceCallback != null && !builder.singleChoiceCallback.onSelection(position)) {
                        list.setItemChecked(position, false);
                    }
                }
            });
            setView(list);
        } else if (customView != null) {
            setView(customView);
        }
        addButton(BUTTON_POSITIVE, builder.positiveText, builder.onPositive);
        addButton(BUTTON_NEGATIVE, builder.negativeText, builder.onNegative);
        addButton(BUTTON_NEUTRAL, builder.neutralText, builder.onNeutral);
    }

    private void addButton(int which, CharSequence text, final SingleButtonCallback callback) {
        if (text == null) {
            return;
        }
        // The framework dismisses the dialog after the click, as material-dialogs' autoDismiss does.
        setButton(which, text, (dialog, w) -> {
            if (callback != null) {
                callback.onClick(this);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mediumFont != null) {
            TextView title = findViewById(getContext().getResources().getIdentifier("alertTitle", "id", "android"));
            if (title != null) {
                title.setTypeface(mediumFont);
            }
            for (int which : new int[]{BUTTON_POSITIVE, BUTTON_NEGATIVE, BUTTON_NEUTRAL}) {
                Button button = getButton(which);
                if (button != null) {
                    button.setTypeface(mediumFont);
                }
            }
        }
        if (regularFont != null) {
            TextView message = findViewById(android.R.id.message);
            if (message != null) {
                message.setTypeface(regularFont);
            }
        }
    }

    /** The view given to the builder. */
    public final View getCustomView() {
        return customView;
    }

    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog);
    }

    /** Told the index picked; true accepts it. */
    public interface ListCallbackSingleChoice {
        boolean onSelection(int which);
    }

    public static class Builder {
        final Context context;
        Theme theme;
        CharSequence title;
        CharSequence content;
        View customView;
        CharSequence[] items;
        ListCallbackSingleChoice singleChoiceCallback;
        CharSequence positiveText;
        CharSequence negativeText;
        CharSequence neutralText;
        SingleButtonCallback onPositive;
        SingleButtonCallback onNegative;
        SingleButtonCallback onNeutral;
        Typeface mediumFont;
        Typeface regularFont;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder theme(Theme theme) {
            this.theme = theme;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder content(String content) {
            this.content = content;
            return this;
        }

        /** The medium font (title, buttons) and the regular one (content), from assets fonts/. */
        public Builder typeface(String medium, String regular) {
            mediumFont = Typeface.createFromAsset(context.getAssets(), "fonts/" + medium);
            regularFont = Typeface.createFromAsset(context.getAssets(), "fonts/" + regular);
            return this;
        }

        public Builder customView(View view) {
            customView = view;
            return this;
        }

        /** A custom view inflated from a layout. */
        public Builder customView(int layoutRes) {
            customView = LayoutInflater.from(context).inflate(layoutRes, null);
            return this;
        }

        /** The items of a single-choice list. */
        public Builder items(CharSequence... items) {
            this.items = items;
            return this;
        }

        /**
         * Takes no initial index, unlike material-dialogs, which also takes the index checked at
         * first; here nothing starts checked.
         */
        public Builder itemsCallbackSingleChoice(ListCallbackSingleChoice callback) {
            singleChoiceCallback = callback;
            return this;
        }

        public Builder positiveText(int textRes) {
            positiveText = context.getText(textRes);
            return this;
        }

        public Builder negativeText(int textRes) {
            negativeText = context.getText(textRes);
            return this;
        }

        public Builder neutralText(int textRes) {
            neutralText = context.getText(textRes);
            return this;
        }

        public Builder onPositive(SingleButtonCallback callback) {
            onPositive = callback;
            return this;
        }

        public Builder onNegative(SingleButtonCallback callback) {
            onNegative = callback;
            return this;
        }

        public Builder onNeutral(SingleButtonCallback callback) {
            onNeutral = callback;
            return this;
        }

        public MaterialDialog build() {
            return new MaterialDialog(this);
        }

        /** Builds the dialog and shows it. */
        public MaterialDialog show() {
            MaterialDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }
}
