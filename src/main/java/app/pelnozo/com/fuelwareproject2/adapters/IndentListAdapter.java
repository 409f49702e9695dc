/*
 * Shows indents in a RecyclerView and narrows them by typed text. The constructor keeps the given
 * list as the source and copies it into a second list, which the rows read. Both refresh and the
 * filter rebuild that copy from the source. The filter keeps indents whose indent number, vehicle
 * number or driver starts with the lowercased, trimmed query, then tells the hosting activity
 * whether to show its empty state. Row buttons call back into that activity to edit or delete, and
 * tapping a row opens the indent's detail screen.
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
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.pelnozo.com.fuelwareproject2.IndentDetailActivity;
import app.pelnozo.com.fuelwareproject2.IndentListActivity;
import app.pelnozo.com.fuelwareproject2.R;
import app.pelnozo.com.fuelwareproject2.modelclasses.IndentModel;
import app.pelnozo.com.fuelwareproject2.utils.Const;
import app.pelnozo.com.fuelwareproject2.utils.MyUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The context must be an IndentListActivity, because publishing filter results and the edit and
 * delete buttons all cast it to that type.
 */
public class IndentListAdapter extends RecyclerView.Adapter<IndentListAdapter.MyViewHolder> implements Filterable {
    private Context mContext;
    /**
     * Rows shown on screen; every position the adapter reports indexes this list, never
     * original_records.
     */
    private List<IndentModel> records;
    /**
     * Held by reference, not copied, so changes the caller makes to this list reach the screen
     * only after refresh or another filter pass.
     */
    private List<IndentModel> original_records;
    private CustomFilter filter;

    public IndentListAdapter(List<IndentModel> records, Context _mContext) {
        this.original_records = records;
        this.records = new ArrayList<>();
        this.records.addAll(this.original_records);
        this.mContext = _mContext;
        filter = new CustomFilter(this);
    }

    /**
     * Drops any filter result and shows the whole source list again, so a new filter or a change
     * to the source is not kept in the display until it is rebuilt here.
     */
    public void refresh() {
        records.clear();
        records.addAll(original_records);
        notifyDataSetChanged();
    }

    /**
     * Reads original_records and writes the matches into the outer adapter's records list, so only
     * the adapter that created it may use it.
     */
    public class CustomFilter<T> extends Filter {

        private RecyclerView.Adapter mAdapter;

        private CustomFilter(RecyclerView.Adapter mAdapter) {
            this.mAdapter = mAdapter;
        }

