// Replacement for com.thl.waterframe (watermark frame library): the AMap weather answer (Gson
// bean).
package com.thl.waterframe.bean.weather;

import java.io.Serializable;
import java.util.List;

public class BaseWeatherModel implements Serializable {
    private List<LiveModel> lives;

    public List<LiveModel> getLives() {
        return lives;
    }

    public void setLives(List<LiveModel> lives) {
        this.lives = lives;
    }
}
