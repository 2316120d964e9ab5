package com.seltezo.pipcam.util;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.seltezo.pipcam.R;

public class ToastHelper {
    /**
     * The context must be an Activity, because the cast is used to reach its inflater and views.
     */
    public void showAdjustHint(Context context) {
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        // The toast layout is inflated with the activity's R.id.toastcustom view as its parent, if
        // that view exists.
        View toastRoot = inflater.inflate(R.layout.designtoast,
                (ViewGroup) ((Activity) context).findViewById(R.id.toastcustom));

        TextView toast = (TextView) toastRoot.findViewById(R.id.texttoast);

        // Set the text to toast TextView
        toast.setText("Use fingers to adjust image");

        Toast toastFinal = new Toast(context);
        // Set layout to toast
        toastFinal.setView(toastRoot);
        // Set toast display time
        toastFinal.setDuration(Toast.LENGTH_LONG);
        // Set the gravity of toast
        toastFinal.setGravity(Gravity.CENTER, 0, 0);

        // Finally show toast
        toastFinal.show();
    }
}
