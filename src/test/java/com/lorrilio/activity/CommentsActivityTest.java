/*
 * Checks the comments screen for an album. It lists the server's comments, sends a logged-out user
 * to login when the comment box gains focus, and, once logged in, posts only a comment that is
 * long enough. The final check reads the comment list back from the server API to confirm the post
 * reached it.
 */
package com.lorrilio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.lorrilio.api.ApiService;
import com.lorrilio.data.Comment;
import com.lorrilio.free.app.R;
import com.lorrilio.model.AlbumInfo;
import com.lorrilio.store.AlbumInfoStore;
import com.lorrilio.testsupport.AccountTestSupport;
import com.lorrilio.testsupport.UiWait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class CommentsActivityTest extends AccountTestSupport {

    @Test
    public void listsCommentsAsksToLogInAndPostsALongEnoughComment() {
        // The comments screen reads the album's info from this store, which is filled when the
        // album page is opened.
        AlbumInfoStore.instance.put(new AlbumInfo(101, "Monsoon Nights")); // its page was opened
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentsActivity.class);
        intent.putExtra("entityType", "album");
        intent.putExtra("id", 101L);
        CommentsActivity activity = Robolectric.buildActivity(CommentsActivity.class, intent).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.list_comments);
        // Comments load asynchronously; the adapter is set only once they arrive.
        assertTrue(UiWait.until(() -> list.getAdapter() != null));
        // The starting count is the baseline for proving that exactly one comment is added.
        final int shown = list.getAdapter().getCount();

        EditText box = (EditText) activity.findViewById(R.id.commentEditText);
        // Focusing the box while logged out starts login with the "comment" action.
        box.requestFocus();
        Intent login = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("comment", login.getStringExtra("lorrilioAction"));

        AccountTestSupport.logIn();
        // The timestamp makes the text unique, so the server check cannot match a comment left by
        // an earlier run.
        String text = "Lovely album " + System.nanoTime();
        // "ok" is submitted first and must be rejected, since the later wait expects exactly one
        // new row.
        box.setText("ok");
        box.onEditorAction(EditorInfo.IME_ACTION_DONE);
        box.setText(text);
        box.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(UiWait.until(() -> list.getAdapter().getCount() == shown + 1));
        boolean posted = false;
        // Scans every comment the server returns for album 101 and sets the flag when one has the
        // posted text.
        for (Comment comment : ApiService.getComments("album", 101).getData().getComments()) {
            posted |= text.equals(comment.getText());
        }
        assertTrue(posted);
    }
}
