/*
 * Supplies the rows of the configured-networks list and filters them by typed text. It keeps the
 * full name and status lists and exposes a filtered view through the static temporarylist and
 * temporaryStatuslist. getCount, getItem and getView all read that filtered view, and the filter
 * replaces it. Each row's checkbox is pre-checked from the saved selection. Clicking it updates
 * the file and the local copy, then asks the activity to refresh the running service.
 */
package jk.pusuluru.com.smartwifimanger;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This is an adapter class to inflate the configured networks on the ListView.
 * Each row in the list is custom view with a checkbox to select a wifi network.
 */

public class ConfiguredNetworksAdapter extends BaseAdapter implements Filterable {

    final ConfiguredNetworksActivity configuredNetworksActivity;
    /**
     * Static, so shared by every adapter instance. It starts as the same object as ssids;
     * filtering swaps in a new list or points it back at ssids.
     */
    public static List<String> temporarylist;
    public static List<Integer> temporaryStatuslist;
    FileOperations fileOperations;
    private static LayoutInflater inflater = null;
    private List<String> ssids;
    private List<Integer> statusList;
    /**
     * Selection read from the file, used to pre-check rows. It is kept in step with checkbox
     * clicks so redrawn rows show the current choice.
     */
    private List<String> configuredNetworks;

    public ConfiguredNetworksAdapter(ConfiguredNetworksActivity configuredNetworksActivity, List<String> ssidList, List<Integer> statuslist, String[] configuredNetworks) {

        ssids = ssidList;
        temporarylist = ssids;
        statusList = statuslist;
        temporaryStatuslist = statuslist;
        // Arrays.asList gives a fixed-size list; copying into an ArrayList allows the add and
        // remove done in the click handler.
        this.configuredNetworks = new ArrayList<String>(Arrays.asList(configuredNetworks));
        this.configuredNetworksActivity = configuredNetworksActivity;
        inflater = (LayoutInflater) this.configuredNetworksActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        fileOperations = new FileOperations(this.configuredNetworksActivity.getApplicationContext(), this.configuredNetworksActivity);
    }

    @Override
    public int getCount() {
        return temporarylist.size();
    }

    @Override
    public String getItem(int position) {
        return temporarylist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    public class Holder {
        TextView title;
        TextView subtitle;
        ImageView networkImage;
        CheckBox checkBox;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A new row is inflated on every call and convertView is not used, so the Holder only
        // groups this call's view lookups.
        Holder holder = new Holder();
        View rowView = inflater.inflate(R.layout.configured_networks_listview, null);
        holder.networkImage = (ImageView) rowView.findViewById(R.id.network_imageView);
        holder.title = (TextView) rowView.findViewById(R.id.ssid_textView);
        holder.subtitle = (TextView) rowView.findViewById(R.id.bssid_textView);
        holder.checkBox = (CheckBox) rowView.findViewById(R.id.selected_network);

        holder.title.setText(temporarylist.get(position));
        // Exact, case-sensitive match against the saved names.
        if (this.configuredNetworks != null && this.configuredNetworks.contains(temporarylist.get(position))) {
            holder.checkBox.setChecked(true);
        }
        // temporaryStatuslist is replaced in performFiltering before publishResults swaps
        // temporarylist, so for a moment the two can differ in length; the bounds check covers
        // that.
        if (temporaryStatuslist != null && position < temporaryStatuslist.size() &&
                temporaryStatuslist.get(position) == WifiConfiguration.Status.CURRENT) {
            holder.subtitle.setText("Connected");
            holder.networkImage.setImageResource(R.drawable.connected);
        } else {
            holder.subtitle.setText("");
        }

        // position is captured when the row is drawn, and the name is read from whichever filtered
        // list is current at click time.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String selectedItem = temporarylist.get(position);
                CheckBox selectedCheckBox = (CheckBox) v.findViewById(R.id.selected_network);
                // The checkbox has already toggled when onClick runs, so isChecked is the new
                // state: true means add, false means remove.
                if (selectedCheckBox.isChecked()) {
                    fileOperations.writeToFile(selectedItem);
                    configuredNetworks.add(selectedItem);
                } else {
                    fileOperations.removeFromFile(selectedItem);
                    // Drops the name from the local selection so that a later redraw of this row
                    // shows it unchecked.
                    for (int i = 0; i < configuredNetworks.size(); i++) {
                        String tempName = configuredNetworks.get(i);
                        if (tempName.equals(selectedItem)) {
                            configuredNetworks.remove(i);
                        }
                    }
                }
                // Either way, the activity restarts the connect service if it is running.
                configuredNetworksActivity.invokeConnectServiceIfRunning();
            }
        });
        return rowView;
    }

    public Filter getFilter() {
        Filter filter = new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // publishResults runs on the UI thread, so the list swap and notifyDataSetChanged
                // happen together there.
                temporarylist = (ArrayList<String>) results.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                ArrayList<String> filteredList = new ArrayList<String>();

                // A null or empty query restores the full lists below.
                if (constraint != null && constraint.length() != 0) {
                    // A fresh status list is built alongside filteredList so index i matches in
                    // both. Example: ssids [Home, Office, Cafe] with query "O" keeps Home and
                    // Office, with their statuses from indexes 0 and 1.
                    temporaryStatuslist = new ArrayList<Integer>();
                    for (int i = 0; i < ssids.size(); i++) {
                        String data = ssids.get(i);
                        // case-insensitive match on the SSID
                        if (data.toLowerCase().contains(constraint.toString().toLowerCase())) {
                            filteredList.add(data);
                            temporaryStatuslist.add(statusList.get(i));
                        }
                    }
                    results.values = filteredList;
                    results.count = filteredList.size();

                } else {
                    // The full list object itself is returned, so temporarylist points back at
                    // ssids.
                    results.values = ssids;
                    results.count = ssids.size();
                    temporaryStatuslist = statusList;
                }
                return results;
            }
        };
        return filter;
    }
}
