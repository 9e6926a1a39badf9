/*
 * Routes a tap on a page element: hyperlink areas of type 1 pass their target to the given
 * callback, type 2 open it through the reading engine's link opener, and every other area or type
 * is ignored.
 */
package format.epub.action;

import android.content.Context;

import com.qq.reader.readengine.ReadEngine;
import format.epub.view.ElementArea;
import format.epub.view.HyperlinkArea;
import format.epub.view.HyperlinkInfo;

public class LinkActionHandler {
  public void handleTap(Context activity, ElementArea countour, UrlCallback listener) {
    if (countour instanceof HyperlinkArea) {
      HyperlinkInfo link = ((HyperlinkArea) countour).hyperlink;
      switch (link.type) {
        default:
          break;
        case 1:
          notifyListener(link.target, listener);
          break;
        case 2:
          openPage(link.target, activity);
          break;
      }
    }
  }

  private void openPage(String url, Context activity) {
    ReadEngine.getInstance().getLinkOpener().openUrl(activity, url);
  }

  private void notifyListener(String url, UrlCallback listener) {
    // The listener is used without a null check, so callers must supply one whenever type-1 links
    // can be tapped.
    listener.onUrlClick(url);
  }
}
