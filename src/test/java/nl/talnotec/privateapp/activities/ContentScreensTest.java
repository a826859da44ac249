/*
 * Opens the news, FAQ and information screens against the seeded backend and checks each content
 * block's text in order, plus what the news feedback form writes. blocks reads the children of
 * R.id.contentContainer and gives an empty string for any non-text block, so positions and counts
 * still line up. open starts a screen the way the wall does and lets 300 ms pass for its data.
 */
package nl.talnotec.privateapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.talnotec.privateapp.AppTestBase;
import nl.talnotec.privateapp.R;
import nl.talnotec.privateapp.core.UUID;

public class ContentScreensTest extends AppTestBase {

    /** The texts of the content blocks, title first. */
    private static List<String> blocks(Activity screen) {
        ViewGroup content = screen.findViewById(R.id.contentContainer);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < content.getChildCount(); i++)
            texts.add(content.getChildAt(i) instanceof TextView ? ((TextView) content.getChildAt(i)).getText().toString() : "");
        return texts;
    }

    private static <T extends Activity> T open(Class<T> type, String key) {
        // The same key and "wall" source that the FAQ card puts in its intent.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("key", key).putExtra("source", "wall");
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        pass(300);
        return screen;
    }

    @Test
    public void screensShowTheirContentAndNewsTakesFeedback() {
        startBackend();
        // UUID.get() forms the last segment of the feedback path, so the ID is set up first.
        UUID.ensureAdvertisementID(RuntimeEnvironment.getApplication(), new UUID.UUIDListener() {});

        NewsItemActivity news = open(NewsItemActivity.class, "n2");
        // title, heading, text, feedback
        List<String> texts = blocks(news);
        assertEquals("Recordmaand voor Windpark Polder", texts.get(0));
        assertEquals("Nooit eerder zoveel stroom", texts.get(1));
        assertEquals("Door de stormachtige weken maakten de turbines meer stroom dan ooit in een maand.", texts.get(2));
        assertEquals(4, texts.size());

        String feedback = "feedback/news/n2/" + UUID.get();
        news.findViewById(R.id.feedbackSend).performClick();
        pass(100);
        // Sending before any vote is chosen writes nothing to the path.
        assertNull(read(feedback).getValue());
        news.findViewById(R.id.feedbackYes).performClick();
        ((TextView) news.findViewById(R.id.feedbackMessage)).setText(" Mooi nieuws ");
        news.findViewById(R.id.feedbackSend).performClick();
        pass(100);
        Map<String, Object> saved = new HashMap<>();
        saved.put("vote", "yes");
        saved.put("category", "news");
        // Saved trimmed: the spaces around the typed message are gone.
        saved.put("message", "Mooi nieuws");
        assertEquals(saved, read(feedback).getValue());
        assertEquals(news.getString(R.string.feedback_thanks), ((TextView) news.findViewById(R.id.feedbackQuestion)).getText().toString());

        texts = blocks(open(FaqItemActivity.class, "f1"));
        assertEquals("Hoeveel turbines heeft het park?", texts.get(0));
        assertEquals("Windpark Polder heeft zes turbines van elk 3,6 MW.", texts.get(1));

        // The information screen is opened without a key.
        InformationActivity info = open(InformationActivity.class, null);
        texts = blocks(info);
        assertEquals("Over Windpark Polder", texts.get(0));
        assertEquals("Windpark Polder", texts.get(1));
        // heading, text, two column rows, image, link and movie; no feedback
        assertEquals(8, texts.size());
        assertEquals(info.getString(R.string.buttonInformation), info.getSupportActionBar().getTitle());
    }
}
