/*
 * Binds each ShareRow to a recycled or newly inflated share_row view, setting its icon, its name
 * and its enabled look.
 */
package jp.co.evvatec.hokutonobooth.info;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.evvatec.hokutonobooth.R;

/**
 * List adapter of the share dialogs: one row per ShareRow, with its icon and name. A disabled row
 * (the app is not installed) has no icon and is drawn disabled.
 */
public class ShareAdapter extends ArrayAdapter<ShareRow> {

    private final LayoutInflater _inflater;

    public ShareAdapter(Context context) {
        // Resource id 0 is passed because getView inflates share_row itself rather than using
        // ArrayAdapter's default row view.
        super(context, 0);
        _inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled view is reused as it is, and every field is set again below, so nothing shown
        // for its previous row remains.
        if (view == null) {
            view = _inflater.inflate(R.layout.share_row, parent, false);
        }
        ShareRow row = getItem(position);

        ImageView icon = (ImageView)view.findViewById(R.id.share_row_icon);
        icon.setImageDrawable(row.getIcon());
        TextView name = (TextView)view.findViewById(R.id.share_row_name);
        name.setText(row.getName());

        // Enabled state is set on both views every time, so a recycled row drawn disabled comes
        // back enabled; a disabled row's null icon also clears the old image.
        icon.setEnabled(row.isEnable());
        name.setEnabled(row.isEnable());
        return view;
    }
}
