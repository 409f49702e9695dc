/*
 * Only this constructor and setHtml(String) exist, fewer than in the html-textview library, which
 * also has other constructors and setHtml overloads.
 */
package org.sufficientlysecure.htmltextview;

/*
 * Stand-in for the html-textview library's HtmlTextView, which no registry here serves: a plain
 * TextView that shows HTML through Html.fromHtml.
 */

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

public class HtmlTextView extends TextView {

    public HtmlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHtml(String html) {
        setText(Html.fromHtml(html));
    }
}
