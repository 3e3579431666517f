/*
 * Tests LiveCar on JSON from LiveRallyTest.car, which puts car 7 at (52.5, -3.6) with label "Car
 * 7" and details "crew". Icons are checked by their pixels: drawn decodes the expected drawable
 * and compares it with the icon, so these tests need real rendering and the App context. A Marker
 * is made by hand from the options, as the map would make it, to see which icon update leaves on
 * it. The other tests cover the age text and a Parcel round trip.
 */
package gartetec.model;

import static gartetec.model.LiveRallyTest.car;
import static gartetec.model.LiveRallyTest.now;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Parcel;

import com.gartetec.R;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Marker;

import gartetec.App;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * NATIVE graphics make Robolectric draw real pixels, which drawn then compares.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveCarTest {

    /** True when the icon shows the given drawable beneath its text, in the given text colour. */
    private static boolean drawn(Bitmap icon, int drawable, int textColour) {

        boolean hasText = false;
        for (int x = 0; x < icon.getWidth(); x++) {

            for (int y = 0; y < icon.getHeight(); y++) {

                // A single pixel exactly equal to the text colour is enough to count as text.
                hasText |= icon.getPixel(x, y) == textColour;
            }
        }
        // Decoded through App's context, which is set once Robolectric has created the Application
        // from the manifest.
        Bitmap image = BitmapFactory.decodeResource(App.getContext().getResources(), drawable);
        // The icon and the decoded drawable must agree at pixel (20, 35), the one point taken as
        // showing the drawable rather than text.
        return hasText && icon.getPixel(20, 35) == image.getPixel(20, 35);
    }

    @Test
    public void marker() throws Exception {

        LiveCar car = new LiveCar(car("7", "red", 0));
        assertEquals(52.5, car.markerOptions.getPosition().latitude, 0);
        assertEquals(-3.6, car.markerOptions.getPosition().longitude, 0);
        assertEquals("Car 7", car.markerOptions.getTitle());
        assertEquals("crew", car.markerOptions.getSnippet());

        // Each row holds isCourseCar, colour, the expected drawable and the expected text colour.
        // An unknown colour such as blue gets the green drawable with black text. A course car
        // gets its own drawable and black text, whatever its colour.
        Object[][] rules = {
            {false, "red", R.drawable.carmarker, Color.rgb(255, 0, 0)},
            {false, "green", R.drawable.carmarkergreen, Color.rgb(0, 205, 0)},
            {false, "blue", R.drawable.carmarkergreen, Color.BLACK},
            {true, "red", R.drawable.coursecarmarker, Color.BLACK},
        };
        for (Object[] rule : rules) {

            LiveCar drawnCar = new LiveCar(car("7", (String) rule[1], 0).put("isCourseCar", rule[0]));
            assertTrue(rule[1] + " " + rule[0], drawn(drawnCar.markerOptions.getIcon().getBitmap(), (int) rule[2], (int) rule[3]));
        }
    }

    @Test
    public void numberWithoutFontSizeStopsBeforeTheIcon() throws Exception {

        // A six-digit number leaves the position set but the icon and title null, so construction
        // stops after the position and before the icon.
        LiveCar car = new LiveCar(car("123456", "red", 0));
        assertEquals(52.5, car.markerOptions.getPosition().latitude, 0);
        assertNull(car.markerOptions.getIcon());
        assertNull(car.markerOptions.getTitle());
    }

    @Test
    public void update() throws Exception {

        LiveCar car = new LiveCar(car("7", "red", 0));
        // Made by hand from the options, as the map would place it, so that update has a marker to
        // change.
        car.carMarker = new Marker(car.markerOptions);
        BitmapDescriptor redIcon = car.carMarker.getIcon();

        // Same colour, with a new position and validUntil: both of these change, but the marker
        // keeps the very same icon object.
        car.update(car("7", "red", 5).put("position", new JSONArray("[52.6, -3.7]")));
        assertEquals(52.6, car.markerOptions.getPosition().latitude, 0);
        assertEquals(5, (int) car.validUntil);
        assertSame(redIcon, car.carMarker.getIcon());

        // A colour change puts one new icon on both the options and the marker, drawn with the
        // green drawable and green text.
        car.update(car("7", "green", 0));
        assertNotSame(redIcon, car.carMarker.getIcon());
        assertSame(car.markerOptions.getIcon(), car.carMarker.getIcon());
        assertTrue(drawn(car.carMarker.getIcon().getBitmap(), R.drawable.carmarkergreen, Color.rgb(0, 205, 0)));

        // An update without details still takes label and validUntil, but details and colour keep
        // their old values, even though this object says red.
        JSONObject withoutDetails = car("7", "red", 9).put("label", "new");
        withoutDetails.remove("details");
        car.update(withoutDetails);
        assertEquals(9, (int) car.validUntil);
        assertEquals("new", car.label);
        assertEquals("crew", car.details);
        assertEquals("green", car.colour);
    }

    @Test
    public void timeAgo() throws Exception {

        LiveCar car = new LiveCar(car("7", "red", 0));
        // 3725 s is 1 h 2 min 5 s, yet only the largest whole unit shows, giving "1h Ago"; 125 s
        // gives "2m Ago".
        car.lastUpdated = now() - 3725;
        assertEquals("1h Ago", car.makeTimeAgo());
        car.lastUpdated = now() - 125;
        assertEquals("2m Ago", car.makeTimeAgo());
        car.lastUpdated = now() - 45;
        // The clock may cross a second boundary between setting lastUpdated and calling
        // makeTimeAgo, so either 45 s or 46 s passes.
        assertTrue(car.makeTimeAgo().matches("4[56]s Ago"));
    }

    @Test
    public void parcel() throws Exception {

        // Car "0" as a course car checks that the number, label, details and course flag all come
        // back from the Parcel.
        LiveCar car = new LiveCar(car("0", "red", 0).put("isCourseCar", true));
        Parcel parcel = Parcel.obtain();
        car.writeToParcel(parcel, 0);
        // Rewinds so that CREATOR reads from where writeToParcel started.
        parcel.setDataPosition(0);
        LiveCar back = LiveCar.CREATOR.createFromParcel(parcel);

        assertEquals("0 Car 0 crew", back.carNum + " " + back.label + " " + back.details);
        assertTrue(back.isCourseCar);
    }
}
