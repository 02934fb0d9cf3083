/*
 * A Gson model for a weather response. The "currently" JSON object maps to the inner Currently
 * class, whose time, summary and temperature are read through getters. The temperature is kept as
 * the string received.
 */
package be.ap.klerenkiezenapp;

import com.google.gson.annotations.SerializedName;

public class Post {

    @SerializedName("currently")
    private Currently mCurrently;

    public Currently getCurrently() {
        return mCurrently;
    }

    public class Currently {

        @SerializedName("time")
        private long mTime;

        public long getTime() {
            return mTime;
        }
        @SerializedName("summary")
        private String mSummary;

        @SerializedName("temperature")
        private String mTemperature;


        public String getmTemperature() {
            return mTemperature;
        }

        public String getSummary() {
            return mSummary;
        }




    }

}
