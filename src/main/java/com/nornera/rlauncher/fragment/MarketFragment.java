/*
 * Reads "screen" and "url" from the arguments, sets up the grid, and then either reuses the
 * catalogue in config or starts a Volley GET. The parsed reply is kept in config, which outlives
 * the view. Only a fragment that is still attached and has a view passes the header to
 * ThemesActivity and fills the grid. A parse error, a network error or a missing section all end
 * in the same failure text through showMessage.
 */
package com.nornera.rlauncher.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.nornera.r.launcher.R;
import com.nornera.rlauncher.FileExplorerApp;
import com.nornera.rlauncher.activity.ThemesActivity;
import com.nornera.rlauncher.adapter.ThemeAdapter;
import com.nornera.rlauncher.model.AdItem;
import com.nornera.rlauncher.model.config.RemoteConfig;

import java.util.ArrayList;

/**
 * One market page of ThemesActivity. Fetches the catalogue named by the "url" argument from the
 * server, shows the section named by "screen" (themeMarket, lockMarket, appsMarket or gamesMarket)
 * and hands the catalogue's header to the activity's slider.
 */
public class MarketFragment extends Fragment {

    /**
     * Must be one of the four keys handled in showSection; any other value leaves items null
     * there, which shows the load-failed text.
     */
    private String screen;
    /**
     * Null until a reply parses, and reset to null on a parse failure, so the next onCreateView
     * sends a new request.
     */
    private RemoteConfig config;

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TextView messageView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.market_fragment, container, false);
        recyclerView = view.findViewById(R.id.rv_market);
        progressBar = view.findViewById(R.id.pb_market);
        messageView = view.findViewById(R.id.tv_market_message);

        screen = getArguments().getString("screen");
        // Theme previews are wide, so they get two columns; the other pages get three.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), "themeMarket".equals(screen) ? 2 : 3));

        // A page whose view is rebuilt by the pager reuses the catalogue it already has.
        if (config != null) {
            // This reuse path does not call setSlidingView; the header reaches the slider only
            // when a reply arrives.
            showSection();
        } else {
            loadCatalogue(getArguments().getString("url"));
        }
        return view;
    }

    private void loadCatalogue(String url) {
        // The server_url resource and the argument are joined with no separator, so one of them
        // must supply the slash.
        StringRequest request = new StringRequest(Request.Method.GET, getString(R.string.server_url) + url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Both a thrown parse error and a null result from Gson (for example,
                            // an empty body) leave config null and lead to the failure text.
                            config = new Gson().fromJson(response, RemoteConfig.class);
                        } catch (Exception e) {
                            config = null;
                        }
                        // A page no longer on screen keeps the catalogue for when its view returns.
                        if (!isAdded() || getView() == null)
                            return;
                        if (config == null) {
                            showMessage(R.string.market_load_failed);
                            return;
                        }
                        ((ThemesActivity) getActivity()).setSlidingView(config.getHeaderObj());
                        showSection();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // config stays null, so the request is retried when the view is created
                        // again.
                        if (isAdded() && getView() != null)
                            showMessage(R.string.market_load_failed);
                    }
                });
        // The request goes on the application-wide queue and this fragment never cancels it, which
        // is why both listeners check isAdded and getView.
        FileExplorerApp.getInstance().addToRequestQueue(request);
    }

    /**
     * Shows this page's section of the catalogue; a catalogue without that section counts as not
     * loaded.
     */
    private void showSection() {
        // Both stay null for an unknown screen key or a missing section object; baseUrl is passed
        // to the adapter even when it is null.
        ArrayList<AdItem> items = null;
        String baseUrl = null;
        switch (screen) {
            case "themeMarket":
                if (config.getThemesObj() != null) {
                    items = config.getThemesObj().getTheme();
                    baseUrl = config.getThemesObj().getBaseUrl();
                }
                break;
            case "lockMarket":
                if (config.getLockObj() != null) {
                    items = config.getLockObj().getLock();
                    baseUrl = config.getLockObj().getBaseUrl();
                }
                break;
            case "appsMarket":
                if (config.getApps() != null) {
                    items = config.getApps().getApps();
                    baseUrl = config.getApps().getBaseUrl();
                }
                break;
            case "gamesMarket":
                if (config.getGames() != null) {
                    items = config.getGames().getGames();
                    baseUrl = config.getGames().getBaseUrl();
                }
                break;
        }
        // A section whose list is null fails here too, while an empty list passes and shows an
        // empty grid.
        if (items == null) {
            showMessage(R.string.market_load_failed);
            return;
        }
        ThemeAdapter adapter = new ThemeAdapter(getActivity(), items, screen);
        adapter.setBaseUrl(baseUrl);
        recyclerView.setAdapter(adapter);
        // Hiding the message view here clears any earlier failure text before the grid appears.
        progressBar.setVisibility(View.GONE);
        messageView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Hides both the spinner and the grid, so only the text is left on screen.
     */
    private void showMessage(int textRes) {
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        messageView.setText(textRes);
        messageView.setVisibility(View.VISIBLE);
    }
}
