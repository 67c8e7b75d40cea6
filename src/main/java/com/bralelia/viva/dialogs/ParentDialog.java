package com.bralelia.viva.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Base of the tutorial overlays: the back key and outside touches don't close them, only their own
 * Next and Skip controls do.
 */
public class ParentDialog extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
    }
}
