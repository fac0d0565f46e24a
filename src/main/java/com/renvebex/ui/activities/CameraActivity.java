/*
 * Customises the SDK camera screen by putting a logo bitmap in the toolbar title view and
 * replacing the texts of the two "link not found" dialogs. Each hook calls the superclass first
 * and then overwrites its views, so these strings and the click handler replace whatever the
 * superclass set.
 */
package com.renvebex.ui.activities;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvebex.R;
import com.renvebex.sdk.activity.SdkCameraActivity;

public class CameraActivity extends SdkCameraActivity {
    @Override
    protected void initActionbar(Toolbar actionBar) {
        super.initActionbar(actionBar);
        ImageView titleImageView = (ImageView) actionBar.findViewById(R.id.title_image);
        // The logo is decoded from the drawable resource and set on the view with the title_image
        // id inside the toolbar.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.renvebex_logo);
        titleImageView.setImageBitmap(bitmap);
    }

    @Override
    protected void initAlertLinkNotFoundDialog(final Dialog dialog, View view) {
        super.initAlertLinkNotFoundDialog(dialog, view);

        TextView tipContext = (TextView) view.findViewById(R.id.tv_tip_context);
        tipContext.setText(R.string.alert_link_not_found_tip_context);

        TextView changeContext = (TextView) view.findViewById(R.id.tv_change_context);
        changeContext.setText(R.string.alert_link_not_found_change_context);
        changeContext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first and then context selection starts; dialog is final
                // in the signature so this anonymous listener can capture it.
                dialog.dismiss();
                CameraActivity.this.startSelectContext();
            }
        });

        TextView addTips = (TextView) view.findViewById(R.id.tv_add_tips);
        addTips.setText(R.string.alert_link_not_found_add_tips);
    }

    @Override
    protected void initAlertLinkNotFoundTipsDialog(Dialog dialog, View view) {
        super.initAlertLinkNotFoundTipsDialog(dialog, view);

        TextView tip5 = (TextView) view.findViewById(R.id.tv_tip_5);
        tip5.setText(R.string.alert_link_not_found_add_tip_5);
    }
}
