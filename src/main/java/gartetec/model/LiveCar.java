/*
 * Turns one car entry of a live rally JSON feed into a map marker. loadData copies the feed fields
 * and builds markerOptions with a position, title, snippet and an icon from drawCarIcon, which
 * picks a marker image by course-car flag and colour and paints the car number on it. update
 * refreshes these from a later entry and redraws the icon only when the colour changes.
 * makeTimeAgo formats the age of the last fix, and the Parcelable members carry only the number,
 * label, details and course-car flag.
 */
package gartetec.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import gartetec.App;

import com.gartetec.R;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveCar implements Parcelable {

    /**
     * Map marker shown for this car; update calls setIcon on it when the colour changes, so it
     * must be assigned before such an update.
     */
    public Marker carMarker;
    public String carNum = new String();
    public String label = new String();
    public String details = new String();
    public MarkerOptions markerOptions = new MarkerOptions();
    /**
     * Time of the last position fix in epoch seconds, subtracted from the current epoch second in
     * makeTimeAgo.
     */
    public Integer lastUpdated;
    public Integer validUntil;
    /**
     * drawCarIcon uses the red marker image only for "red"; any other non-course colour gets the
     * green image.
     */
    public String colour;
    public Boolean isCourseCar = false;

    private JSONObject carData;

    /* Parcel constructor */
    private LiveCar(Parcel in) {

        carNum = in.readString();
        label = in.readString();
        details = in.readString();
        isCourseCar = in.readByte() != 0;
    }

    public LiveCar(JSONObject feed) {

        this.carData = feed;
        this.loadData();
    }

    /**
     * isCourseCar and colour are assigned before drawCarIcon runs because the icon image and text
     * colour depend on them. An exception stops at the failing key, so earlier fields keep their
     * new values and later ones keep their defaults.
     */
    private void loadData() {

        try {
            this.isCourseCar = carData.getBoolean("isCourseCar");
            this.carNum = carData.getString("carNum");
            this.label = carData.getString("label");
            this.details = carData.getString("details");
            this.lastUpdated = carData.getInt("lastFix");
            this.validUntil = carData.getInt("validUntil");
            this.colour = carData.getString("colour");

            // The position array is read as latitude at index 0 and longitude at index 1.
            this.markerOptions.position(new LatLng(carData.getJSONArray("position").getDouble(0), carData.getJSONArray("position").getDouble(1)));
            this.markerOptions.icon(BitmapDescriptorFactory.fromBitmap(this.drawCarIcon(this.carNum)));
            this.markerOptions.title(this.label);
            this.markerOptions.snippet(this.details);
        } catch (Exception err) {

        }
    }

    /**
     * Picks the largest whole unit, truncating by integer division: 3725 seconds gives "1h Ago",
     * 125 gives "2m Ago", 40 gives "40s Ago".
     */
    public String makeTimeAgo() {

        // Work out time since last update
        Integer currentTime = (int)TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
        Integer secondsAgo = currentTime - this.lastUpdated;
        String timeFormat = "";

        if (secondsAgo >= 3600) {

            timeFormat = Integer.toString(secondsAgo / 3600) + "h";
        } else if (secondsAgo >= 60) {

            timeFormat = Integer.toString(secondsAgo / 60) + "m";
        } else {

            timeFormat = secondsAgo.toString() + "s";
        }

        timeFormat += " Ago";

        return timeFormat;
    }

    /**
     * Unlike loadData, carNum is not reread, so the car keeps the map key LiveRally stores it
     * under. The new position goes into markerOptions.
     */
    public void update(JSONObject carData) {

        try {
            this.isCourseCar = carData.getBoolean("isCourseCar");
            this.markerOptions.position(new LatLng(carData.getJSONArray("position").getDouble(0), carData.getJSONArray("position").getDouble(1)));
            this.lastUpdated = carData.getInt("lastFix");
            this.validUntil = carData.getInt("validUntil");
            this.label = carData.getString("label");
            this.details = carData.getString("details");
            String oldColour = this.colour;
            this.colour = carData.getString("colour");

            // Redrawing only on a colour change keeps bitmap decoding out of routine position
            // updates; the old value is saved first so the comparison sees it.
            if (!oldColour.equals(this.colour)) {

                this.markerOptions.icon(null);
                this.markerOptions.icon(BitmapDescriptorFactory.fromBitmap(this.drawCarIcon(this.carNum)));
                this.carMarker.setIcon(this.markerOptions.getIcon());
            }
        } catch (JSONException err) {

        }
    }

    /**
     * Decodes the marker image for the car's state, copies it to a mutable bitmap and draws the
     * number centred near the middle, scaled to screen density.
     */
    private Bitmap drawCarIcon(String number) {
        Bitmap icon = null;
        Context context = App.getContext();
        Resources resources = context.getResources();

        // Density converts the font sizes below from dp-like units to pixels, e.g. 14 at density
        // 2.0 becomes 28 px.
        float scale = resources.getDisplayMetrics().density;

        if (this.isCourseCar) {

            icon = BitmapFactory.decodeResource(resources,
                    R.drawable.coursecarmarker);
        } else {

            if (this.colour.equals("red")) {

                icon = BitmapFactory.decodeResource(resources,
                        R.drawable.carmarker);
            } else {

                icon = BitmapFactory.decodeResource(resources,
                        R.drawable.carmarkergreen);
            }
        }


        Bitmap.Config bitmapConfig = icon.getConfig();

        // set default bitmap config if none
        if(bitmapConfig == null) {
            bitmapConfig = Bitmap.Config.ARGB_8888;
        }
        // resource bitmaps are imutable,
        // so we need to convert it to mutable one
        icon = icon.copy(bitmapConfig, true);

        Canvas canvas = new Canvas(icon);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Text is red (255,0,0) for a non-course red car, green (0,205,0) for colour "green", and
        // black otherwise, including a course car coloured red.
        paint.setColor(Color.rgb(!this.isCourseCar && this.colour.equals("red") ? 255 : 0,
                this.colour.equals("green") ? 205 : 0, 0));

        paint.setTextAlign(Paint.Align.CENTER);
        paint.setFakeBoldText(true);

        // Maps the number's effective character count to a font size, so longer numbers are drawn
        // smaller.
        HashMap<Integer, Integer> sizeToFontSize = new HashMap<Integer, Integer>();
        sizeToFontSize.put(1, 16);
        sizeToFontSize.put(2, 14);
        sizeToFontSize.put(3, 10);
        sizeToFontSize.put(4, 8);
        sizeToFontSize.put(5, 4);

        // Numbers that are only digits use their length; any other character adds one, so "12"
        // gets size 14 while "1A" counts as 3 and gets size 10.
        Integer textSize = sizeToFontSize.get(number.matches("[0-9]+") ? number.length() : number.length() + 1);

        paint.setTextSize((int) (textSize * scale));

        Rect bounds = new Rect();
        paint.getTextBounds(number, 0, number.length(), bounds);
        // x sits 1% of the width left of centre; y centres the text height and then moves up to
        // 85%, e.g. icon height 100 and text height 20 give (120/2)*85/100 = 51.
        int x = (icon.getWidth() / 2) - (icon.getWidth() / 100);
        int y = ((icon.getHeight() + bounds.height()) / 2) * 85 / 100;

        canvas.drawText(number, x, y, paint);

        return icon;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes only these four values; their order must match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {

        parcel.writeString(carNum);
        parcel.writeString(label);
        parcel.writeString(details);
        parcel.writeByte((byte) (isCourseCar ? 1 : 0));
    }

    public static final Creator<LiveCar> CREATOR = new Creator<LiveCar>() {
        @Override
        public LiveCar createFromParcel(Parcel parcel) {

            return new LiveCar(parcel);
        }

        @Override
        public LiveCar[] newArray(int i) {

            return new LiveCar[i];
        }
    };
}
