package com.quavidor.musicstore.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavidor.musicstore.R;

/**
 * Message dialogs on the custom_dialog layout, and the loading spinner.
 */
public class QuavidorDialogs {

    private Context context;

    public QuavidorDialogs(Context context) {
        this.context = context;
    }

    /**
     * Shows an indeterminate "Loading..." spinner and returns it, so the caller can dismiss it.
     */
    public static ProgressDialog showLoading(Context context) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Loading...");
        progressDialog.setIndeterminate(true);
        progressDialog.show();
        return progressDialog;
    }

    /**
     * A message with a single OK button and no title.
     */
    public void displayCommonDialog(String message) {
        showDialog(null, message, false);
    }

    /**
     * A titled message with a single OK button.
     */
    public void displayCommonDialogWithHeader(String header, String message) {
        showDialog(header, message, false);
    }

    /**
     * Same as displayCommonDialogWithHeader, with the message in a smaller text.
     */
    public void displayCommonDialogWithHeaderSmall(String header, String message) {
        showDialog(header, message, true);
    }

    private void showDialog(String header, String message, boolean small) {
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.custom_dialog);

        TextView text = (TextView) dialog.findViewById(R.id.text_exit);
        text.setText(message);
        if (small) {
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        }
        if (header != null) {
            TextView headerView = (TextView) dialog.findViewById(R.id.dialog_header);
            headerView.setVisibility(View.VISIBLE);
            headerView.setText(header);
        }
        // Only the OK button is offered; OK and the cross both close the dialog.
        dialog.findViewById(R.id.btn_no_exit_LL).setVisibility(View.GONE);
        Button ok = (Button) dialog.findViewById(R.id.btn_yes_exit);
        ok.setText("OK");
        View.OnClickListener dismiss = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        };
        ok.setOnClickListener(dismiss);
        ImageView cross = (ImageView) dialog.findViewById(R.id.dialog_header_cross);
        cross.setOnClickListener(dismiss);
        dialog.show();
    }
}