        //Invoked in a worker thread to filter the data according to the constraint.
        @Override
        protected FilterResults performFiltering(
                CharSequence sequence) {
            // The matches go into a new list; publishResults copies them into the displayed list
            // on the main thread, which alone reads it.
            List<IndentModel> found = new ArrayList<>();
            FilterResults results = new FilterResults();
            // The length is checked before trimming, so a query of only spaces reaches the loop as
            // "". Every string startsWith "", so that query also keeps every indent.
            if (sequence.length() == 0) {
                found.addAll(original_records);

            } else {
                //Convert the String to lowercase
                String constraint = sequence.toString().toLowerCase().trim();

                for (final IndentModel indentModel : original_records) {

                    // The else-if chain adds an indent at most once even when several fields
                    // match. For the query "ka", an indent with vehicle number "KA01AB1234" is
                    // added once by the second test.
                    if (indentModel.getIndent_number().toLowerCase().startsWith(constraint)) {
                        found.add(indentModel);
                    } else if (indentModel.getVehicle_number().toLowerCase().startsWith(constraint)) {
                        found.add(indentModel);
                    } else if (indentModel.getDriver().toLowerCase().startsWith(constraint)) {
                        found.add(indentModel);
                    }
                }
            }

            // Set the Filter Results
            results.values = found;
            results.count = found.size();
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {
            records.clear();
            records.addAll((List<IndentModel>) results.values);
            mAdapter.notifyDataSetChanged();
            // A count of zero makes the activity show its no-records view; any match hides it
            // again.
            if (results.count == 0) {
                ((IndentListActivity) mContext).showNoRecordsFound(true);
            } else {
                ((IndentListActivity) mContext).showNoRecordsFound(false);
            }
        }
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.row_indent_list, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final int adapterPosition = holder.getAdapterPosition();
        // The serial number below is this index in the filtered list plus one, so rows renumber
        // after filtering: the third match shows 3 whatever its place in the source.
        final IndentModel model = records.get(adapterPosition);

        holder.tvSerailNumber.setText((adapterPosition + 1) + "");

        if (model.getStatus().equalsIgnoreCase("pending")) {
            holder.ivnumber.setText(model.getVehicle_number());
            holder.ifilltime.setText(model.getFormattedFillDate());
            holder.inumber.setText(model.getIndent_number());
            holder.istatus.setText(model.getStatus());
            holder.iproduct.setText(model.getProduct() + " | ");
            // The fill type picks the quantity text: full tank shows a fixed label, "amount" shows
            // formatted currency, and any other type shows the litre value with two decimals. For
            // example, a parsed 12.5 becomes "12.50 L/Kg".
            if (model.getFill_type().equalsIgnoreCase(Const.FULL_TANK_K)) {
                holder.ifilltype.setText(Const.FULL_TANK_V);

            } else if (model.getFill_type().equalsIgnoreCase("amount")) {
                holder.ifilltype.setText(MyUtils.formatCurrency(model.getAmount()));
            } else {
                String litre1 = String.format("%.2f", MyUtils.parseFloat(model.getLitre()));
                holder.ifilltype.setText(litre1 + " L/Kg");
            }
        } else {
            // A recycled holder may still show another indent, so a row that is not pending is
            // cleared.
            holder.ivnumber.setText("");
            holder.ifilltime.setText("");
            holder.inumber.setText("");
            holder.istatus.setText("");
            holder.iproduct.setText("");
            holder.ifilltype.setText("");
        }
        // Edit and delete controls appear only for indents whose show_edit flag is set. Both
        // branches set visibility, so a recycled row never keeps the last row's state.
        if (model.show_edit) {
            holder.linlayEdit.setVisibility(View.VISIBLE);
        } else {
            holder.linlayEdit.setVisibility(View.GONE);
        }
        // The position is read when tapped rather than captured at bind time, so it reflects moves
        // made since the row was bound.
        holder.editindent.setOnClickListener(temp -> {
            ((IndentListActivity) mContext).openEditIndentActivity(model, holder.getAdapterPosition());

        });
        // Deletion asks for confirmation in a dialog that back and outside touches cannot dismiss.
        // Only its cancel or save button closes it, and only save forwards the model and current
        // position to the activity.
        holder.deleteindent.setOnClickListener(temp -> {
            Dialog dialog = new Dialog(mContext);
            dialog.setContentView(R.layout.dialogof_deleteindent);
            TextView cancel = dialog.findViewById(R.id.button_profile_cancel);
            TextView save = dialog.findViewById(R.id.button_profile_save);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.show();
            dialog.setCancelable(false);
            cancel.setOnClickListener(tempTxt ->
                    dialog.dismiss()
            );
            save.setOnClickListener(tempTxt -> {
                dialog.dismiss();
                ((IndentListActivity) mContext).deleteIndent(model, holder.getAdapterPosition());
            });
        });
        holder.itemView.setOnClickListener(ss -> {
            // The whole model is sent to the detail screen as an extra, which putExtra accepts
            // only because IndentModel is Parcelable or Serializable.
            mContext.startActivity(new Intent(mContext, IndentDetailActivity.class).putExtra("indent_model", model));
        });


    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView ivnumber, ifilltime, inumber, istatus, iproduct, ifilltype, tvSerailNumber;
        ImageView editindent, deleteindent;
        LinearLayout linlayEdit;

        public MyViewHolder(View view) {
            super(view);
            ivnumber = view.findViewById(R.id.ivnumber);
            ifilltime = view.findViewById(R.id.ifilltime);
            inumber = view.findViewById(R.id.inumber);
            istatus = view.findViewById(R.id.istatus);
            iproduct = view.findViewById(R.id.iproduct);
            ifilltype = view.findViewById(R.id.ifilltype);
            editindent = view.findViewById(R.id.editindent);
            deleteindent = view.findViewById(R.id.deleteindent);
            tvSerailNumber = view.findViewById(R.id.tvSerailNumber);
            linlayEdit = view.findViewById(R.id.linlayEdit);

        }
    }
}
