package de.welsaza.mo.pe.activities;

import android.content.DialogInterface;
import android.widget.RadioButton;
import android.widget.RatingBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

import de.welsaza.mo.pe.R;
import de.welsaza.mo.pe.Steps;
import standin.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    @Test
    public void typeTextAndRatingReachTheServer() {
        State.Account ann = Steps.newAccount("Ann");
        HomeActivity home = Steps.signIn(ann);
        Steps.drawer(home, R.id.nav_send_feedback);
        // The screen is the one Home opened after sign-in, so the account that sends is Ann's.
        FeedbackActivity feedback = Steps.next(home, FeedbackActivity.class);

        ((RadioButton) feedback.findViewById(R.id.rdoComplain)).setChecked(true);
        Steps.type(feedback, R.id.editTxtFeedback, "The map is slow");
        ((RatingBar) feedback.findViewById(R.id.ratingBar)).setRating(4);
        Steps.tap(feedback, R.string.btn_send);
        Steps.press(Steps.dialog(R.string.mssgFeedbackSent), DialogInterface.BUTTON_POSITIVE);

        // Takes the newest entry, since earlier tests may have added to the shared list; each
        // entry maps form field names to string values.
        Map<String, String> sent = Steps.SERVER.state.feedback.get(Steps.SERVER.state.feedback.size() - 1);
        assertEquals(String.valueOf(ann.id), sent.get("AccountID"));
        // The complain choice must reach the server as type "2", and the rating of 4 as the string
        // "4".
        assertEquals("2", sent.get("MessageType"));
        assertEquals("The map is slow", sent.get("Message"));
        assertEquals("4", sent.get("Rate"));
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void withoutTypeOrTextNothingIsSent() {
        int before = Steps.SERVER.state.feedback.size();
        ActivityController<FeedbackActivity> screen = Robolectric.buildActivity(FeedbackActivity.class).setup();
        FeedbackActivity feedback = screen.get();

        Steps.type(feedback, R.id.editTxtFeedback, "Hello");
        Steps.tap(feedback, R.string.btn_send);
        Steps.press(Steps.dialog(R.string.mssgTypeRequired), DialogInterface.BUTTON_POSITIVE);

        ((RadioButton) feedback.findViewById(R.id.rdoSuggest)).setChecked(true);
        // A type is now chosen, but text made only of spaces must still be refused as empty.
        Steps.type(feedback, R.id.editTxtFeedback, "   ");
        Steps.tap(feedback, R.string.btn_send);
        Steps.press(Steps.dialog(R.string.mssgFeedbackContentRequired), DialogInterface.BUTTON_POSITIVE);

        assertEquals(before, Steps.SERVER.state.feedback.size());
        assertEquals(1, Steps.backStarts(feedback));
        screen.destroy();
        // Once destroyed, the screen must leave no receiver registered.
        assertEquals(0, Steps.receiversOf(feedback));
    }
}
