// Stand-in for com.afollestad.materialdialogs.MaterialDialog (material-dialogs): the real name of f, whose callbacks receive a MaterialDialog.
package com.afollestad.materialdialogs;

import android.content.Context;

public class MaterialDialog extends f {

    MaterialDialog(Builder builder) {
        super(builder);
    }

    /** SingleButtonCallback (as MaterialDialog.i). */
    public interface i {
        void a(MaterialDialog dialog);
    }

    public interface SingleButtonCallback extends i {
    }

    public interface ListCallbackSingleChoice extends f_2 {
    }

    /** The builder of f; the setters the app chains on it return this Builder, and button callbacks get the MaterialDialog. */
    public static class Builder extends a_2 {

        public Builder(Context context) {
            super(context);
        }

        public Builder theme(com.afollestad.materialdialogs.i theme) {
            super.a(theme);
            return this;
        }

        public Builder typeface(String medium, String regular) {
            super.a(medium, regular);
            return this;
        }

        @Override
        public Builder a(String title) {
            super.a(title);
            return this;
        }

        @Override
        public Builder b(String content) {
            super.b(content);
            return this;
        }

        @Override
        public Builder c(CharSequence... items) {
            super.c(items);
            return this;
        }

        @Override
        public Builder a(f_2 callback) {
            super.a(callback);
            return this;
        }

        @Override
        public Builder a(int textRes) {
            super.a(textRes);
            return this;
        }

        @Override
        public Builder b(int textRes) {
            super.b(textRes);
            return this;
        }

        public Builder a(i callback) {
            super.a((f.i) dialog -> callback.a((MaterialDialog) dialog));
            return this;
        }

        public Builder b(i callback) {
            super.b((f.i) dialog -> callback.a((MaterialDialog) dialog));
            return this;
        }

        @Override
        protected MaterialDialog build() {
            return new MaterialDialog(this);
        }

        @Override
        public MaterialDialog g() {
            return (MaterialDialog) super.g();
        }
    }
}
