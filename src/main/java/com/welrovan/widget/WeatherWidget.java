/*
 * Shows the weather condition, temperature, location and icon from a WeatherInfo. The first values
 * come from LauncherUtils.retrieveWeatherInfo, and later ones arrive through updateWeather. The
 * constructor registers the instance on MainActivity as weatherWidget. The refresh icon only calls
 * MainActivity.getLocationPermission(true) and updates nothing here.
 */
package com.welrovan.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornera.r.launcher.R;
import com.nornera.rlauncher.activity.MainActivity;
import com.nornera.rlauncher.model.WeatherInfo;
import com.nornera.rlauncher.util.LauncherUtils;

public class WeatherWidget {
    private View viewContainer;
    private TextView tv_weather_cond;
    private TextView tv_temp;
    private TextView tv_weather_loc;
    private ImageView iv_weather_cond;

    public WeatherWidget(final Context context) {
        this.viewContainer = LayoutInflater.from(context).inflate(R.layout.weather_widget, null, false);

        tv_weather_cond = viewContainer.findViewById(R.id.tv_weather_cond);
        tv_temp = viewContainer.findViewById(R.id.tv_temp);
        tv_weather_loc = viewContainer.findViewById(R.id.tv_weather_loc);
        iv_weather_cond = viewContainer.findViewById(R.id.iv_weather_cond);
        ImageView iv_refresh_weather_loc = viewContainer.findViewById(R.id.iv_refresh_weather_loc);

        ((MainActivity)context).weatherWidget = this;

        iv_refresh_weather_loc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)context).getLocationPermission(true);
            }
        });

        // A null result leaves the layout's default texts until updateWeather is called.
        WeatherInfo wInfo = LauncherUtils.retrieveWeatherInfo(context);
        if (wInfo != null){
            updateWeather(wInfo, context);
        }

    }

    public View getViewContainer() {
        return viewContainer;
    }

    /**
     * A null wInfo is ignored. A null temperature keeps the old temperature text, but location,
     * condition and icon are still replaced.
     */
    public void updateWeather(WeatherInfo wInfo, Context context) {
        if (wInfo == null)
            return;

        if (wInfo.getTemprature() != null) {
            LauncherUtils.setTemp(context, tv_temp, wInfo.getTemprature());
        }

        tv_weather_loc.setText(wInfo.getLocation());
        tv_weather_cond.setText(wInfo.getWeatherConditiongString());
        LauncherUtils.setWeatherIcon(wInfo.getWeatherIcon(), iv_weather_cond);
    }

}
