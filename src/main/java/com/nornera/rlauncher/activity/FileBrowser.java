/*
 * Shows one folder below the external storage root in a Fragment, with folders first and then
 * files by name or by date. Tapping an entry opens a folder in place, sends a picture to the
 * in-app viewer, or hands any other file to another app through a content URI. Long presses toggle
 * entries in a selection set. The popup adapter calls back into moreSettingPopup and
 * fileOperationsPopupCLickListener by row index. refresh alone rebuilds the listing, trims the
 * selection and rewrites the path field, so changes of folder, sort order or hidden-file filter
 * each end in a call to it.
 */
package com.nornera.rlauncher.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.allarel.db.DesktopItemDb;
import com.allarel.model.DesktopItem;
import com.nornera.r.launcher.R;
import com.nornera.rlauncher.adapter.PopupOptionsAdapter;
import com.nornera.rlauncher.model.FileItem;
import com.nornera.rlauncher.task.UnzipTask;
import com.nornera.rlauncher.task.ZipTask;
import com.nornera.rlauncher.util.DialogUtils;
import com.nornera.rlauncher.util.LauncherUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * File browser shown over the desktop. Lists one folder (folders first), opens folders and files,
 * and runs the "more" and file-operations popups on the entries selected by long press. Home is the
 * storage root; the browser opens at the folder it is given, and the path field reads "Home" there
 * and the path relative to it below.
 */
public class FileBrowser extends Fragment {

    /**
     * Bundle key for the starting folder path; newInstance writes it and onCreateView reads it.
     */
    private static final String ARG_PATH = "path";

    /**
     * Set in onAttach. Later code also casts it to MainActivity, so the host must be that
     * activity.
     */
    public Activity mcontext;

    /**
     * startDir is the storage root and counts as Home: the path field and the Up row both measure
     * from it.
     */
    private File startDir;
    private File currentDir;
    /**
     * The listing in display order. The adapter and both list listeners index it by row position,
     * so it is rebuilt only in refresh, which then notifies the adapter.
     */
    private final List<File> entries = new ArrayList<>();
    /**
     * Files marked by long press. It holds only entries of the current folder: refresh drops
     * anything no longer listed, and openFolder clears it.
     */
    private final Set<File> selected = new HashSet<>();
    private boolean sortByDate = false;
    private boolean showHidden = false;

    private EditText pathEditText;
    private FileListAdapter listAdapter;

