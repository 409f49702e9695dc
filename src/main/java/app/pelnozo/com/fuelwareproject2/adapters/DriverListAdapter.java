/*
 * Lists drivers in a RecyclerView with name-prefix search, edit and delete controls. It keeps the
 * caller's list as the full set and shows a separate working list that filter narrows and refresh
 * restores. Edit and confirmed delete are handed to the hosting DriversListActivity with the
 * driver and its current position, so mContext must be that activity.
 */
package app.pelnozo.com.fuelwareproject2.adapters;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.pelnozo.com.fuelwareproject2.DriversListActivity;
import app.pelnozo.com.fuelwareproject2.R;
import app.pelnozo.com.fuelwareproject2.modelclasses.DriverModel;
import app.pelnozo.com.fuelwareproject2.utils.MyUtils;

import java.util.ArrayList;
import java.util.List;

public class DriverListAdapter extends RecyclerView.Adapter<DriverListAdapter.MyViewHolder> {
    private List<DriverModel> records = new ArrayList<>();
    /**
     * The full set, kept as the caller's list object. The working list above is rebuilt from it.
     */
    private List<DriverModel> origialRecords;
    private Context mContext;

    public DriverListAdapter(List<DriverModel> drivers, Context context) {
        this.origialRecords = drivers;
        this.mContext = context;
        this.records.addAll(drivers);
    }

    public void refresh() {
        this.records.clear();
        this.records.addAll(this.origialRecords);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).
                inflate(R.layout.row_driver_list, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder myViewHolder, int i) {
        int adapterPosition = myViewHolder.getAdapterPosition();
        final DriverModel driverModel = records.get(adapterPosition);

        // The serial number counts from one at the holder's current position, so row 0 shows 1.
        myViewHolder.tvSerailNumber.setText(String.valueOf(adapterPosition + 1));

        myViewHolder.driverId.setText(String.valueOf(driverModel.getId()));
        myViewHolder.driverName.setText(MyUtils.toTitleCase(driverModel.getFull_name()));
        myViewHolder.driverMobile.setText(driverModel.getMobile());

        // A null or blank licence number shows NA; otherwise the trimmed value is shown.
        String licenceNumber = "NA";
        if (driverModel.getLicence_number() != null && !driverModel.getLicence_number()
                .trim().isEmpty()) {
            licenceNumber = driverModel.getLicence_number().trim();
        }
        myViewHolder.driverLic.setText(licenceNumber);

        // The confirmation dialog is non-cancelable after it is shown, so only its two buttons
        // close it. Confirm closes it first, then asks the activity to delete, passing the
        // position read at that moment.
        myViewHolder.driverDelete.setOnClickListener(v -> {
            final Dialog dialog = new Dialog(mContext);
            dialog.setContentView(R.layout.dialogof_deletedriver);
            TextView buttonCancelProfileUpdate = dialog.findViewById(R.id.button_profile_cancel);
            TextView buttonSaveProfileUpdate = dialog.findViewById(R.id.button_profile_save);

            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.show();
            dialog.setCancelable(false);

            buttonCancelProfileUpdate.setOnClickListener(view -> dialog.dismiss());
            buttonSaveProfileUpdate.setOnClickListener(view -> {
                dialog.dismiss();
                ((DriversListActivity) mContext).deleteDriver(driverModel, myViewHolder.getAdapterPosition());
            });
        });

        // Edit hands the same driver and its position at tap time to the activity.
        myViewHolder.driverEdit.setOnClickListener(v ->
                ((DriversListActivity) mContext).openEditDriverActivity(driverModel, myViewHolder.getAdapterPosition()));

    }

    @Override
    public int getItemCount() {
        return this.records.size();
    }

    /**
     * Keeps drivers whose full name starts with the trimmed, lower-cased query. For example, " Su
     * " becomes "su" and matches any name starting with "Su" in any case. A blank query restores
     * all, and the activity's empty-state view is shown when nothing matches.
     */
    public void filter(String query) {
        query = query.trim().toLowerCase();
        records.clear();

        if (query.isEmpty()) {
            records.addAll(origialRecords);
        } else {
            for (DriverModel v : origialRecords) {
                if (v.getFull_name().toLowerCase().startsWith(query))
                    records.add(v);
            }
        }
        notifyDataSetChanged();

        if (records.size() == 0) {
            ((DriversListActivity) mContext).showNoRecordsFound(true);
        } else {
            ((DriversListActivity) mContext).showNoRecordsFound(false);
        }
    }

    /**
     * Finds the row by object rather than by position. The driver must be in the working list,
     * because a missing one gives index -1.
     */
    private void removeItem(DriverModel driverModel) {
        int pos = records.indexOf(driverModel);
        records.remove(pos);
        notifyItemRemoved(pos);
    }

    /**
     * Caches the row's views once for each inflated row.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {

        TextView driverId;
        TextView driverName;
        TextView driverMobile;
        TextView driverLic;
        ImageView driverDelete;
        ImageView driverEdit;
        TextView tvSerailNumber;

        public MyViewHolder(View view) {
            super(view);
            driverId = (TextView) view.findViewById(R.id.list_driverId);
            driverName = (TextView) view.findViewById(R.id.list_driverName);
            driverMobile = (TextView) view.findViewById(R.id.list_driverMobile);
            driverLic = (TextView) view.findViewById(R.id.list_driverLic);
            driverDelete = (ImageView) view.findViewById(R.id.list_driverDelete);
            driverEdit = (ImageView) view.findViewById(R.id.list_driverEdit);

            tvSerailNumber = view.findViewById(R.id.tvSerailNumber);
        }
    }
}
