/*
 * Shows vehicles in a RecyclerView. It holds the caller's `original_records` as the source and a
 * separate `records` copy that the row count and binding read. `refresh` restores every vehicle.
 * The `CustomFilter` from `getFilter` prefix-searches vehicle number and type on a worker thread
 * and swaps its matches into `records` on the UI thread. Row buttons send delete and edit back to
 * the hosting context, which the code casts to `VehiclesListActivity`, so this adapter works only
 * inside that activity. The QR button opens `QrCodeActivity` for the vehicle number.
 */
package app.pelnozo.com.fuelwareproject2.adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import app.pelnozo.com.fuelwareproject2.QrCodeActivity;
import app.pelnozo.com.fuelwareproject2.R;
import app.pelnozo.com.fuelwareproject2.VehiclesListActivity;
import app.pelnozo.com.fuelwareproject2.modelclasses.Vehicle;

import java.util.ArrayList;
import java.util.List;

public class VehiclesListAdapter extends RecyclerView.Adapter<VehiclesListAdapter.MyViewHolder> {
    /**
     * Source list, held by reference and only read here; both `refresh` and the filter rebuild
     * `records` from it.
     */
    private ArrayList<Vehicle> original_records;
    /**
     * Displayed subset that `getItemCount` and `onBindViewHolder` read.
     */
    private ArrayList<Vehicle> records;

    private CustomFilter filter;
    /**
     * Cast to `VehiclesListActivity` by the delete, edit and filter callbacks, so it must be that
     * activity.
     */
    Context mContext;


    public VehiclesListAdapter(ArrayList<Vehicle> original_records, Context c) {
        this.original_records = original_records;
        records = new ArrayList<>();
        records.addAll(this.original_records);

        mContext = c;
        filter = new CustomFilter(VehiclesListAdapter.this);
    }

    public void refresh() {
        records.clear();
        records.addAll(original_records);
        notifyDataSetChanged();
    }

    public CustomFilter getFilter() {
        return filter;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_vehicle_list, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        final int adapterPosition = holder.getAdapterPosition();

        final Vehicle rec = records.get(adapterPosition);

        // The serial number is 1-based within the displayed list, e.g. the first filtered row
        // shows 1.
        holder.tvSerailNumber.setText((adapterPosition + 1) + "");
        holder.vehicleId.setText(String.valueOf(rec.getId()));
        holder.textViewVehiclenumber.setText(rec.getVehiclenumber());
        holder.textViewMileage.setText(rec.getMileage());

        String vModel = rec.getVehiclemodel();
        String capacity = rec.getTankcapacity();
        String vType = rec.getVehicletype();


        // A null or empty model, capacity or type is shown as "NA"; mileage is shown as returned.
        if (vModel == null || vModel.isEmpty())
            vModel = "NA";
        if (capacity == null || capacity.isEmpty())
            capacity = "NA";
        if (vType == null || vType.isEmpty())
            vType = "NA";

        holder.vehiclemodel.setText(vModel);
        holder.tankcapacity.setText(capacity);
        holder.tvVehicletype.setText(vType);

        // Asks for confirmation in a non-cancelable dialog with a transparent window background.
        // Confirming dismisses it, then asks the activity to delete this vehicle at the holder's
        // position read at tap time, so it reflects any moves since binding.
        holder.deletevehicle.setOnClickListener(view -> {

            Dialog dialog = new Dialog(mContext);
            dialog.setContentView(R.layout.dialogof_deleteindent);

            TextView textcancel = (TextView) dialog.findViewById(R.id.button_profile_cancel);
            TextView textsave = (TextView) dialog.findViewById(R.id.button_profile_save);
            TextView tvTitle = (TextView) dialog.findViewById(R.id.tvTitle);
            tvTitle.setText("Are you sure you want to delete this Vehicle/Machine ?");

            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            dialog.show();
            dialog.setCancelable(false);

            textcancel.setOnClickListener(view12 -> dialog.dismiss());

            textsave.setOnClickListener(view1 -> {
                dialog.dismiss();
                ((VehiclesListActivity) mContext).deleteVehicle(rec, holder.getAdapterPosition());
            });
        });
        // Edit likewise passes the holder's position at tap time together with the bound vehicle.
        holder.editVehicle.setOnClickListener(view -> ((VehiclesListActivity) mContext).openVechicleEditActivity(holder.getAdapterPosition(), rec));

        holder.seeQr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The QR screen receives only the vehicle number, under the key "vehiclenumber".
                Intent intent = new Intent(view.getContext(), QrCodeActivity.class);
                intent.putExtra("vehiclenumber", rec.getVehiclenumber());
                view.getContext().startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return records.size();
    }


    public class CustomFilter<T> extends Filter {

        private RecyclerView.Adapter mAdapter;

        private CustomFilter(RecyclerView.Adapter mAdapter) {
            super();
            this.mAdapter = mAdapter;
        }

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            // A new list: the UI thread reads records while this runs on a worker thread.
            final ArrayList<Vehicle> filtered = new ArrayList<>();
            final FilterResults results = new FilterResults();
            // Empty text keeps all vehicles. Otherwise the lowercased, trimmed text is tested as a
            // prefix of the vehicle number, then of the type when present. `continue` stops a
            // vehicle matching both from being added twice, so "tr" keeps a vehicle of type
            // "Truck".
            if (charSequence.length() == 0) {
                filtered.addAll(original_records);
            } else {
                final String filterPattern = charSequence.toString().toLowerCase().trim();

                for (final Vehicle rec : original_records) {
                    if (rec.getVehiclenumber().toLowerCase().startsWith(filterPattern)) {
                        filtered.add(rec);
                        continue;
                    }
                    if (rec.getVehicletype() != null && rec.getVehicletype().toLowerCase().startsWith(filterPattern)) {
                        filtered.add(rec);
                        continue;
                    }
                }
            }
            results.values = filtered;
            results.count = filtered.size();

            return results;
        }

        /**
         * Runs on the UI thread: it refills `records` in place, refreshes the adapter and has the
         * activity show its empty state when nothing matched.
         */
        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            records.clear();
            records.addAll((List<Vehicle>) filterResults.values);
            mAdapter.notifyDataSetChanged();

            if (filterResults.count == 0) {

                ((VehiclesListActivity) (mContext)).showNoRecordsFound(true);
            } else {
                ((VehiclesListActivity) (mContext)).showNoRecordsFound(false);
            }
        }
    }


    /**
     * Caches each row's views once per inflated layout for reuse across binds.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView vehicleId, textViewVehiclenumber, tvVehicletype, vehiclemodel, tankcapacity,textViewMileage,tvSerailNumber;
        ImageView deletevehicle, seeQr, editVehicle;

        public MyViewHolder(View view) {
            super(view);
            vehicleId = (TextView) view.findViewById(R.id.card_vehicleId);
            textViewVehiclenumber = (TextView) view.findViewById(R.id.card_seevehiclenum);
            tvVehicletype = (TextView) view.findViewById(R.id.card_seevehicletype);
            vehiclemodel = (TextView) view.findViewById(R.id.card_seevehiclemodel);
            tankcapacity = (TextView) view.findViewById(R.id.card_seevehicletankcapacity);
            textViewMileage = (TextView) view.findViewById(R.id.card_vehicleMileage);
            deletevehicle = (ImageView) view.findViewById(R.id.card_delatevehicle);
            seeQr = (ImageView) view.findViewById(R.id.card_generateQr);
            editVehicle = (ImageView) view.findViewById(R.id.card_editvehicle);
            tvSerailNumber = (TextView)view.findViewById(R.id.tvSerailNumber);

        }
    }
}
