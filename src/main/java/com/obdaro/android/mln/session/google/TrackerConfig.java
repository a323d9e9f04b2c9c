package com.obdaro.android.mln.session.google;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** One tracker of the GA_TRACKER_CONFIG setting: installs whose sampling value is below samplingRate (0..100) use it. */
public class TrackerConfig {
    @Expose
    @SerializedName("trackerId")
    private String trackerId;

    @Expose
    @SerializedName("samplingRate")
    private int samplingRate;

    public String getTrackerId() {
        return trackerId;
    }

    public int getSamplingRate() {
        return samplingRate;
    }
}
