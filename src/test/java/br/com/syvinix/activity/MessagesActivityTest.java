/*
 * Feeds push intents through the messaging service and checks the order of the rows on the
 * Messages screen. One push is sent before the activity opens and two are sent while it is open,
 * out of timestamp order. The main looper is then drained and the text of each laid-out row is
 * read. The test passes only if the rows are sorted by the timestamp extra, newest first, and not
 * by arrival order.
 */
package br.com.syvinix.activity;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import br.com.syvinix.R;
import br.com.syvinix.Seed;
import br.com.syvinix.service.SyviNixMessagingService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Messages: what the mothership pushes shows in Messages, newest first.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesActivityTest {

    /**
     * Held in a field so tearDown can take the activity through pause, stop and destroy. It stays
     * null if the test fails before the activity is built.
     */
    private ActivityController<MessagesActivity> controller;

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
    }

    @Test
    public void pushedMessagesShowNewestFirst() {
        Seed.signIn();
        push("m1", 1700000000000L, "Bom dia");
        // setup() drives the activity through create, start and resume. The first push is
        // therefore already stored when the screen first loads.
        controller = Robolectric.buildActivity(MessagesActivity.class).setup();
        // These arrive while the screen is open, the older one last.
        push("m3", 1700000200000L, "Nova tarefa na Loja X");
        push("m2", 1700000100000L, "Reunião às 14h");
        // Runs the main-looper work queued by the two later pushes, so the open list is updated
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = (RecyclerView) controller.get().findViewById(R.id.activity_messages);
        List<String> shown = new ArrayList<>();
        // getChildCount counts only the rows that are laid out, so this relies on all three short
        // messages fitting on the screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            shown.add(((TextView) list.getChildAt(i).findViewById(R.id.messageTextView)).getText().toString());
        }
        // Expected order by timestamp: m3 (1700000200000) is above m2 (1700000100000), which is
        // above m1 (1700000000000). This holds even though m2 arrived after m3.
        assertEquals(Arrays.asList("Nova tarefa na Loja X", "Reunião às 14h", "Bom dia"), shown);
    }

    /**
     * A push as the push service hands it to the app's messaging service.
     */
    private static void push(String id, long timestamp, String message) {
        // The timestamp travels as a string extra, as push data does, and the service has to parse
        // it.
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "mothership")
                .putExtra("id", id).putExtra("timestamp", String.valueOf(timestamp)).putExtra("message", message);
        // Each push gets a full service lifecycle: create, a single start with flags 0 and start
        // id 1, then destroy.
        Robolectric.buildService(SyviNixMessagingService.class, intent).create().startCommand(0, 1).destroy();
    }
}
