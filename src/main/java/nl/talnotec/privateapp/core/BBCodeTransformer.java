/*
 * Converts a BBCode string into a Spanned in two steps: it first HTML-escapes the text, then turns
 * the supported tags into HTML and lets HtmlCompat parse the result.
 */
package nl.talnotec.privateapp.core;

import android.text.Spanned;
import android.text.TextUtils;

import androidx.core.text.HtmlCompat;

/**
 * BBCode to styled text: [b], [i], [u], [h] (heading), [url=...]...[/url] and line breaks.
 */
public class BBCodeTransformer {

    public static Spanned parse(String bbcode) {
        // Escaping first makes any "<", ">" or "&" in the text show as plain characters, so only
        // the tags added below act as HTML: "[b]a<b[/b]" becomes "<b>a&lt;b</b>". Tags match in
        // any case, and null is treated as empty text.
        String html = TextUtils.htmlEncode(bbcode == null ? "" : bbcode)
                .replaceAll("(?i)\\[(/?)([biu])\\]", "<$1$2>")
                .replaceAll("(?i)\\[h\\]", "<big><b>")
                .replaceAll("(?i)\\[/h\\]", "</b></big>")
                .replaceAll("(?i)\\[url=([^\\]]*)\\]", "<a href=\"$1\">")
                .replaceAll("(?i)\\[/url\\]", "</a>")
                .replace("\r", "")
                .replace("\n", "<br>");
        return HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY);
    }
}
