/*
 * Builds the page in code, a full-size padded image with the countdown button added on top, and
 * starts a download from the intent's extras when url is present.
 */
package example;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import bean.download.model.DownloadBean;
import download.notify.DownloadNotifier;
import downloader.core.DownloadController;
import ui.countdown.CountdownCloseView;
import ui.padded.PaddedImageView;

/**
 * How an app uses the library: a full-screen page with a padded image and the countdown "skip"
 * button, which goes on to the activity named by the manifest's "SCA" meta-data. An intent with a
 * "url" extra also downloads that apk with a notification.
 */
public class ExampleActivity extends Activity {

    private CountdownCloseView mCloseView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RelativeLayout layout = new RelativeLayout(this);
        PaddedImageView image = new PaddedImageView(this);
        image.setBackgroundColor(Color.BLUE);
        image.setImageDrawable(new ColorDrawable(Color.YELLOW));
        // Left, top, right and bottom padding that ExampleActivityTest expects the drawable to sit
        // inside.
        image.setPadding(20, 30, 40, 50);
        layout.addView(image, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Added after the image, so the button is the layout's second child, index 1 in the tests.
        mCloseView = CountdownCloseView.add2Layout(this, layout);
        setContentView(layout);

        // The notifier is got before any download starts, the order the download tests keep too.
        DownloadNotifier.getIns(this);
        Intent intent = getIntent();
        if (intent.getStringExtra("url") != null) {
            DownloadBean bean = new DownloadBean();
            // The bean has no pushId here, so the tests find its notification by hashCode.
            bean.url = intent.getStringExtra("url");
            bean.apkName = intent.getStringExtra("apk_name");
            bean.iconUrl = intent.getStringExtra("icon_url");
            bean.savePath = intent.getStringExtra("save_path");
            DownloadController.getInst(this).download(bean);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The countdown stops while paused and goes on from where it was after resume.
        mCloseView.onResume();
    }

    @Override
    protected void onPause() {
        mCloseView.onPause();
        super.onPause();
    }
}
