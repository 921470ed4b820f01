/*
 * Displays a single image, named by a Uri or a file path in the intent extras, in a view that can
 * be transformed by gestures. onCreate only reads the extras and finds the view. Each onResume
 * sizes a square target from the larger screen side and starts a GetBitmapAsync on the thread pool
 * to load the bitmap into the view.
 */
package jp.quarotia.divinglog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.Window;

import jp.quarotia.divinglog.tools.DCFileHandler;
import jp.quarotia.divinglog.tools.GestureTransformableImageView;
import jp.quarotia.divinglog.tools.GetBitmapAsync;

public class ImageActivity extends Activity {

    /**
     * Extra keys a caller uses to pass the image; when both are present, the Uri is used.
     */
    public static final String URI_KEY = "uri_key";
    public static final String PATH_KEY = "path_key";

    private Uri uri = null;
    private String path = null;
    private GestureTransformableImageView photoView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_image);

        Intent intent = getIntent();

        if (intent != null) {
            Bundle bundle = intent.getExtras();

            if (bundle != null) {
                uri = bundle.getParcelable(URI_KEY);
                path = bundle.getString(PATH_KEY);
            }
        }

        photoView = (GestureTransformableImageView)findViewById(R.id.activity_image_imageview);
        photoView.setTag(0);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // The target becomes a square on the longer side, so the size is the same in either
        // orientation; for example 1080x1920 becomes 1920x1920.
        if (size.x < size.y) {
            size.x = size.y;
        } else {
            size.y = size.x;
        }

        GetBitmapAsync asyncTask = null;
        DCFileHandler fileHandler = null;

        try {
            fileHandler = new DCFileHandler(this);
        } catch (Exception ex) {
            // If the file handler cannot be built, the screen stays empty and no error is shown.
            return;
        }

        if (uri != null) {
            asyncTask = new GetBitmapAsync(uri,
                    this,
                    photoView,
                    size.x,
                    size.y,
                    true,
                    fileHandler);
        } else if (path != null) {
            asyncTask = new GetBitmapAsync(path,
                    this,
                    photoView,
                    size.x,
                    size.y,
                    true,
                    fileHandler);
        }

        // Neither a Uri nor a path was supplied, so there is nothing to load.
        if (asyncTask == null) {
            return;
        }

        // Runs on the thread pool instead of the default serial executor, so this load does not
        // queue behind other AsyncTasks.
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }
}
