package com.telrira.typofree;

import android.text.InputType;
import com.telrira.typofree.ui.DictionaryActivity;
import com.telrira.typofree.ui.SettingsActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import stubs.StandInServer;

/**
 * The program's start in its host, Robolectric (see README): starts the stand-ins, points the
 * written hosts at them, then either opens a text field in the keyboard and types -Dkeys, or
 * shows -Dscreen=settings|dictionary and prints its texts. -Dai=custom sets the custom AI backend
 * to the stand-in; '|' in -Dkeys prints the strip between the groups of keys.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        StandInServer stand = new StandInServer(0);
        for (String host : new String[]{"typofree.api.url", "typofree.speech.url", "typofree.cloud.url"}) {
            System.setProperty(host, stand.baseUrl());
        }
        try {
            String screen = System.getProperty("screen", "keyboard");
            Host host = new Host();
            if (screen.equals("settings") || screen.equals("dictionary")) {
                Class<? extends android.app.Activity> type = screen.equals("settings") ? SettingsActivity.class : DictionaryActivity.class;
                android.app.Activity activity = Robolectric.buildActivity(type).setup().get();
                Host.idleUntil(() -> true);
                for (String text : Host.texts(activity)) System.out.println(text);
                return;
            }
            if ("custom".equals(System.getProperty("ai"))) {
                // The user's own OpenAI-style endpoint, here the stand-in.
                host.ime.prefs.setEngine("custom");
                host.ime.prefs.saveProfiles(new java.util.ArrayList<>(java.util.List.of(new app.draw.BackendProfile("stand-in", "stand-in", stand.baseUrl(), "stand-in", ""))));
            }
            host.open(InputType.TYPE_CLASS_TEXT);
            System.out.println("keyboard shown: " + (host.ime.rootView != null));
            for (String keys : System.getProperty("keys", "").split("\\|", -1)) {
                host.type(keys.replace("\\n", "\n").replace("\\b", "\b").replace("\\e", "\u001b"));
                // Lets the model's answers (background threads) reach the strip.
                long until = System.currentTimeMillis() + (keys.isEmpty() ? 0 : 3000);
                Host.idleUntil(() -> System.currentTimeMillis() > until);
                System.out.println("strip: " + host.strip());
            }
            System.out.println("field: " + host.text());
        } finally {
            stand.stop();
        }
    }
}
