/*
 * Opens a conversation from a notification. The launching intent's conversation id is stored in a
 * static field that isRunning reads, and the conversation screen is closed if a different
 * conversation is current. The activity then asks Smooch to load the conversation, starts the
 * conversation activity and finishes itself. onDestroy clears the stored id.
 */
package io.smooch.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import io.smooch.core.Conversation;
import io.smooch.core.Smooch;
import io.smooch.core.SmoochCallback;

/**
 * Loads the conversation named in the launching intent, then opens the conversation activity for it.
 */
public class NotificationActivity extends AppCompatActivity {

    /**
     * Shared by all instances, so isRunning can be checked without an instance; null when no
     * instance holds an id.
     */
    private static String loadingConversationId;

    private Handler handler;

    public NotificationActivity() {
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * The argument must be non-null; returns false while nothing is loading.
     */
    public static boolean isRunning(String conversationId) {
        return conversationId.equals(loadingConversationId);
    }

    private void showConversationActivity(final String conversationId) {
        // Posting to the main looper runs startActivity and finish on the main thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Intent conversationActivity = NotificationController.loadActivityIntent(NotificationActivity.this, conversationId, getString(R.string.Smooch_settings_notificationIntent), ConversationActivity.class);
                startActivity(conversationActivity);
                finish();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smooch_activity_notification);

        final String conversationId = getIntent().getStringExtra(getString(R.string.Smooch_settings_conversationIdKey));

        Conversation currentConversation = Smooch.getConversation();
        String currentConversationId = currentConversation != null ?
                currentConversation.getId() : null;

        loadingConversationId = conversationId;

        // Also true when no conversation is current, since equals(null) is false.
        if (!conversationId.equals(currentConversationId)) {
            ConversationActivity.close();
        }

        Smooch.loadConversation(conversationId, new SmoochCallback() {
            @Override
            public void run(Response response) {
                // The response is ignored, so the screen opens even if the load fails.
                showConversationActivity(conversationId);
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the id so isRunning reports false after this activity ends.
        loadingConversationId = null;
    }
}
