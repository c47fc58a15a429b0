// Replacement for appcompat's AlertDialog (appcompat 1.3.1 is served, but Debian's aapt can't
// compile its resources and its dialogs need the AppCompat theme): the members DeviceUtil calls,
// on the platform's AlertDialog.
package androidx.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;

/**
 * Forwards each call to a platform AlertDialog; unlike appcompat's, this class is no Dialog
 * subclass, so it cannot stand where a Dialog is expected.
 */
public class AlertDialog {
    private final android.app.AlertDialog dialog;

    private AlertDialog(android.app.AlertDialog dialog) {
        this.dialog = dialog;
    }

    public void setCancelable(boolean flag) {
        dialog.setCancelable(flag);
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
    }

    public void show() {
        dialog.show();
    }

    public static class Builder {
        private final android.app.AlertDialog.Builder builder;

        public Builder(Context context) {
            builder = new android.app.AlertDialog.Builder(context);
        }

        public Builder setTitle(CharSequence title) {
            builder.setTitle(title);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            builder.setMessage(message);
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(text, listener);
            return this;
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(text, listener);
            return this;
        }

        public AlertDialog create() {
            return new AlertDialog(builder.create());
        }
    }
}
