/*
 * The page client: keeps the bundled page's navigation inside the WebView.
 */
package zw.tengesa.app;

import android.webkit.WebViewClient;

public class Client extends WebViewClient {
  public MainActivity activity;
  public Client(MainActivity a) { activity = a; }
}
