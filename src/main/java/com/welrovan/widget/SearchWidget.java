/*
 * Provides a search bar whose text button opens the system's global search activity. Its voice
 * button first tries a fixed voice-search activity in another package, then the platform speech
 * recognizer. The constructor registers the instance on MainActivity as searchWidget. openSearch
 * is public, so it can run without a tap. updateWidth stretches the inner background layout to its
 * parent's width.
 */
package com.welrovan.widget;

import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.nornera.r.launcher.R;
import com.nornera.rlauncher.activity.MainActivity;

public class SearchWidget {
    /**
     * Request code sent with the speech-recognizer launch, so the activity's result handling can
     * tell that result apart.
     */
    public static final int RECOGNIZER_REQ_CODE = 1234;
    private View viewContainer;

    public SearchWidget(final Context context) {
        this.viewContainer = LayoutInflater.from(context).inflate(R.layout.search_widget, null, false);

        viewContainer.findViewById(R.id.iv_search_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The boolean result is ignored; the user sees a toast only when the launch itself
                // throws.
                openSearch(context);
            }
        });

        viewContainer.findViewById(R.id.iv_voice_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(Intent.ACTION_MAIN);
                i.setClassName("com.google.android.googlequicksearchbox", "com.google.android.googlequicksearchbox.VoiceSearchActivity");
                // Any failure, such as the package not being installed, is swallowed so the
                // fallback runs; a successful start returns before the fallback.
                try {
                    context.startActivity(i);
                    return;
                } catch (Exception e) {
                }

                // fall back to the system speech recognizer
                try {
                    // Started for a result through MainActivity, so the recognised speech goes
                    // back to the activity and not to this widget.
                    i = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                    ((MainActivity)context).startActivityForResult(i, RECOGNIZER_REQ_CODE);

                } catch (Exception ex) {
                    Toast.makeText(context, "Feature not supported on this device", Toast.LENGTH_LONG).show();
                }
             }
        });

        ((MainActivity) context).searchWidget = this;



    }

    public View getViewContainer() {
        return viewContainer;
    }

    public boolean openSearch(Context context){
        final SearchManager searchManager =
                (SearchManager) context.getSystemService(Context.SEARCH_SERVICE);
        // A missing SearchManager or no configured global search activity returns false without
        // any message.
        ComponentName globalSearchActivity = searchManager != null ? searchManager.getGlobalSearchActivity() : null;
        if (globalSearchActivity == null) {
            return false;
        }
        Intent intent = new Intent(SearchManager.INTENT_ACTION_GLOBAL_SEARCH);
        // NEW_TASK lets the launch work from a Context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(globalSearchActivity);
        Bundle bundle = new Bundle();
        // APP_DATA gives the search activity the launcher's package name under "source".
        bundle.putString("source", context.getPackageName());
        intent.putExtra(SearchManager.APP_DATA, bundle);
        // An empty QUERY with EXTRA_SELECT_QUERY opens search with an empty, selected query box.
        intent.putExtra(SearchManager.EXTRA_SELECT_QUERY, true);
        intent.putExtra(SearchManager.QUERY, "");
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(context, "You mobile does't support this feature!", Toast.LENGTH_LONG).show();
            return false;
        }
    }

    public void updateWidth() {
        View ll_bg = viewContainer.findViewById(R.id.ll_bg);
        // Changing the params directly does not request a layout, so the new width applies at the
        // next layout pass.
        ll_bg.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;

    }
}
