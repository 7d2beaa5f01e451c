// Stand-in for com.afollestad.materialdialogs.MaterialDialog (material-dialogs, ProGuard name f): an AlertDialog with title, content, custom view, single-choice list and three buttons that call their callbacks.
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

public class f extends AlertDialog {

    private final View customView;
    private final Typeface mediumFont;
    private final Typeface regularFont;

    protected f(final a_2 builder) {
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
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The callback accepts the choice by returning true; otherwise it is unchecked.
                    if (builder.singleChoiceCallback != null && !builder.singleChoiceCallback.a(position)) {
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

    private void addButton(int which, CharSequence text, final i callback) {
        if (text == null) {
            return;
        }
        // The framework dismisses the dialog after the click, as material-dialogs' autoDismiss does.
        setButton(which, text, (dialog, w) -> {
            if (callback != null) {
                callback.a(this);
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

    /** getCustomView: the view given to the builder. */
    public final View g() {
        return customView;
    }

    /** SingleButtonCallback. */
    public interface i {
        void a(f dialog);
    }

    /** ListCallbackSingleChoice: told the index picked; true accepts it. */
    public interface f_2 {
        boolean a(int index);
    }

    /** Builder. */
    public static class a_2 {
        final Context context;
        com.afollestad.materialdialogs.i theme;
        CharSequence title;
        CharSequence content;
        View customView;
        CharSequence[] items;
        f_2 singleChoiceCallback;
        CharSequence positiveText;
        CharSequence negativeText;
        CharSequence neutralText;
        i onPositive;
        i onNegative;
        i onNeutral;
        Typeface mediumFont;
        Typeface regularFont;

        public a_2(Context context) {
            this.context = context;
        }

        /** theme */
        public a_2 a(com.afollestad.materialdialogs.i theme) {
            this.theme = theme;
            return this;
        }

        /** title */
        public a_2 a(String title) {
            this.title = title;
            return this;
        }

        /** content */
        public a_2 b(String content) {
            this.content = content;
            return this;
        }

        /** typeface: the medium font (title, buttons) and the regular one (content), from assets fonts/. */
        public a_2 a(String medium, String regular) {
            mediumFont = Typeface.createFromAsset(context.getAssets(), "fonts/" + medium);
            regularFont = Typeface.createFromAsset(context.getAssets(), "fonts/" + regular);
            return this;
        }

        /** customView */
        public a_2 a(View view) {
            customView = view;
            return this;
        }

        /** customView from a layout */
        public a_2 e(int layoutRes) {
            customView = LayoutInflater.from(context).inflate(layoutRes, null);
            return this;
        }

        /** items of the list */
        public a_2 c(CharSequence... items) {
            this.items = items;
            return this;
        }

        /** itemsCallbackSingleChoice */
        public a_2 a(f_2 callback) {
            singleChoiceCallback = callback;
            return this;
        }

        /** positiveText */
        public a_2 a(int textRes) {
            positiveText = context.getText(textRes);
            return this;
        }

        /** negativeText */
        public a_2 b(int textRes) {
            negativeText = context.getText(textRes);
            return this;
        }

        /** neutralText */
        public a_2 c(int textRes) {
            neutralText = context.getText(textRes);
            return this;
        }

        /** onPositive */
        public a_2 a(i callback) {
            onPositive = callback;
            return this;
        }

        /** onNegative */
        public a_2 b(i callback) {
            onNegative = callback;
            return this;
        }

        /** onNeutral */
        public a_2 c(i callback) {
            onNeutral = callback;
            return this;
        }

        protected f build() {
            return new f(this);
        }

        /** show: builds the dialog and shows it. */
        public f g() {
            f dialog = build();
            dialog.show();
            return dialog;
        }
    }
}
