/*
 * Shows transaction rows in a RecyclerView. It keeps the caller's list `records` as the source and
 * a separate `filteredList`, which is the only list the row count and binding read. `refresh`
 * shows every record again. `filter` narrows by transaction type. The `Filter` from `getFilter`
 * prefix-searches text on a worker thread, then swaps its matches into `filteredList` on the UI
 * thread. Binding lays out a credit or debit row, shows the balance only in the All type view, and
 * wires taps to the detail screen, a bill-image preview or a remark dialog. `setFrag` must run
 * before rows bind, because binding reads the fragment's selected type.
 */
package app.pelnozo.com.fuelwareproject2.adapters;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import app.pelnozo.com.fuelwareproject2.TransactionDetailActivity;
import app.pelnozo.com.fuelwareproject2.R;
import app.pelnozo.com.fuelwareproject2.model.Transaction;
import app.pelnozo.com.fuelwareproject2.tab_fragments.TransactionsFragment;
import app.pelnozo.com.fuelwareproject2.utils.TouchImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

public class TransactionsAdapter extends RecyclerView.Adapter<TransactionsAdapter.MyViewHolder> implements Filterable {

    /**
     * Source list, held by reference from the constructor and never changed here; every filter
     * path rebuilds `filteredList` from it.
     */
    private List<Transaction> records;
    /**
     * Displayed subset, owned by the adapter; `getItemCount` and `onBindViewHolder` index into it.
     */
    private List<Transaction> filteredList;

    /**
     * Binding reads `typeEnum` from it with no null check, and `publishResults` tells it to show
     * or hide its empty state.
     */
    private TransactionsFragment frag;
    private CustomFilter mFilter;
    private Context mContext;

    public void setFrag(TransactionsFragment frag) {
        this.frag = frag;
    }

    /**
     * Restores every source record, undoing any type or text filter.
     */
    public void refresh() {
        filteredList.clear();
        filteredList.addAll(records);
        notifyDataSetChanged();
    }

    /**
     * For `All` the list becomes a copy of `records`; otherwise a record is kept when its type
     * equals the constant's `toString` ignoring case, so "DEBIT" matches a constant named Debit.
     */
    public void filter(TransactionsFragment.TransactionTypeEnum tte) {
        filteredList.clear();

        if (tte == TransactionsFragment.TransactionTypeEnum.All)
            filteredList.addAll(records);
        else {

            for (Transaction t : records) {
                if (t.getType().equalsIgnoreCase(tte.toString())) filteredList.add(t);
            }
        }

        notifyDataSetChanged();
    }

