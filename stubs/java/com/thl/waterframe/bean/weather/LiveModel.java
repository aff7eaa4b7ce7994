// Replacement for com.thl.waterframe (watermark frame library): the live weather of the AMap
// weather answer (Gson bean).
package com.thl.waterframe.bean.weather;

import java.io.Serializable;

public class LiveModel implements Serializable {
    private String weather;
    private String temperature;

    public String getWeather() {
        return weather;
    }

    public void setWeather(String weather) {
        this.weather = weather;
    }

    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }
}
