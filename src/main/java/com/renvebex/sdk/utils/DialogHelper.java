package com.renvebex.sdk.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import com.renvebex.sdk.R;

/**
 * Shows one dialog at a time on the activity handed to init, which each screen does when it
 * resumes.
 */
public class DialogHelper
{
    private static DialogHelper m_instance = null;

    private final Activity m_activity;
    private Dialog m_dialog = null;

    private DialogHelper(Activity activity)
    {
        m_activity = activity;
    }

    public static void init(Activity activity)
    {
        m_instance = new DialogHelper(activity);
    }

    public static DialogHelper getInstance()
    {
        return m_instance;
    }

    public void showDialog(int message)
    {
        show(new AlertDialog.Builder(m_activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null));
    }

    /**
     * onOk runs only when OK is pressed; cancel just closes the dialog.
     */
    public void showDialog(int message, DialogInterface.OnClickListener onOk)
    {
        show(new AlertDialog.Builder(m_activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, onOk)
                .setNegativeButton(android.R.string.cancel, null));
    }

    public void hideDialog()
    {
        if (m_dialog != null)
        {
            m_dialog.dismiss();
            m_dialog = null;
        }
    }

    /**
     * The caller hides the dialog before it, and shows the returned one once it has set it up.
     */
    public Dialog showCustomViewDialog(View view)
    {
        m_dialog = new Dialog(m_activity, R.style.CustomDialog);
        m_dialog.setContentView(view);
        return m_dialog;
    }

    private void show(AlertDialog.Builder builder)
    {
        hideDialog();
        m_dialog = builder.show();
    }
}
