/*
 * Holds one rally's state read from a JSON feed. The constructor's loadData reads the title, map
 * bounds, downtime windows, service location, media and ad settings, stages and cars.
 * processUpdate later merges per-car updates into the cars map, keyed by car number. isDowntime
 * and downtimeRemaining compare the current epoch second with the loaded downtime windows, and
 * processUpdate changes nothing while a window is active.
 */
package gartetec.model;

import android.util.Log;

import com.gartetec.R;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveRally {

    public String id;
    public String title;
    public ArrayList<LiveStage> stages = new ArrayList<LiveStage>();
    /**
     * Keyed by carNum; a second car with the same number replaces the first.
     */
    public HashMap<String, LiveCar> cars = new HashMap<String, LiveCar>();
    public Double north;
    public Double east;
    public Double south;
    public Double west;
    public Double maxNorth;
    public Double maxEast;
    public Double maxSouth;
    public Double maxWest;
    public int currentStagePos = 0;
    public String followCar = "";
    public MarkerOptions serviceMarker = new MarkerOptions();
    public boolean hasAd = false;
    public boolean hasStandings = true;
    public boolean hasText = false;
    public boolean hasRadio = false;
    public boolean hasVideo = false;
    public boolean showLocation = false;
    public String radioUrl = "";
    public String videoUrl = "";
    public boolean isVideoBroadcasting = false;
    public boolean isRadioBroadcasting = false;
    /**
     * Rectangle from the north-west and south-east corners of the rally area.
     */
    public LatLngBounds bounds;
    /**
     * Outer limit of the rally area, padded by 0.15 degrees on each side.
     */
    public LatLngBounds maxBounds;
    public String adImage = "";
    public ArrayList<String> adImages = new ArrayList<>();
    public ArrayList<String> adUrls = new ArrayList<>();
    public String adUrl = "";
    public Integer rallyEventId;

    /**
     * Windows in epoch seconds during which car updates are ignored.
     */
    private ArrayList<Downtime> downtimes = new ArrayList<Downtime>();
    public int startTime;
    private JSONObject feed;

    /**
     * Start and end are exclusive: the window does not count as active at either exact second.
     */
    private class Downtime {
        public Integer startTime;
        public Integer endTime;
    }

    public LiveRally(JSONObject feed) {

        this.feed = feed;
        this.loadData();
    }

    /**
     * Load rally information to class
     */
    private void loadData() {

        JSONArray downtimeArray;
        Downtime downtimeObj;
        JSONArray servicePosition;
        JSONArray stageArray;
        JSONArray carArray;
        LiveCar car;


        try {

            this.id = this.feed.getString("id");

            if (!this.id.equals("0")) {

                this.title = this.feed.getString("title");
                this.north = this.feed.getDouble("north");
                this.east = this.feed.getDouble("east");
                this.south = this.feed.getDouble("south");
                this.west = this.feed.getDouble("west");
                this.maxNorth = this.feed.getDouble("maxNorth");
                this.maxEast = this.feed.getDouble("maxEast");
                this.maxSouth = this.feed.getDouble("maxSouth");
                this.maxWest = this.feed.getDouble("maxWest");
                this.rallyEventId = this.feed.getInt("resultsEventId");

                this.startTime = this.feed.getInt("startTime");
                // Work out downtime break points
                downtimeArray = this.feed.getJSONArray("downtimes");

                for (int i = 0; i < downtimeArray.length(); i++) {

                    downtimeObj = new Downtime();
                    downtimeObj.startTime = downtimeArray.getJSONObject(i).getInt("start");
                    downtimeObj.endTime = downtimeArray.getJSONObject(i).getInt("end");

                    this.downtimes.add(downtimeObj);
                }

                // Service marker location
                servicePosition = this.feed.getJSONArray("locations").getJSONObject(0).getJSONArray("position");

                if (servicePosition.length() == 2) {

                    this.serviceMarker.position(new LatLng(servicePosition.getDouble(0), servicePosition.getDouble(1)));
                } else {

                    this.serviceMarker.position(new LatLng(0, 0));
                }

                this.serviceMarker.icon(BitmapDescriptorFactory.fromResource(R.drawable.service));
                // Anchoring at the centre with flat set keeps the service icon centred on its
                // position and laid on the map surface.
                this.serviceMarker.anchor(0.5f, 0.5f);
                this.serviceMarker.title("Service");
                this.serviceMarker.flat(true);

                this.hasAd = this.feed.getBoolean("hasAd");
                this.hasText = this.feed.getBoolean("hasText");
                this.hasStandings = this.feed.getBoolean("hasStandings");
                this.hasRadio = this.feed.getBoolean("hasRadio");
                this.hasVideo = this.feed.getBoolean("hasVideo");
                this.isVideoBroadcasting = this.feed.getBoolean("isVideoBroadcasting");
                this.isRadioBroadcasting = this.feed.getBoolean("isRadioBroadcasting");
                this.showLocation = this.feed.getBoolean("showLocation");
                this.radioUrl = this.feed.getString("radioUrl");
                this.videoUrl = this.feed.getString("videoUrl");

                if (this.hasAd) {
                    // The "-old" part is removed from every ad image name, both the single image
                    // and each entry in the list.
                    this.adImage = this.feed.getString("adImage").replace("-old", "");
                    this.adUrl = this.feed.getString("adUrl");
                    JSONArray adImageArray = this.feed.getJSONArray("adImages");
                    JSONArray adUrlArray = this.feed.getJSONArray("adUrls");
                    for (int i = 0; i < adImageArray.length(); i++) {

                        this.adImages.add(adImageArray.getString(i).replace("-old", ""));

                        // adUrls is filled index for index with adImages, with "" for a null URL,
                        // so both lists keep the same length.
                        if (!adUrlArray.isNull(i)) {
                            this.adUrls.add(adUrlArray.getString(i));
                        } else {

                            this.adUrls.add("");
                        }
                    }
                }

                this.bounds = new LatLngBounds.Builder().include(new LatLng(this.north, this.west))
                                                        .include(new LatLng(this.south, this.east))
                                                        .build();
                // Example: maxNorth 52.0 and maxWest -1.0 give a corner of 52.15, -1.15.
                this.maxBounds = new LatLngBounds.Builder().include(new LatLng(this.maxNorth + 0.15, this.maxWest - 0.15))
                        .include(new LatLng(this.maxSouth - 0.15, this.maxEast + 0.15))
                        .build();

                stageArray = this.feed.getJSONArray("stages");

                for (int i = 0; i < stageArray.length(); i++) {

                    this.stages.add(new LiveStage(stageArray.getJSONObject(i)));
                }

                // The cars array is optional; without it the map stays empty until processUpdate
                // adds cars.
                if (this.feed.has("cars")) {

                    carArray = this.feed.getJSONArray("cars");

                    for (int i = 0; i < carArray.length(); i++) {
                        car = new LiveCar(carArray.getJSONObject(i));
                        this.cars.put(car.carNum, car);
                    }
                }

            }


        } catch (Exception err) {
            Log.e("ERROR", err.toString());
        }

    }

    /**
     * See if currently in downtime
     * @return true if currently in downtime
     */
    public boolean isDowntime() {

        // Whole epoch seconds, the same unit as the downtime start and end values.
        Integer currentTime = (int) (System.currentTimeMillis() / 1000);

        for (int i = 0; i < this.downtimes.size(); i++) {

            if (currentTime > this.downtimes.get(i).startTime && currentTime < this.downtimes.get(i).endTime) {

                return true;
            }
        }

        return false;
    }

    /**
     * Calculate remaining time in downtime, return 0 if not downtime.
     * @return Integer
     */
    public Integer downtimeRemaining() {

        Integer currentTime = (int) (System.currentTimeMillis() / 1000);

        for (int i = 0; i < this.downtimes.size(); i++) {

            // Returns the time left in the first window containing now; e.g. end 1000 and now 940
            // give 60.
            if (currentTime > this.downtimes.get(i).startTime && currentTime < this.downtimes.get(i).endTime) {

                return this.downtimes.get(i).endTime - currentTime;
            }
        }

        return 0;
    }


    /**
     * Loop through response and add cars to rally if valid, otherwise update if already added.
     * @param carData JSONObject
     * @return ArrayList<String>
     */
    public ArrayList<String> processUpdate(JSONObject carData) {

        ArrayList<String> updatedCarList = new ArrayList<>();
        LiveCar car;
        Integer currentTime = (int)TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());

        if (!this.isDowntime()) {

            try {

                Iterator<String> itr = carData.keys();

                while (itr.hasNext()) {

                    String carkey = itr.next();

                    // The cast assumes every value in carData is a JSON object.
                    JSONObject cd = (JSONObject)carData.get(carkey);

                    try {

                        Integer validUntil = cd.getInt("validUntil");

                        if (this.cars.containsKey(cd.getString("carNum")) ){

                            this.cars.get(cd.getString("carNum")).update(cd);
                            updatedCarList.add(cd.getString("carNum"));
                        } else if (currentTime < validUntil) {

                            car = new LiveCar(cd);
                            this.cars.put(car.carNum, car);
                            updatedCarList.add(cd.getString("carNum"));
                        }
                    } catch (JSONException err) {

                    }
                }
            } catch (JSONException err) {

            }
        }


        return updatedCarList;
    }
}
