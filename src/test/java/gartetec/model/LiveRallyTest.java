/*
 * Tests LiveRally on JSON built here. feed gives a rally with id '42', bounds, one service
 * location, ads, two stages and three car entries, two of them for car 7. Each test changes one
 * part of that feed and checks what LiveRally keeps. Times are whole seconds taken from now(), so
 * the downtime windows and validUntil values are set relative to the current clock. car and now
 * are shared with LiveCarTest.
 */
package gartetec.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.gartetec.R;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LiveRallyTest {

    static int now() {

        // Whole seconds since the epoch, cut to int. This is the unit used for lastFix, validUntil
        // and the downtime windows.
        return (int) (System.currentTimeMillis() / 1000);
    }

    static JSONObject car(String carNum, String colour, int validUntil) throws JSONException {

        // Default car: label "Car " plus the number, details "crew", not a course car, last fix
        // now, at (52.5, -3.6). Tests change its fields with put or remove.
        return new JSONObject().put("carNum", carNum).put("label", "Car " + carNum).put("details", "crew")
                .put("isCourseCar", false).put("colour", colour).put("lastFix", now())
                .put("validUntil", validUntil).put("position", new JSONArray("[52.5, -3.6]"));
    }

    private static JSONArray window(int start, int end) throws JSONException {

        // A downtimes array holding one window, from start to end in seconds.
        return new JSONArray().put(new JSONObject().put("start", start).put("end", end));
    }

    private static JSONObject feed() throws JSONException {

        // The feed has two ad images but only one URL. Car 7 appears twice, red and then green.
        // The downtime window ended a minute ago, so the rally is not in downtime.
        return new JSONObject("{id: '42', title: 'Forest', resultsEventId: 1042, startTime: 100,"
                + " north: 52.6, west: -3.8, south: 52.4, east: -3.5,"
                + " maxNorth: 52.65, maxWest: -3.85, maxSouth: 52.35, maxEast: -3.45,"
                + " locations: [{position: [52.41, -3.62]}], hasAd: true, adImage: 'a-old.png', adUrl: 'u',"
                + " adImages: ['a-old.png', 'b.png'], adUrls: ['u'], hasText: true, hasStandings: false,"
                + " hasRadio: true, isRadioBroadcasting: false, hasVideo: false, isVideoBroadcasting: true,"
                + " showLocation: true, radioUrl: 'r', videoUrl: 'v', stages: [{name: 'SS1'}, {name: 'SS2'}]}")
                .put("downtimes", window(now() - 600, now() - 60))
                .put("cars", new JSONArray().put(car("7", "red", 0)).put(car("12", "red", 0)).put(car("7", "green", 0)));
    }

    private static void assertAt(LatLng point, double latitude, double longitude) {

        assertEquals(latitude, point.latitude, 1e-9);
        assertEquals(longitude, point.longitude, 1e-9);
    }

    @Test
    public void loadsRally() throws Exception {

        LiveRally rally = new LiveRally(feed());

        assertEquals("Forest", rally.title);
        assertEquals(1042, (int) rally.rallyEventId);
        assertEquals(100, rally.startTime);
        assertAt(rally.bounds.southwest, 52.4, -3.8);
        assertAt(rally.bounds.northeast, 52.6, -3.5);
        // The expected maxBounds are the bounds widened by 0.2 degrees on every side (52.4 - 0.2 =
        // 52.2, -3.5 + 0.2 = -3.3), not the feed's maxNorth and related values.
        assertAt(rally.maxBounds.southwest, 52.2, -4.0);
        assertAt(rally.maxBounds.northeast, 52.8, -3.3);
        assertAt(rally.serviceMarker.getPosition(), 52.41, -3.62);
        assertEquals("Service", rally.serviceMarker.getTitle());
        assertEquals(R.drawable.service, rally.serviceMarker.getIcon().getResourceId());
        assertEquals(Arrays.asList(true, false, true, false, false, true, true),
                Arrays.asList(rally.hasText, rally.hasStandings, rally.hasRadio, rally.isRadioBroadcasting,
                        rally.hasVideo, rally.isVideoBroadcasting, rally.showLocation));
        assertEquals("r v", rally.radioUrl + " " + rally.videoUrl);
        // The feed's 'a-old.png' is expected back as 'a.png', both here and in adImages.
        assertEquals("a.png", rally.adImage);
        assertEquals("u", rally.adUrl);
        assertEquals(Arrays.asList("a.png", "b.png"), rally.adImages);
        // There is one URL for two images, so the missing URL is expected as an empty string.
        assertEquals(Arrays.asList("u", ""), rally.adUrls);
        assertEquals(2, rally.stages.size());
        // Two cars, not three: the later entry for car 7 replaces the earlier one, so its colour
        // is green.
        assertEquals(2, rally.cars.size());
        assertEquals("green", rally.cars.get("7").colour);
    }

    @Test
    public void stopsLoadingAtIdZeroOrABrokenFeed() throws Exception {

        // Id "0" stops loading before the title, which leaves the title null and no stages.
        LiveRally none = new LiveRally(feed().put("id", "0"));
        assertNull(none.title);
        assertTrue(none.stages.isEmpty());

        JSONObject broken = feed();
        broken.remove("stages");
        // Without stages, the title and bounds still load but no cars do, so the failure stops
        // loading after the bounds and before the cars.
        LiveRally rally = new LiveRally(broken);
        assertEquals("Forest", rally.title);
        assertAt(rally.bounds.northeast, 52.6, -3.5);
        assertTrue(rally.cars.isEmpty());
    }

    @Test
    public void serviceAtOriginAndNoAds() throws Exception {

        // A service position with three numbers puts the marker at (0, 0). With hasAd false, the
        // ad image is empty and both ad lists are empty, while the cars still load.
        LiveRally rally = new LiveRally(feed().put("hasAd", false)
                .put("locations", new JSONArray("[{position: [52.41, -3.62, 0]}]")));

        assertAt(rally.serviceMarker.getPosition(), 0, 0);
        assertEquals("", rally.adImage);
        assertTrue(rally.adImages.isEmpty() && rally.adUrls.isEmpty());
        assertEquals(2, rally.cars.size());
    }

    @Test
    public void downtime() throws Exception {

        LiveRally over = new LiveRally(feed());
        assertFalse(over.isDowntime());
        // A window that ended 60 s ago is not downtime and leaves 0 s remaining.
        assertEquals(0, (int) over.downtimeRemaining());

        LiveRally rally = new LiveRally(feed().put("downtimes", window(now() - 60, now() + 600)));
        assertTrue(rally.isDowntime());
        // The window ends 600 s after now(), and time may pass before each call, so the remaining
        // time is checked within (590, 600].
        assertTrue(rally.downtimeRemaining() > 590 && rally.downtimeRemaining() <= 600);
        // During downtime processUpdate returns an empty list and adds no car, even one that is
        // valid for ten more minutes.
        assertTrue(rally.processUpdate(new JSONObject().put("30", car("30", "red", now() + 600))).isEmpty());
        assertFalse(rally.cars.containsKey("30"));
    }

    @Test
    public void processUpdate() throws Exception {

        LiveRally rally = new LiveRally(feed());
        // An entry without validUntil is skipped: car 12 keeps its label and is not listed.
        JSONObject withoutValidUntil = car("12", "red", 0).put("label", "skipped");
        withoutValidUntil.remove("validUntil");

        // Keys are car numbers. Car 7 exists and is updated even with validUntil 0. Car 30 is new
        // and valid for 600 s, so it is added. Car 31 is new but expired a second ago, so it is
        // not added.
        ArrayList<String> updated = rally.processUpdate(new JSONObject()
                .put("7", car("7", "green", 0).put("label", "moved"))
                .put("12", withoutValidUntil)
                .put("30", car("30", "red", now() + 600))
                .put("31", car("31", "red", now() - 1)));

        // Sorting makes the check independent of the order processUpdate lists cars in; as
        // strings, "30" comes before "7".
        Collections.sort(updated);
        assertEquals(Arrays.asList("30", "7"), updated);
        assertEquals("moved", rally.cars.get("7").label);
        assertEquals("Car 12", rally.cars.get("12").label);
        assertFalse(rally.cars.containsKey("31"));
    }
}
