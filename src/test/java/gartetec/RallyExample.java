/*
 * Runs as one Robolectric test with no assertions: it only prints, so it passes unless some step
 * throws. A LiveRally is built from the feed file, every car gets a marker, and the rally's fields
 * and cars are printed. The update file is then applied, new cars get markers, and all cars are
 * printed again. Placing must come before each print, because printCars reads every car's marker.
 * Last, car 7 is written to a Parcel and read back through LiveCar.CREATOR.
 */
package gartetec;

import android.graphics.Bitmap;
import android.os.Parcel;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import gartetec.model.LiveCar;
import gartetec.model.LiveRally;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: does the part of the app that is not in the project (the feed's download and the
 * map screen). Android (Robolectric) creates App from the manifest, then this reads a feed, places
 * each car on the map, applies an update and hands a car on through a Parcel.
 * Run: mvn -q test -Dtest=RallyExample [-Dfeed=FILE] [-Dupdate=FILE]
 */
@RunWith(RobolectricTestRunner.class)
public class RallyExample {

    @Test
    public void run() throws Exception {

        // The system property named "feed" overrides the path, which is relative to the working
        // directory; when it is unset, examples/feed.json is read.
        LiveRally rally = new LiveRally(read("feed", "examples/feed.json"));
        place(rally);

        System.out.println("rally " + rally.id + " \"" + rally.title + "\", results event " + rally.rallyEventId);
        System.out.println("bounds " + corners(rally.bounds.southwest, rally.bounds.northeast)
                + ", maxBounds " + corners(rally.maxBounds.southwest, rally.maxBounds.northeast));
        System.out.println("downtime " + rally.isDowntime() + ", " + rally.downtimeRemaining() + "s left");
        System.out.println("service " + rally.serviceMarker.getTitle() + " at " + point(rally.serviceMarker.getPosition()));
        System.out.println("text " + rally.hasText + ", standings " + rally.hasStandings + ", location " + rally.showLocation
                + ", radio " + rally.hasRadio + " (on air " + rally.isRadioBroadcasting + ") " + rally.radioUrl
                + ", video " + rally.hasVideo + " (on air " + rally.isVideoBroadcasting + ") " + rally.videoUrl);
        System.out.println("ad " + rally.hasAd + ": " + rally.adImage + " -> " + rally.adUrl);
        for (int i = 0; i < rally.adImages.size(); i++) {

            System.out.println("  " + rally.adImages.get(i) + " -> \"" + rally.adUrls.get(i) + "\"");
        }
        System.out.println(rally.stages.size() + " stages");
        printCars(rally);

        // Prints the list of car numbers that processUpdate returns, as it stands.
        System.out.println("update: " + rally.processUpdate(read("update", "examples/update.json")));
        // Cars that the update added have no marker yet, so they must be placed before printCars
        // reads them.
        place(rally);
        printCars(rally);

        Parcel parcel = Parcel.obtain();
        // This needs a car keyed "7" in the feed, or this step fails.
        rally.cars.get("7").writeToParcel(parcel, 0);
        // Rewinds to the start, so createFromParcel reads the fields from where writeToParcel
        // began.
        parcel.setDataPosition(0);
        LiveCar back = LiveCar.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        System.out.println("through a Parcel: car " + back.carNum + ", " + back.label + ", " + back.details
                + ", course car " + back.isCourseCar);
    }

    private static JSONObject read(String property, String file) throws Exception {

        // The bytes are decoded as UTF-8 before parsing; a missing file or malformed JSON throws
        // and fails the run.
        return new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty(property, file))), "UTF-8"));
    }

    /** Gives each car that the map has not placed yet its marker, as the map screen would. */
    private static void place(LiveRally rally) {

        for (LiveCar car : rally.cars.values()) {

            // Markers that already exist are kept, so a second call only adds markers for cars
            // that are new.
            if (car.carMarker == null) {

                car.carMarker = new Marker(car.markerOptions);
            }
        }
    }

    private static void printCars(LiveRally rally) {

        for (LiveCar car : rally.cars.values()) {

            // getBitmap is set only for icons made with fromBitmap; an icon made from a resource
            // gives null here.
            Bitmap icon = car.carMarker.getIcon().getBitmap();
            System.out.println("  car " + car.carNum + " \"" + car.label + "\" " + car.details + " at "
                    + point(car.markerOptions.getPosition()) + ", " + car.colour + ", course car " + car.isCourseCar
                    + ", " + car.makeTimeAgo() + ", icon " + icon.getWidth() + "x" + icon.getHeight());
        }
    }

    private static String corners(LatLng a, LatLng b) {

        return point(a) + " - " + point(b);
    }

    private static String point(LatLng p) {

        // Rounds to two decimals, so 52.5, -3.6 prints as (52.50, -3.60).
        return String.format("(%.2f, %.2f)", p.latitude, p.longitude);
    }
}
