/*
 * Checks that NokillService goes to the foreground only when its static forgroundServMode flag is
 * set. It starts the service once with the flag off and once with it on, reading the last
 * foreground notification each time. The flag is static, so the test sets it back to false at the
 * end.
 */
package com.telrefen.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NokillServiceTest {
    @Test
    public void goesToTheForegroundOnlyInForegroundMode() {
        NokillService.forgroundServMode = false;
        // create and then startCommand with flags 0 and start id 1 run the service as a real start
        // would.
        NokillService service = Robolectric.buildService(NokillService.class).create().startCommand(0, 1).get();
        assertNull(shadowOf(service).getLastForegroundNotification());

        NokillService.forgroundServMode = true;
        service = Robolectric.buildService(NokillService.class).create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("running...", shadowOf(notification).getContentText());
        assertEquals(1, shadowOf(service).getLastForegroundNotificationId());
        NokillService.forgroundServMode = false;
    }
}
