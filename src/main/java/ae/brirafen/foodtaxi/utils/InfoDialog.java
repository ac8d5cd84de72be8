/*
 * Shows a simple alert with a title, a message and one OK button; its null listener means the
 * button only closes the dialog.
 */
package ae.brirafen.foodtaxi.utils;

import ae.brirafen.foodtaxi.R;

import android.content.Context;
import android.support.v7.app.AlertDialog;

public class InfoDialog {

    public static void showDialog(Context context, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(context.getString(R.string.ok_label), null);
        builder.show();
    }
}
