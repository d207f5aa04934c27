/*
 * Builds an ad URL off the main thread and loads it in the owner's web view afterwards. It first
 * waits up to one second for a signal processor, then builds a URI from a configured path plus the
 * request's query and extra parameters, and lets the processor append collected signals. Only the
 * encoded query of that URI is kept and joined to the owner's base URL after a "#".
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.webkit.WebView;

import com.google.android.gms.internal.ads.zzdt;

import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class UrlBuildTask extends AsyncTask {
   public final CacheRequest owner;

   public UrlBuildTask(CacheRequest owner, TaskMarker marker) {
      super();
      this.owner = owner;
   }

   @Override
   public final Object doInBackground(Object[] params) {
      try {
         // On timeout, interruption or failure, signalProcessor keeps whatever value it already
         // had and the exception is only logged.
         this.owner.signalProcessor = this.owner.processorFuture.get(1000L, TimeUnit.MILLISECONDS);
      } catch (InterruptedException | ExecutionException | TimeoutException e) {
         AdLog.warn("", e);
      }
      CacheRequest request = this.owner;
      Uri.Builder builder = new Uri.Builder();
      builder.scheme("https://").appendEncodedPath(AdFlags.urlPath.get());
      builder.appendQueryParameter("query", request.adRequest.query);
      builder.appendQueryParameter("", request.adRequest.paramValue);
      Map<String, String> extras = request.adRequest.extraParams;
      // Each extra parameter is appended in the map's iteration order.
      for (String key : extras.keySet()) {
         builder.appendQueryParameter(key, extras.get(key));
      }

      Uri uri = builder.build();
      SignalProcessor processor = request.signalProcessor;
      if(processor != null) {
         try {
            Context context = request.context;
            // If signal collection throws, the URI without signals is used.
            uri = processor.appendSignals(uri, processor.collector.collect(context));
         } catch (zzdt e) {
            AdLog.warn("Unable to process ad data", e);
         }
      }

      String baseUrl = request.getBaseUrl();
      String encodedQuery = uri.getEncodedQuery();
      // The result joins baseUrl, "#" and the encoded query, e.g. base "b" and query "q=1" give
      // "b#q=1"; the built URI's scheme and path are not part of it.
      return StringHelper.concat(StringHelper.lengthPlus(encodedQuery, StringHelper.lengthPlus(baseUrl, 1)), baseUrl, "#", encodedQuery);
   }

   @Override
   public final void onPostExecute(Object result) {
      String url = (String) result;
      WebView webView = this.owner.webView;
      // Nothing loads if the web view is gone or no URL was produced.
      if(webView != null && url != null) {
         webView.loadUrl(url);
      }

   }
}
