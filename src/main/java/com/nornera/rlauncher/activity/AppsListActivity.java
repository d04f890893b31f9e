/*
 * Shows a searchable, alphabetically sorted list of launchable apps and returns the user's choice
 * to the caller through setResult. onCreate reads the mode from intent extras and loads the
 * locked-app records. loadApps then fills apps from every user profile, or from a launcher-intent
 * query before Lollipop, through addAppsToList, which marks locked entries and, when folderName is
 * set, drops apps already in that folder. The full list apps is never narrowed by search;
 * applications, the list given to the adapter, is refilled from it on each search. A row tap
 * returns one app's details, while in add-apps mode the OK button returns all selected apps.
 */
package com.nornera.rlauncher.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.UserHandle;
import android.os.UserManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.nornera.r.launcher.R;
import com.nornera.rlauncher.adapter.AppsListAdapter;
import com.nornera.rlauncher.data.LockedAppInfo;
import com.nornera.rlauncher.data.LockedAppManager;
import com.nornera.rlauncher.user.UserInfo;
import com.nornera.rlauncher.model.AppInfo;
import com.nornera.rlauncher.util.LauncherUtils;
import com.allarel.model.DesktopItem;
import com.d.helper.WidgetHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppsListActivity extends Activity {
    private ListView list;
    private AppsListAdapter adapter;
    /**
     * Every app loaded by loadApps, unfiltered; the search filter and the OK button both read from
     * this list.
     */
    private ArrayList<AppInfo> apps;
    private String name, section;
    private boolean isTaskBar;
    /**
     * Caller's slot index from the position extra; -1 when the extra is absent, which selects the
     * other result layout in the row click handler.
     */
    private int position;
    /**
     * Backing list handed to the adapter; it is cleared and refilled in place, never reassigned,
     * and each refill is followed by notifyDataSetChanged.
     */
    private ArrayList<AppInfo> applications = new ArrayList<AppInfo>();
    /**
     * Maps the userId key of each app from a non-current profile to its UserInfo, and is passed to
     * the adapter; apps of the current user are never added.
     */
    private HashMap<String, UserInfo> userManagerHashMap = new HashMap<>();
    /**
     * When set, the list is used to fill that folder: apps already stored in it are hidden and the
     * OK button checks the folder's free room.
     */
    private String folderName;
    private boolean isAddApps;
    public LockedAppManager lockedAppDAO;
    public List<LockedAppInfo> lockedApps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.applist_activity);

        name = getIntent().getStringExtra("name");
        section = getIntent().getStringExtra("section");
        isTaskBar = getIntent().getBooleanExtra("isTaskBar", true);
        position = getIntent().getIntExtra("position", -1);
        isAddApps = getIntent().getBooleanExtra("isAddApps", false);
        folderName = getIntent().getStringExtra("folderName");

        // Locked records must be loaded before loadApps, because addAppsToList reads lockedApps to
        // flag each entry.
        lockedAppDAO = new LockedAppManager();
        lockedApps = lockedAppDAO.getAll();

        loadApps();
        // loadListView must run before addClickListener, which registers the item listener on the
        // list view that loadListView looks up.
        loadListView();
        addClickListener();
    }

    /**
     * Adds one app to apps, setting isLocked when a locked record has the same label, package and
     * user flag. In folder mode the app is skipped if any folder item has its package and user
     * flag, so the copy of an app from another profile still shows when only one copy is in the
     * folder.
     */
    private void addAppsToList(AppInfo appInfo, ArrayList<DesktopItem> desktopItems) {

        if (lockedApps != null && lockedApps.size() > 0) {
            for (int i = 0; i < lockedApps.size(); i++) {
                if (lockedApps.get(i).name.equals(appInfo.label) && lockedApps.get(i).pkg.equals(appInfo.pkg) && lockedApps.get(i).isCurrentUser == appInfo.isCurrentUser) {
                    appInfo.isLocked = true;
                    break;
                }
            }
        }
        if (folderName != null) {
            boolean isAppFilled = false;
            for (int i = 0; i < desktopItems.size(); i++) {
                if (desktopItems.get(i).pkg.equals(appInfo.pkg)
                    && desktopItems.get(i).isCurrentUser == appInfo.isCurrentUser) {
                    isAppFilled = true;
                }
            }
            if (!isAppFilled) {
                apps.add(appInfo);
            }
        } else {
            apps.add(appInfo);
        }
    }

    /**
     * Rebuilds apps and userManagerHashMap from scratch, so calling it again does not duplicate
     * entries. Any exception is printed, and apps keeps whatever was added before the exception.
     */
    @SuppressLint("NewApi")
    private void loadApps() {
        try {
            ArrayList<DesktopItem> desktopItems = new ArrayList<>();
            if (folderName != null) {
                // Current folder contents, read only to hide apps already inside the folder.
                desktopItems = WidgetHelper.getData(folderName, "ASC");
            }
            PackageManager manager = getPackageManager();
            if (apps != null) {
                apps.clear();
            } else {
                apps = new ArrayList<AppInfo>();
            }
            if (!userManagerHashMap.isEmpty()) {
                userManagerHashMap.clear();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                final UserManager userManager = (UserManager) getSystemService(Context.USER_SERVICE);
                LauncherApps launcherApps = (LauncherApps) getSystemService(Context.LAUNCHER_APPS_SERVICE);

                if (userManager != null) {
                    // Each user profile is walked, so apps from other profiles are listed next to
                    // the current user's.
                    for (UserHandle user : userManager.getUserProfiles()) {
                        UserInfo userInfo = new UserInfo(userManager.getSerialNumberForUser(user), user);

                        if (launcherApps != null) {
                            for (LauncherActivityInfo info : launcherApps.getActivityList(null, user)) {
                                ApplicationInfo applicationInfo = info.getApplicationInfo();
                                // Builds a key from the package and activity name, then lets
                                // UserInfo add its user suffix to that string.
                                String userId = userInfo.addUserSuffixToString("(none)" + "://" + applicationInfo.packageName + "/" + info.getName(), '/');
                                AppInfo appInfo = new AppInfo();
                                appInfo.userId = userId;
                                appInfo.label = info.getLabel().toString();
                                appInfo.pkg = applicationInfo.packageName;
                                appInfo.activityInfoName = info.getName();
                                appInfo.isSorted = false;
                                appInfo.isCurrentUser = userInfo.isCurrentUser();
                                if (!userInfo.isCurrentUser()) {
                                    userManagerHashMap.put(userId, userInfo);
                                }
                                addAppsToList(appInfo, desktopItems);
                            }
                        }
                    }
                }
            } else {
                // Before Lollipop only the current user's launcher activities are queried, and
                // userId and isCurrentUser are not set on these entries.
                final Intent intent = new Intent(Intent.ACTION_MAIN, null);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);

                final List<ResolveInfo> list = manager.queryIntentActivities(intent, 0);

                for (ResolveInfo info : list) {
                    AppInfo appInfo = new AppInfo();
                    appInfo.label = info.loadLabel(manager).toString();
                    appInfo.pkg = info.activityInfo.packageName;
                    appInfo.activityInfoName = info.activityInfo.name;
                    addAppsToList(appInfo, desktopItems);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wires the search box and attaches the adapter; the first fill shows all of apps, sorted.
     */
    private void loadListView() {
        EditText searchEditText = findViewById(R.id.et_search);
        searchEditText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // A non-empty query is lowercased and filtered, while an emptied box restores the
                // full sorted list.
                if (!editable.toString().equals("")) {
                    getFilteredList(editable.toString().toLowerCase());
                } else {
                    ArrayList<AppInfo> sortedApps = LauncherUtils.sortAppsAlphabetically(apps);

                    applications.clear();
                    applications.addAll(sortedApps);
                    adapter.notifyDataSetChanged();
                }
            }
        });
        list = findViewById(R.id.apps_list);

        ArrayList<AppInfo> sortedApps = LauncherUtils.sortAppsAlphabetically(apps);
        applications.clear();
        applications.addAll(sortedApps);

        // Add-apps mode makes buttons_layout visible and passes true to the adapter instead of
        // false.
        if (isAddApps) {
            findViewById(R.id.buttons_layout).setVisibility(View.VISIBLE);
            adapter = new AppsListAdapter(this, applications, true, userManagerHashMap);
        } else {
            adapter = new AppsListAdapter(this, applications, false, userManagerHashMap);
        }

        list.setAdapter(adapter);
    }

    /**
     * Keeps apps whose lowercased label contains searchTerm, which the caller has already
     * lowercased; for example "map" matches "Street Map". Null entries and null labels are
     * skipped, and the result is sorted before it replaces the contents of applications.
     */
    private void getFilteredList(String searchTerm) {
        ArrayList<AppInfo> filteredApplications = new ArrayList<AppInfo>();
        for (int index = 0; index < apps.size(); index++) {
            if (apps.get(index) != null
                && apps.get(index).label != null
                && (apps.get(index).label.toLowerCase().startsWith(searchTerm)
                || apps.get(index).label.toLowerCase().contains(searchTerm))) {
                filteredApplications.add(apps.get(index));
            }
        }
        ArrayList<AppInfo> sortedApps = LauncherUtils.sortAppsAlphabetically(filteredApplications);
        applications.clear();
        applications.addAll(sortedApps);
        adapter.notifyDataSetChanged();
    }

    /**
     * Registers three handlers: OK returns the selected apps, Cancel closes without setting a
     * result, and a row tap returns that row's app.
     */
    private void addClickListener() {
        findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A folder takes up to 20 apps, so the free room is 20 minus what the folder
                // already holds. With 15 stored and 7 selected, widgetSize becomes 5 and the toast
                // reports 2 extra apps.
                int widgetSize = 20;
                int alreadyFilled = WidgetHelper.getData (folderName, "ASC").size();
                widgetSize -= alreadyFilled;

                ArrayList<AppInfo> selectedApps = new ArrayList<>();

                // Selection is read from apps, not applications, so apps hidden by the current
                // search still count.
                for (int i = 0; i < apps.size(); i++) {
                    if (apps.get(i).isSelected) {
                        selectedApps.add (apps.get(i));
                    }
                }
                if (selectedApps.size() <= widgetSize) {
                    Intent data = new Intent();
                    data.putExtra("folderName", folderName);
                    // putParcelableArrayListExtra requires AppInfo to be Parcelable.
                    data.putParcelableArrayListExtra("selectedApps", selectedApps);
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    Toast.makeText(AppsListActivity.this, "You have selected " + (selectedApps.size() - widgetSize) + " extra app(s)", Toast.LENGTH_LONG).show();
                }
            }
        });
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Here position is the row index in applications, the filtered list on screen; the
            // field with the same name is reached through AppsListActivity.this.
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                // With a slot position from the caller, the result carries that position, the
                // section and the app's label as name. Otherwise it echoes the caller's name and
                // isTaskBar and sends the label as appName.
                if (AppsListActivity.this.position != -1) {
                    data.putExtra("userId", applications.get(position).userId);
                    data.putExtra("position", AppsListActivity.this.position);
                    data.putExtra("name", applications.get(position).label);
                    data.putExtra("section", section);
                    data.putExtra("pkg", applications.get(position).pkg);
                    data.putExtra("isLocked", applications.get(position).isLocked);
                    data.putExtra("activity_info", applications.get(position).activityInfoName);
                    data.putExtra("isCurrentUser", applications.get(position).isCurrentUser);

                } else {
                    data.putExtra("userId", applications.get(position).userId);
                    data.putExtra("name", AppsListActivity.this.name);
                    data.putExtra("pkg", applications.get(position).pkg);
                    data.putExtra("activity_info", applications.get(position).activityInfoName);
                    data.putExtra("isTaskBar", AppsListActivity.this.isTaskBar);
                    data.putExtra("isLocked", applications.get(position).isLocked);
                    data.putExtra("appName", applications.get(position).label);
                    data.putExtra("isCurrentUser", applications.get(position).isCurrentUser);

                }
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });
    }
}
