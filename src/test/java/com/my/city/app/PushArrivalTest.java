/*
 * Feeds the same report push to the app in two situations and checks the result through the
 * notifications Host reports as posted. With My Reports on screen the push posts nothing. From the
 * dashboard it posts one notification, and tapping it must open the report detail on its Activity
 * tab with the push attached to the launching intent.
 */
package com.my.city.app;

import static com.my.city.app.RequestPatrolTest.openCity;
import static com.my.city.app.RequestPatrolTest.shown;
import static com.my.city.app.RequestPatrolTest.steps;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.view.View;

import com.my.city.app.RAI.RAIReportDetailActivity;
import com.my.city.app.beans.PushNotification;
import com.my.city.app.common.fragment.MyReports_Fr;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.List;

/** A push arriving: to an open report screen it is an in-place refresh, otherwise a system notification. */
@Config(qualifiers = "w360dp-h1280dp-mdpi")
public class PushArrivalTest extends WithCityServer {

    /**
     * A single push command shared by both tests; its message must come back as the notification
     * text and its issue_id as the push's issue ID.
     */
    private static final String REPORT_PUSH = "push:message=Your report 12 has a new update&title=Maple Falls&type=2&issue_id=12";

    @Test
    public void aReportPushWithMyReportsOpenPostsNothing() throws Exception {
        openCity("Maple Falls");
        steps("tap:My Reports");
        assertTrue(shown() instanceof MyReports_Fr);
        steps(REPORT_PUSH);
        assertEquals(0, Host.notifications().size());
    }

    @Test
    public void aReportPushOtherwisePostsANotificationWhoseTapOpensTheReport() throws Exception {
        openCity("Maple Falls");
        steps(REPORT_PUSH);
        List<Notification> posted = Host.notifications();
        assertEquals(1, posted.size());
        // The report push is posted on channel_02, and its message text is used unchanged.
        assertEquals("channel_02", posted.get(0).getChannelId());
        assertEquals("Your report 12 has a new update", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        steps("notification");
        assertTrue(Host.top() instanceof RAIReportDetailActivity);
        // The tapped notification's intent carries the push object itself under extra_push_data.
        PushNotification push = (PushNotification) Host.top().getIntent().getSerializableExtra("extra_push_data");
        assertEquals("12", push.getIssueID());
        assertEquals("on its Activity tab", View.VISIBLE, Host.top().findViewById(R.id.activityTABLayout).getVisibility());
        assertEquals(View.GONE, Host.top().findViewById(R.id.detailTABLayout).getVisibility());
    }
}
