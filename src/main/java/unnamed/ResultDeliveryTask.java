/*
 * Runs a web view action if the owner still holds a web view. Any exception from the action is
 * reported to the owner as a false result under the tag; a successful run reports nothing here.
 */
package unnamed;

public final class ResultDeliveryTask implements Runnable {
   public final WebViewOwner owner;
   public final WebViewAction callback;
   public final String tag;

   public ResultDeliveryTask(WebViewOwner owner, WebViewAction callback, String tag) {
      this.owner = owner;
      this.callback = callback;
      this.tag = tag;
   }

   @Override
   public final void run() {
      WebViewOwner currentOwner = this.owner;
      WebViewAction action = this.callback;
      String resultTag = this.tag;
      if(currentOwner.webViewRef.get() != null) {
         try {
            action.execute(currentOwner.webViewRef.get());
         } catch (Exception e) {
            // The tag identifies which result failed.
            currentOwner.reportResult(resultTag, false);
         }

      }
   }
}
