/*
 * Stores the given JSON object as this stage's data, without reading or copying it.
 */
package gartetec.model;

import org.json.JSONObject;

/**
 * Holds one stage of a rally as the live feed gives it.
 */
public class LiveStage {

    private JSONObject stageData;

    public LiveStage(JSONObject feed) {

        this.stageData = feed;
    }
}
