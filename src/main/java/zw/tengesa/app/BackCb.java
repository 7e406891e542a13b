/*
 * Receives the back-key script's result, which arrives JSON-encoded, so the page's 'y' comes
 * quoted.
 */
package zw.tengesa.app;

import android.webkit.ValueCallback;

public class BackCb implements ValueCallback<String> {
  public MainActivity activity;
  public BackCb(MainActivity a) { activity = a; }
  public void onReceiveValue(String v) {
    // Fall back to the default back action unless the page handled it.
    if (!"\"y\"".equals(v)) activity.superBack();
  }
}