    public static FileBrowser newInstance(String path) {
        FileBrowser fileBrowser = new FileBrowser();
        Bundle args = new Bundle();
        args.putString(ARG_PATH, path);
        fileBrowser.setArguments(args);
        return fileBrowser;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mcontext = (Activity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.file_browser, container, false);
        // With no path argument the browser starts at Home.
        String path = getArguments() != null ? getArguments().getString(ARG_PATH) : null;
        startDir = Environment.getExternalStorageDirectory();
        currentDir = path != null ? new File(path) : startDir;

        pathEditText = root.findViewById(R.id.et_path);
        ListView listView = root.findViewById(R.id.lv_files);
        listAdapter = new FileListAdapter();
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                open(entries.get(position));
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                File file = entries.get(position);
                // remove returns false when the file was not selected, so the file is added
                // instead; a second long press on the same row unselects it. Returning true
                // consumes the press, so the row is not also opened.
                if (!selected.remove(file)) {
                    selected.add(file);
                }
                listAdapter.notifyDataSetChanged();
                return true;
            }
        });

        root.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removing the fragment leads to onDestroyView, which brings the recycle bin icon
                // up to date.
                getParentFragmentManager().beginTransaction().remove(FileBrowser.this).commit();
            }
        });
        root.findViewById(R.id.tv_file_operations).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopup(view, "file_operations_popup");
            }
        });
        root.findViewById(R.id.iv_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopup(view, "more_popup");
            }
        });

        // pathEditText and listAdapter must already be set here, because refresh writes to both.
        refresh();
        return root;
    }

    /**
     * The browser closes (close button or Back): the Recycle Bin icon follows what deleting here
     * left in the recycle bin.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MainActivity main = (MainActivity) mcontext;
        String icon = main.checkIfEmpty() ? "recycle_bin" : "recycle_bin_filled";
        boolean changed = false;
        // Every desktop row carrying the recycle bin label is checked. Only rows whose icon
        // differs are saved, and the grid is redrawn only if at least one changed.
        for (DesktopItemDb bin : DesktopItemDb.getItemByLabel(main.getString(R.string.recycle_bin), "Desktop")) {
            if (!icon.equals(bin.resIdName)) {
                bin.resIdName = icon;
                bin.save();
                changed = true;
            }
        }
        if (changed) {
            main.desktopView.refreshAppGrid();
        }
    }

    /**
     * Reloads the current folder. Selected entries that are no longer listed are dropped from the
     * selection.
     */
    public void refresh() {
        entries.clear();
        // listFiles returns null when the folder cannot be read or is not a directory; the list is
        // then shown empty.
        File[] files = currentDir.listFiles();
        if (files != null) {
            for (File file : files) {
                // Names starting with a dot stay out unless showHidden is on.
                if (showHidden || !file.getName().startsWith(".")) {
                    entries.add(file);
                }
            }
        }
        // Directories always sort before files. Within each group, the newest lastModified comes
        // first when sortByDate is set, and otherwise names are compared ignoring case. For
        // example, the folder "Zed" is listed above the file "apple.txt".
        Collections.sort(entries, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                if (a.isDirectory() != b.isDirectory()) {
                    return a.isDirectory() ? -1 : 1;
                }
                if (sortByDate) {
                    return Long.compare(b.lastModified(), a.lastModified());
                }
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        // Keeps the selection a subset of the listing, so the operations and the all-selected
        // check in showPopup see only visible files.
        selected.retainAll(entries);

        String start = startDir.getAbsolutePath();
        String current = currentDir.getAbsolutePath();
        // The +1 skips the separator. With root /storage/emulated/0 and current
        // /storage/emulated/0/Download/x, the field reads "Download/x".
        pathEditText.setText(current.equals(start) ? mcontext.getString(R.string.home) : current.substring(start.length() + 1));
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Runs row `row` of the "more" popup; the rows of more_popup_hidden_options are the first rows
     * of more_popup_all_options. selectAllOption is true when row 6 read "unselect all".
     */
    public void moreSettingPopup(int row, boolean selectAllOption) {
        // Rows are matched by index alone, so any change to the popup's row order must be made
        // here too.
        switch (row) {
            case 0:
                newFolderDialog();
                break;
            case 1:
                refresh();
                break;
            case 2:
                sortByDate = false;
                refresh();
                break;
            case 3:
                sortByDate = true;
                refresh();
                break;
            case 4:
                showHidden = !showHidden;
                refresh();
                break;
            case 5:
                // Up does nothing at Home, so navigation never goes above startDir.
                if (!currentDir.equals(startDir)) {
                    openFolder(currentDir.getParentFile());
                }
                break;
            case 6:
                // Works as a toggle. If the row read "unselect all", the selection ends empty;
                // otherwise every listed entry is selected.
                selected.clear();
                if (!selectAllOption) {
                    selected.addAll(entries);
                }
                listAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Runs row `row` of file_operation_popup_options on the selection: delete, compress, extract,
     * properties, add a folder to the desktop.
     */
    public void fileOperationsPopupCLickListener(int row) {
        // Every row acts on the selection, so an empty one only shows a message.
        if (selected.isEmpty()) {
            Toast.makeText(mcontext, R.string.fb_nothing_selected, Toast.LENGTH_SHORT).show();
            return;
        }
        // The copy is sorted by path, which gives the operations a fixed order and makes
        // files.get(0) the same file each time.
        List<File> files = new ArrayList<>(selected);
        Collections.sort(files);
        switch (row) {
            case 0:
                delete(files);
                break;
            case 1:
                compress(files);
                break;
            case 2:
                extract(files);
                break;
            case 3:
                if (files.size() > 1) {
                    Toast.makeText(mcontext, R.string.fb_select_one, Toast.LENGTH_SHORT).show();
                } else {
                    File file = files.get(0);
                    FileItem fileItem = new FileItem(file.getAbsolutePath());
                    fileItem.setSize(file.length());
                    fileItem.setLastModified(new Date(file.lastModified()));
                    DialogUtils.showProperties(fileItem, mcontext);
                }
                break;
            case 4:
                File folder = files.get(0);
                // A shortcut needs exactly one directory. A false result from addShortcut is
                // reported with the shortcut-limit message.
                if (files.size() > 1 || !folder.isDirectory()) {
                    Toast.makeText(mcontext, R.string.fb_select_one_folder, Toast.LENGTH_SHORT).show();
                } else {
                    boolean added = ((MainActivity) mcontext).addShortcut(new DesktopItem(folder.getName(), "FileFolderIcon", "desktop_folder", folder.getAbsolutePath()));
                    Toast.makeText(mcontext, added ? R.string.fb_added_to_desktop : R.string.shortcut_limit, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    private void open(File file) {
        if (file.isDirectory()) {
            openFolder(file);
        } else if (LauncherUtils.isPicture(file)) {
            Intent intent = new Intent(mcontext, ImageViewerActivity.class);
            intent.putExtra("image_path", file.getAbsolutePath());
            startActivity(intent);
        } else {
            Uri uri = FileProvider.getUriForFile(mcontext, mcontext.getPackageName() + ".fileprovider", file);
            String name = file.getName();
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, type != null ? type : "*/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // When no app handles the intent, the user sees a message and the browser stays
                // open.
                Toast.makeText(mcontext, R.string.fb_no_app_to_open, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void openFolder(File folder) {
        currentDir = folder;
        // The old selection belonged to the previous folder, so it is cleared before the new
        // listing loads.
        selected.clear();
        refresh();
    }

    /**
     * Moves the files into the recycle bin; inside the recycle bin they are removed for good.
     */
    private void delete(List<File> files) {
        File bin = LauncherUtils.getHiddenRecycleBin();
        String binPath = bin.getAbsolutePath();
        String current = currentDir.getAbsolutePath();
        // The separator in the prefix test keeps a sibling such as ".../bin2" from counting as
        // inside ".../bin". Inside the bin, deleting is permanent.
        boolean inBin = current.equals(binPath) || current.startsWith(binPath + File.separator);
        boolean done = true;
        if (!inBin) {
            // The bin folder is created only when files are about to be moved into it.
            bin.mkdirs();
        }
        for (File file : files) {
            if (inBin) {
                // &= keeps going after a failure, so every file is tried and one combined message
                // is shown at the end.
                done &= deleteForGood(file);
            } else {
                // The unique name lets same-named files share the bin: a second "a.txt" arrives as
                // "a (1).txt".
                done &= file.renameTo(uniqueFile(bin, file.getName()));
            }
        }
        // The list is refreshed before the message, so it shows whatever actually moved even if
        // some files failed.
        refresh();
        if (!done) {
            Toast.makeText(mcontext, R.string.fb_delete_failed, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(mcontext, inBin ? R.string.fb_deleted_for_good : R.string.fb_moved_to_recycle_bin, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Packs the files into one archive in the current folder, named after the file when there is
     * one and after the folder otherwise.
     */
    private void compress(List<File> files) {
        // Selecting only "notes.txt" gives "notes.zip", or "notes (1).zip" when that name is
        // taken. Two files selected in Download give "Download.zip".
        String base = files.size() == 1 ? baseName(files.get(0)) : currentDir.getName();
        String zipName = uniqueFile(currentDir, base + ".zip").getName();
        String[] paths = new String[files.size()];
        for (int i = 0; i < files.size(); i++) {
            paths[i] = files.get(i).getAbsolutePath();
        }
        // The archive name is fixed here, before the task starts, and the task receives the
        // current folder as its argument.
        new ZipTask(this, paths, zipName).execute(currentDir);
    }

    /**
     * Extracts each selected zip into a new folder of the current folder, named after the archive.
     */
    private void extract(List<File> files) {
        boolean found = false;
        for (File file : files) {
            // Archives are recognised only by a ".zip" ending, in any letter case. Other selected
            // files are skipped without a message.
            if (file.isFile() && file.getName().toLowerCase(Locale.ROOT).endsWith(".zip")) {
                found = true;
                // Each archive gets its own new folder: "photos.zip" extracts into "photos", or
                // into "photos (1)" when "photos" exists. One UnzipTask runs per archive.
                File destDir = uniqueFile(currentDir, baseName(file));
                destDir.mkdirs();
                new UnzipTask(this, file).execute(destDir);
            }
        }
        if (!found) {
            Toast.makeText(mcontext, R.string.fb_select_zip, Toast.LENGTH_SHORT).show();
        }
    }

    @SuppressLint("RestrictedApi")
    private void newFolderDialog() {
        final EditText nameEditText = new EditText(mcontext);
        nameEditText.setHint(R.string.fb_folder_name);
        nameEditText.setSingleLine(true);
        AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(mcontext, R.style.AlertDialogCustom))
                .setTitle(R.string.fb_new_folder)
                .setView(nameEditText)
                .setPositiveButton(R.string.fb_create, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Empty names and names containing the separator are rejected, so the new
                        // folder is always created directly inside currentDir.
                        String name = nameEditText.getText().toString().trim();
                        File folder = new File(currentDir, name);
                        if (name.isEmpty() || name.contains(File.separator)) {
                            Toast.makeText(mcontext, R.string.fb_enter_folder_name, Toast.LENGTH_SHORT).show();
                        } else if (folder.exists()) {
                            Toast.makeText(mcontext, R.string.fb_already_exists, Toast.LENGTH_SHORT).show();
                        } else if (!folder.mkdir()) {
                            Toast.makeText(mcontext, R.string.fb_folder_not_created, Toast.LENGTH_SHORT).show();
                        } else {
                            refresh();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        // The listener runs on every dismissal, whether the user pressed create or cancel.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                ((MainActivity) mcontext).setFlags();
            }
        });
        dialog.show();
    }

    private void showPopup(View anchor, String whichPopup) {
        RecyclerView optionsList = new RecyclerView(mcontext);
        optionsList.setLayoutManager(new LinearLayoutManager(mcontext));
        // The width is 200dp converted to pixels. Passing true makes the popup focusable, so a
        // touch outside or Back dismisses it.
        PopupWindow popup = new PopupWindow(optionsList, (int) (200 * getResources().getDisplayMetrics().density), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popup.setOutsideTouchable(true);
        // allSelected is false for an empty folder, even though the empty selection then equals
        // the empty listing.
        boolean allSelected = !entries.isEmpty() && selected.size() == entries.size();
        optionsList.setAdapter(new PopupOptionsAdapter(mcontext, this, whichPopup, popup, pathEditText, allSelected));
        popup.showAsDropDown(anchor);
    }

    private static String baseName(File file) {
        String name = file.getName();
        // Only the last extension of a file is removed, and a leading dot does not count as one:
        // "a.tar.gz" gives "a.tar", ".nomedia" stays whole, and folders keep their full name.
        int dot = name.lastIndexOf('.');
        return file.isFile() && dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * The file `name` in dir, or "base (n).ext" with the first n that is free.
     */
    private static File uniqueFile(File dir, String name) {
        File file = new File(dir, name);
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        // The counter stops at the first free name: if "a.txt" and "a (1).txt" both exist, the
        // result is "a (2).txt". A name with a dot only at index 0 gets no extension split.
        for (int i = 1; file.exists(); i++) {
            file = new File(dir, base + " (" + i + ")" + ext);
        }
        return file;
    }

    private static boolean deleteForGood(File file) {
        // Children are removed first, because File.delete fails on a non-empty directory. Only the
        // top-level delete result is returned, so a child that fails shows up as the parent
        // failing.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteForGood(child);
            }
        }
        return file.delete();
    }

    /**
     * Rows of the listing: icon and name; selected rows are highlighted.
     */
    private class FileListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return entries.size();
        }

        @Override
        public Object getItem(int position) {
            return entries.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the row position, which is also the index into entries.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused through convertView, so every field below is set on each call.
            View row = convertView != null ? convertView : getLayoutInflater().inflate(R.layout.file_browser_item, parent, false);
            File file = entries.get(position);
            ImageView icon = row.findViewById(R.id.iv_file_icon);
            TextView name = row.findViewById(R.id.tv_file_name);
            if (file.isDirectory()) {
                icon.setImageResource(R.drawable.folder_icon);
            } else if (file.getName().toLowerCase(Locale.ROOT).endsWith(".zip")) {
                icon.setImageResource(R.drawable.zip_icon);
            } else {
                icon.setImageResource(R.drawable.file_icon);
            }
            name.setText(file.getName());
            // The background is set on every call, both highlight and transparent, so a reused row
            // does not keep the highlight of the entry it last showed.
            row.setBackgroundColor(selected.contains(file) ? Color.parseColor("#BBDEFB") : Color.TRANSPARENT);
            return row;
        }
    }
}