    public TransactionsAdapter(List<Transaction> recordsList, Context c) {

        this.records = recordsList;
        // Copied into a new list so clearing or refilling it never touches the caller's list.
        this.filteredList = new ArrayList<Transaction>();
        this.filteredList.addAll(recordsList);
        mFilter = new CustomFilter(TransactionsAdapter.this);
        mContext = c;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_transaction_list, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // The holder's current position is used for the record lookup, for the serial number and
        // in the click listeners.
        final int pos = holder.getAdapterPosition();

        final Transaction rec = filteredList.get(pos);
        holder.vehicleno_tx.setText(rec.getVehicleNum().toUpperCase());
        holder.date_tx.setText(rec.getFormattedFillDate());

        // The serial number is 1-based within the filtered list, so after filtering the third
        // visible row shows 3 whatever its place in `records`.
        holder.tvSerailNumber.setText((pos + 1) + "");

        // Credit rows put the amount in the credit column and "0.0" in debit. They relabel the
        // number and date as receipt fields and offer a remark button instead of the attachment.
        if (rec.getType().equalsIgnoreCase("credit")) {

            holder.credit_tx.setText(rec.getAmount());
            holder.debit_tx.setText("0.0");


            holder.tvIndentNumberLabel.setText("Receipt Number");
            holder.indentno_tx.setText(rec.getReceipt_number());
            holder.tvFuelingDateLabel.setText("Receipt Date");


            holder.imgAttach.setVisibility(View.GONE);
            holder.imgRemark.setVisibility(View.VISIBLE);
            holder.imgRemark.setOnClickListener(view -> {
                showRemarkPopup(view, rec, pos);

            });


        } else {

            holder.credit_tx.setText("0.0");
            holder.debit_tx.setText(rec.getAmount());

            holder.tvIndentNumberLabel.setText("Indent Number");
            holder.tvFuelingDateLabel.setText("Indent Date");
            // Takes the first letter of the indent type in upper case, so "petrol" gives "P". A
            // null or empty type throws inside the try and leaves "NA".
            String indent_type_short = "NA";
            try {
                indent_type_short = rec.indent_type.toUpperCase().substring(0, 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Renders the letter bold and coloured in brackets before the indent number, e.g. "(P)
            // 1045".
            holder.indentno_tx.setText(Html.fromHtml("(<font color=#008577><b>" + indent_type_short + "</b></font>) " + rec.getIndentNum()));


            holder.imgRemark.setVisibility(View.GONE);
            if (rec.snap_bill_url != null && !rec.snap_bill_url.isEmpty()) {
                holder.imgAttach.setVisibility(View.VISIBLE);

            } else {
                holder.imgAttach.setVisibility(View.GONE);

            }
            holder.imgAttach.setOnClickListener(view -> {
                showFullPreviewPopup(view, rec, pos);
            });


        }

        holder.date_tx.setText(rec.getFormattedFillDate());

        String bal = rec.getBalance();

        // The balance is only filled in for the unfiltered All view; any other type shows "NA". A
        // balance longer than two characters that starts with "Dr" turns red, e.g. "Dr 500", while
        // "Cr 500" or a bare "Dr" stays green.
        if (frag.typeEnum == TransactionsFragment.TransactionTypeEnum.All) {
            if (bal.length() > 2 && bal.substring(0, 2).equalsIgnoreCase("Dr")) {
                holder.balance_tx.setText(rec.getBalance());
                holder.balance_tx.setTextColor(Color.parseColor("#f5695e"));
            } else {
                holder.balance_tx.setText(rec.getBalance());
                holder.balance_tx.setTextColor(Color.parseColor("#4CAF50"));
            }
        } else {
            holder.balance_tx.setText("NA");
        }


        // Tapping the row opens the detail screen with the record under the key "account_model".
        holder.itemView.setOnClickListener(view -> {
            Intent intent = new Intent(view.getContext(), TransactionDetailActivity.class);
            intent.putExtra("account_model", rec);
            view.getContext().startActivity(intent);

        });


        // Loads the Medium font from assets on each bind and applies it to every value field of
        // the row.
        Typeface custom_font = Typeface.createFromAsset(mContext.getAssets(), "Quicksand-Medium.ttf");

        Typeface.createFromAsset(mContext.getAssets(), "Quicksand-Regular.ttf");

        Typeface.createFromAsset(mContext.getAssets(), "Quicksand-Light.ttf");

        holder.vehicleno_tx.setTypeface(custom_font);
        holder.indentno_tx.setTypeface(custom_font);
        holder.date_tx.setTypeface(custom_font);
        holder.debit_tx.setTypeface(custom_font);
        holder.credit_tx.setTypeface(custom_font);
        holder.balance_tx.setTypeface(custom_font);

        holder.tvSerailNumber.setTypeface(custom_font);


        // Runs after both branches, so this check decides the attachment icon for credit rows too:
        // a credit record with a non-empty bill URL also shows it.
        if (rec.getSnap_bill_url() != null && !rec.getSnap_bill_url().isEmpty()) {
            holder.imgAttach.setVisibility(View.VISIBLE);

        } else {
            holder.imgAttach.setVisibility(View.GONE);

        }
        holder.imgAttach.setOnClickListener(view -> {
            showFullPreviewPopup(view, rec, pos);
        });

    }

    @Override
    public int getItemCount() {
        return filteredList.size();
    }

    /**
     * Looks up each row view once per inflated layout so that rebinding does not search the view
     * tree again.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView vehicleno_tx, indentno_tx, date_tx, debit_tx, credit_tx, balance_tx, tvSerailNumber;
        TextView tvIndentNumberLabel, tvFuelingDateLabel, tvVehicleNumberLabel;
        ImageView imgAttach, imgRemark;

        public MyViewHolder(View view) {
            super(view);
            vehicleno_tx = view.findViewById(R.id.txn_vehicleno);
            indentno_tx = view.findViewById(R.id.txn_indentno);
            date_tx = view.findViewById(R.id.txn_date);
            debit_tx = view.findViewById(R.id.txn_debit);
            credit_tx = view.findViewById(R.id.txn_credit);
            balance_tx = view.findViewById(R.id.txn_balance);
            this.tvSerailNumber = (TextView) view.findViewById(R.id.tvSerailNumber);
            this.tvIndentNumberLabel = (TextView) view.findViewById(R.id.tvIndentNumberLabel);
            this.tvFuelingDateLabel = (TextView) view.findViewById(R.id.tvFuelingDateLabel);
            this.tvVehicleNumberLabel = (TextView) view.findViewById(R.id.tvVehicleNumberLabel);
            this.imgAttach = (ImageView) view.findViewById(R.id.imgAttach);
            this.imgRemark = (ImageView) view.findViewById(R.id.imgRemark);

        }
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    public class CustomFilter extends Filter {

        private RecyclerView.Adapter mAdapter;

        private CustomFilter(RecyclerView.Adapter mAdapter) {
            super();
            this.mAdapter = mAdapter;

        }

        /**
         * Empty text returns all records. Otherwise the text is lowercased and trimmed, then
         * tested as a prefix of the indent number, vehicle number and receipt number in that
         * order. The first hit adds the record once, so "mh" keeps a vehicle "MH12AB" even if its
         * indent number also starts with "mh". Whitespace-only text trims to "", which every
         * string starts with, so it also keeps everything.
         */
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            List<Transaction> found = new ArrayList<>();
            final FilterResults results = new FilterResults();
            if (charSequence.length() == 0) {
                found.addAll(records);
            } else {
                final String filterPattern = charSequence.toString().toLowerCase().trim();

                for (final Transaction rec : records) {
                    if (rec.getIndentNum().toLowerCase().startsWith(filterPattern)) {
                        found.add(rec);
                    } else if (rec.getVehicleNum().toLowerCase().startsWith(filterPattern)) {
                        found.add(rec);
                    } else if (rec.getReceipt_number().toLowerCase().startsWith(filterPattern)) {
                        found.add(rec);
                    }

                }
            }
            results.values = found;
            results.count = found.size();

            return results;
        }

        /**
         * Runs on the UI thread after `performFiltering`. It replaces the displayed list in place,
         * refreshes the adapter and, when a fragment is set, shows the empty state for zero
         * results.
         */
        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            filteredList.clear();
            filteredList.addAll((List<Transaction>) filterResults.values);
            mAdapter.notifyDataSetChanged();

            if (filterResults.count == 0 && frag != null) {

                frag.showNoRecordsFound(true);
            } else if (frag != null) {
                frag.showNoRecordsFound(false);
            }
        }
    }


    /**
     * Opens a cancelable full-screen dialog with a zoomable image (up to 10x) that starts on the
     * placeholder. Glide then loads the bill URL, drawing a half-size thumbnail first and caching
     * both the source and decoded image on disk.
     */
    private void showFullPreviewPopup(View view, Transaction rec, int pos) {


        final Dialog dialog = new Dialog(view.getContext());
        dialog.setContentView(R.layout.dialog_full_preview);


        dialog.setCancelable(true);
        dialog.show();

        TouchImageView imageView = dialog.findViewById(R.id.imageView);
        TextView textViewClose = dialog.findViewById(R.id.tvClose);
        textViewClose.setOnClickListener(vie -> {
            dialog.dismiss();
        });


        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        imageView.setImageResource(R.drawable.ic_placeholder);

        imageView.setMaxZoom(10);

        Glide.with(view.getContext()).load(rec.getSnap_bill_url()).thumbnail(0.5f).placeholder(R.drawable.ic_placeholder).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);

    }


    /**
     * Shows the record's remark in a dialog that only the OK button closes, because back and
     * outside taps are disabled.
     */
    private void showRemarkPopup(View view, Transaction rec, int pos) {


        new AlertDialog.Builder(view.getContext())
                .setTitle("Remark")
                .setMessage(rec.remark)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .setCancelable(false)
                .show();


    }

}
