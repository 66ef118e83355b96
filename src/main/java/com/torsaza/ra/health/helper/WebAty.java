/*
 * An activity that shows one URL in a WebView built in code. open passes the address as the "url"
 * extra, and onCreate reads that extra back and loads it.
 */
package com.torsaza.ra.health.helper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows a web page, such as the user agreement or the privacy policy.
 */
public class WebAty extends AppCompatActivity {
  /**
   * Extra key shared by open and onCreate; if the two differ, onCreate loads a null URL.
   */
  private static final String URL = "url";

  public static void open(Context context, String url) {
    context.startActivity(new Intent(context, WebAty.class).putExtra(URL, url));
  }

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    WebView webView = new WebView(this);
    setContentView(webView);
    webView.loadUrl(getIntent().getStringExtra(URL));
  }
}
