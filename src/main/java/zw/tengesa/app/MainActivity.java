/*
 * Hosts a WebView showing a bundled page and wires it to the file chooser and back-key handlers.
 * Picker results for request 42 become a URI array for the page's pending callback, and the back
 * key is first offered to a page script.
 */
package zw.tengesa.app;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class MainActivity extends Activity {
  public WebView web;
  public ValueCallback<Uri[]> fileCb;
  public Uri camUri;

  @Override
  protected void onCreate(Bundle b) {
    super.onCreate(b);
    web = new WebView(this);
    WebSettings s = web.getSettings();
    s.setJavaScriptEnabled(true);
    s.setDomStorageEnabled(true);
    s.setAllowFileAccess(true);
    s.setMediaPlaybackRequiresUserGesture(false);
    web.setWebViewClient(new Client(this));
    web.setWebChromeClient(new Chrome(this));
    web.loadUrl("file:///android_asset/index.html");
    setContentView(web);
  }

  @Override
  protected void onActivityResult(int code, int res, Intent data) {
    super.onActivityResult(code, res, data);
    // Other request codes, and results arriving after the callback was cleared, are ignored.
    if (code != 42 || fileCb == null) return;
    Uri[] results = null;
    boolean cameraUsed = false;
    if (res == RESULT_OK) {
      if (data != null) {
        ClipData clip = data.getClipData();
        // Multiple selections arrive as clip data; a single pick comes through getData.
        if (clip != null && clip.getItemCount() > 0) {
          results = new Uri[clip.getItemCount()];
          for (int i = 0; i < results.length; i++) {
            results[i] = clip.getItemAt(i).getUri();
          }
        } else {
          Uri u = data.getData();
          if (u != null) {
            if (camUri != null && u.equals(camUri)) cameraUsed = true;
            results = new Uri[] { u };
          }
        }
      }
      // A camera given EXTRA_OUTPUT may return no data, so an OK result with nothing else means
      // the photo went to camUri.
      if (results == null && camUri != null) {
        results = new Uri[] { camUri };
        cameraUsed = true;
      }
    }
    // The camera's placeholder entry is removed when the user picked files or cancelled.
    if (camUri != null && !cameraUsed) {
      try { getContentResolver().delete(camUri, null, null); } catch (Exception e) {}
    }
    // Answered exactly once, with null on cancel, then cleared so a stray later result is ignored.
    fileCb.onReceiveValue(results);
    fileCb = null;
    camUri = null;
  }

  public void superBack() { super.onBackPressed(); }

  @Override
  public void onBackPressed() {
    // A truthy result from the page function consumes the back key; otherwise BackCb runs the
    // default.
    web.evaluateJavascript("(window.tengesaBack&&window.tengesaBack())?'y':'n'", new BackCb(this));
  }
}
