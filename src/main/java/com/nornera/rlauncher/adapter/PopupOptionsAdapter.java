/*
 * One adapter serves three popup menus, chosen by the whichPopup string. "more_popup" and
 * "file_operations_popup" are built by the first constructor, and their taps call FileBrowser
 * methods. "change_app_taskbar_popup" rows get icons and call MainActivity. Every tap dismisses
 * the popup first and then passes the tapped index.
 */
package com.nornera.rlauncher.adapter;

import android.app.Activity;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.nornera.r.launcher.R;
import com.nornera.rlauncher.activity.FileBrowser;
import com.nornera.rlauncher.activity.MainActivity;
import com.nornera.rlauncher.model.AppInfo;
import com.nornera.rlauncher.util.LauncherUtils;

public class PopupOptionsAdapter extends RecyclerView.Adapter<PopupOptionsAdapter.PopupViewHolder> {

    private Activity mContext;
    private FileBrowser fragment;
    private String whichPopup;
    private PopupWindow popupWindow;
    private String[] popupOptions;
    private boolean selectAllOption;

    private AppInfo appInfo;
    private TypedArray popupOptionsImages;

    /**
     * When textView is null, or its text equals the home string, the shorter hidden-options array
     * is used instead of the full one.
     */
    public PopupOptionsAdapter(Activity context, FileBrowser fragment, String whichPopup, PopupWindow popupWindow, EditText textView, boolean selectAllOption) {
        this.mContext = context;
        this.fragment = fragment;
        this.whichPopup = whichPopup;
        this.popupWindow = popupWindow;
        this.selectAllOption = selectAllOption;
        // Any other whichPopup value leaves popupOptions null, and getItemCount would then throw a
        // NullPointerException.
        switch (whichPopup) {
            case "more_popup":
                if (textView != null && !textView.getText().toString().equals(context.getString(R.string.home))) {
                    popupOptions = this.mContext.getResources().getStringArray(R.array.more_popup_all_options);
                    // Entry 6 toggles between "select all" and "unselect all"
                    if (selectAllOption) {
                        // Index 6 requires the full array to have at least seven entries.
                        // selectAllOption is also passed to moreSettingPopup on click, so the
                        // handler knows which label was shown.
                        popupOptions[6] = context.getString(R.string.unselect_all);
                    } else {
                        popupOptions[6] = context.getString(R.string.select_all);
                    }
                } else {
                    popupOptions = this.mContext.getResources().getStringArray(R.array.more_popup_hidden_options);
                }

                break;
            case "file_operations_popup":
                popupOptions = this.mContext.getResources().getStringArray(R.array.file_operation_popup_options);

                break;
        }

    }

    /**
     * Always loads the taskbar labels and icons, whatever whichPopup says. fragment stays null and
     * selectAllOption stays false. Icons and clicks only take effect when whichPopup is
     * "change_app_taskbar_popup".
     */
    public PopupOptionsAdapter(Activity context, AppInfo appInfo, String whichPopup, PopupWindow popupWindow) {
        this.mContext = context;
        this.appInfo = appInfo;
        this.whichPopup = whichPopup;
        this.popupWindow = popupWindow;
        popupOptions = this.mContext.getResources().getStringArray(R.array.change_app_taskbar_options);
        popupOptionsImages = this.mContext.getResources().obtainTypedArray(R.array.change_app_popup_img_options);

    }

    @Override
    public int getItemCount() {
        return popupOptions.length;
    }

    @Override
    public void onBindViewHolder(@NonNull PopupViewHolder holder, int position) {
        holder.tvLabel.setText(popupOptions[position]);
        // Only the taskbar popup gets icons: the drawable at the same index is drawn left of the
        // label, with 5dp of padding converted to pixels.
        switch (whichPopup) {
            case "change_app_taskbar_popup":
                holder.tvLabel.setCompoundDrawablesWithIntrinsicBounds(popupOptionsImages.getDrawable(position), null, null, null);
                holder.tvLabel.setCompoundDrawablePadding((int) LauncherUtils.convertDpToPixel(5f, mContext));
                break;
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();

                // The FileBrowser cases need the first constructor, because fragment is null
                // otherwise.
                switch (whichPopup) {
                    case "more_popup":
                        fragment.moreSettingPopup(position, selectAllOption);
                        break;
                    case "file_operations_popup":
                        fragment.fileOperationsPopupCLickListener(position);
                        break;
                    case "change_app_taskbar_popup":

                        ((MainActivity) mContext).changeAppPopupClickListener(appInfo, position, true);
                        break;
                }
            }
        });

    }


    @NonNull
    @Override
    public PopupViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View root = mContext.getLayoutInflater().inflate(R.layout.more_popup_item, viewGroup, false);
        return new PopupViewHolder(root);
    }

    static class PopupViewHolder extends RecyclerView.ViewHolder {
        private TextView tvLabel;

        PopupViewHolder(@NonNull View itemView) {
            super(itemView);
            tvLabel = itemView.findViewById(R.id.tvLabel);

        }
    }
}
