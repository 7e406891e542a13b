/*
 * Answers a page's file-input request by opening a picker for its first accepted type, plus a
 * camera capture into a new media store entry when the type takes an image. The pending callback
 * and camera URI are stored on the activity, whose result handler completes and clears them.
 */
package zw.tengesa.app;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class Chrome extends WebChromeClient {
  public MainActivity activity;
  public Chrome(MainActivity a) { activity = a; }
  @Override public boolean onShowFileChooser(WebView wv, ValueCallback<Uri[]> cb, FileChooserParams params) {
    // Only one request is tracked, so an earlier unanswered one is cancelled with null to release
    // its page input, and its unused camera entry is deleted.
    if (activity.fileCb != null) activity.onActivityResult(42, Activity.RESULT_CANCELED, null);
    activity.fileCb = cb;
    activity.camUri = null;
    Intent content = new Intent(Intent.ACTION_GET_CONTENT);
    String type = "image/*";
    String[] at = params.getAcceptTypes();
    // Only the first accepted type is used; a missing or empty type keeps the image default.
    if (at != null && at.length > 0 && at[0] != null && at[0].length() > 0) type = at[0];
    // A type given as an extension (".pdf") becomes its MIME type, which pickers match on; an
    // unknown one opens to any file.
    if (type.startsWith(".")) {
      String m = MimeTypeMap.getSingleton().getMimeTypeFromExtension(type.substring(1));
      type = m != null ? m : "*/*";
    }
    content.setType(type);
    content.addCategory(Intent.CATEGORY_OPENABLE);
    content.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, params.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE);
    Intent capture = null;
    if (type.startsWith("image") || type.equals("*/*")) {
      try {
        ContentValues cv = new ContentValues();
        cv.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // Creates an empty JPEG entry for the camera to write into; the activity deletes it when
        // the camera goes unused.
        Uri u = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
        if (u != null) {
          activity.camUri = u;
          capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
          capture.putExtra(MediaStore.EXTRA_OUTPUT, u);
          capture.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
      } catch (Exception e) { activity.camUri = null; capture = null; }
    }
    Intent chooser;
    // When the page asks for capture, the camera opens directly; otherwise it is offered beside
    // the content picker.
    if (params.isCaptureEnabled() && capture != null) {
      chooser = capture;
    } else {
      chooser = Intent.createChooser(content, "Choose");
      if (capture != null) chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { capture });
    }
    try {
      activity.startActivityForResult(chooser, 42);
    } catch (Exception e) {
      // If no app can take the intent, it is handled as a cancel: the page is answered with null
      // at once and the unused camera entry is deleted.
      activity.onActivityResult(42, Activity.RESULT_CANCELED, null);
    }
    return true;
  }
}
