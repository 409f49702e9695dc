/*
 * Lists fuel indents as notifications and offers two separate ways to narrow them: a text filter
 * and a status filter. Both rebuild filteredList, which the rows read, from records, the list
 * passed in and kept by reference; refresh restores all of it. Each row shows the quantity or
 * amount, a colour-coded mileage message and a coloured status. Filled rows show the price with
 * any older value struck through, and expired rows offer a re-raise button that opens the
 * add-indent screen. Delete and empty-state callbacks reach the host only when it is a
 * SearchNotificationActivity, and tapping a row or its attachment icon opens the detail screen or
 * a zoomable bill image.
 */
package app.pelnozo.com.fuelwareproject2.adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.pelnozo.com.fuelwareproject2.AddIndentActivity;
import app.pelnozo.com.fuelwareproject2.NotificationDetailActivity;
import app.pelnozo.com.fuelwareproject2.R;
import app.pelnozo.com.fuelwareproject2.SearchNotificationActivity;
import app.pelnozo.com.fuelwareproject2.modelclasses.IndentModel;
import app.pelnozo.com.fuelwareproject2.tab_fragments.NotificationFragment;
import app.pelnozo.com.fuelwareproject2.utils.Const;
import app.pelnozo.com.fuelwareproject2.utils.MyUtils;
import app.pelnozo.com.fuelwareproject2.utils.RxBus;
import app.pelnozo.com.fuelwareproject2.utils.TouchImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

import org.sufficientlysecure.htmltextview.HtmlTextView;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.MyViewHolder> implements Filterable {
    private Context mContext;
    /**
     * records is the caller's list, held by reference; filteredList is the adapter's own list and
     * the only one that positions and getItemCount refer to.
     */
    private List<IndentModel> records, filteredList;
    private CustomFilter mFilter;

    static class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView textViewName, notification_Date, notification_status, textView_fillingtype, notification_indent, tvSerailNumber, tvMessage;
        public HtmlTextView textView_filldetails;
        private LinearLayout linlayDelete, linlayReraise, linlayMileageDiff;
        TextView tvMileage;
        ImageView imgAttach;
        private ImageView imgReraiseIndent;

        public MyViewHolder(View view) {
            super(view);
            textViewName = view.findViewById(R.id.notification_heading);
            notification_Date = view.findViewById(R.id.notificationTime);
            textView_filldetails = view.findViewById(R.id.notification_description);
            notification_status = view.findViewById(R.id.notification_status);
            textView_fillingtype = view.findViewById(R.id.notification_fillingtype);
            notification_indent = view.findViewById(R.id.notification_indentnum);
            imgReraiseIndent = view.findViewById(R.id.imgReraiseIndent);
            linlayDelete = view.findViewById(R.id.linlayDelete);
            linlayReraise = view.findViewById(R.id.linlayReraise);
            tvSerailNumber = view.findViewById(R.id.tvSerailNumber);
            tvMessage = view.findViewById(R.id.tvMessage);
            imgAttach = view.findViewById(R.id.imgAttach);
            tvMileage = view.findViewById(R.id.tvMileage);
            linlayMileageDiff = view.findViewById(R.id.linlayMileageDiff);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + notification_indent.getText() + "'";
        }
    }


    /**
     * Starts unfiltered, with filteredList holding every record in the same order.
     */
    public NotificationAdapter(Context mContext, List<IndentModel> records) {
        this.mContext = mContext;
        this.records = records;
        filteredList = new ArrayList<>();
        filteredList.addAll(records);
        mFilter = new CustomFilter(this);
    }

    public void refresh() {
        filteredList.clear();
        filteredList.addAll(records);
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_notification_list, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // position indexes filteredList, so after filtering the serial number counts the matches,
        // not the record's place in records.
        final IndentModel model = filteredList.get(position);

        holder.tvSerailNumber.setText((position + 1) + "");

        holder.notification_indent.setText(model.getIndent_number());
        try {
            String name = model.getVehicle_number();
            holder.textViewName.setText(name);

        } catch (IndexOutOfBoundsException e) {
            //do nothing
        }
        holder.notification_Date.setText(model.getFormattedFillDate());
        holder.textView_fillingtype.setText(model.getProduct() + " | ");

        // The amount is parsed once here because both the plain amount text and the filled-status
        // text below reuse it.
        float totalPrice = MyUtils.parseFloat(model.getAmount());

        if (model.getFill_type().equalsIgnoreCase(Const.FULL_TANK_K)) {
            holder.textView_filldetails.setText(Const.FULL_TANK_V);
        } else if (model.getFill_type().equalsIgnoreCase("amount")) {
            holder.textView_filldetails.setText("\u20b9 " + String.format("%.2f", totalPrice));
        } else {
            float litre = MyUtils.parseFloat(model.getLitre());
            String litre1 = String.format("%.2f", litre);
            holder.textView_filldetails.setText(litre1 + "L/Kg");
        }


        holder.tvMessage.setText(model.error_message);
        // error_status 0 hides both the message and the mileage row. Any other value shows both,
        // with the current mileage followed by the average, for example "14.2 (15.0 Avg.)".
        if (model.error_status == 0) {
            holder.tvMessage.setVisibility(View.GONE);
            holder.linlayMileageDiff.setVisibility(View.GONE);
        } else {
            holder.tvMessage.setVisibility(View.VISIBLE);
            holder.linlayMileageDiff.setVisibility(View.VISIBLE);
            holder.tvMileage.setText(model.current_mileage + " (" + model.mileage + " Avg.)");
        }
        // The message colour comes from colour resources: 1 green, 2 orange, 3 blue, 4 red. Status
        // 0 and any other value leave the text colour as it already is on the view.
        switch (model.error_status) {
            case 0:
                break;
            case 1:
                holder.tvMessage.setTextColor(ContextCompat.getColor(mContext, R.color.green_light_color1));
                break;
            case 2:
                holder.tvMessage.setTextColor(ContextCompat.getColor(mContext, R.color.orange));
                break;
            case 3:
                holder.tvMessage.setTextColor(ContextCompat.getColor(mContext, R.color.blue_light2));
                break;
            case 4:
                holder.tvMessage.setTextColor(ContextCompat.getColor(mContext, R.color.red_light_color1));
                break;
        }

        // Every row starts with a red status and a hidden re-raise area, so a recycled holder does
        // not keep the previous row's green colour or button. The branches below override these
        // defaults.
        String status = model.getStatus();
        holder.notification_status.setText(status);
        holder.notification_status.setTextColor(Color.parseColor("#f5695e"));
        holder.linlayReraise.setVisibility(View.GONE);

        // A filled row overwrites the quantity text set above so that it also shows the price.
        if (status.equalsIgnoreCase("filled")) {

            holder.notification_status.setTextColor(Color.parseColor("#4CAF50"));

            if (model.getFill_type().equalsIgnoreCase(Const.FULL_TANK_K)) {
                holder.textView_filldetails.setText("Full tank | \u20b9 " + String.format("%.2f", totalPrice));
            } else if (model.getFill_type().equalsIgnoreCase("amount")) {
                holder.textView_filldetails.setText("\u20b9 " + String.format("%.2f", totalPrice));
                float amount = MyUtils.parseFloat(model.getOld_litre_amount());
                // An old amount above zero switches to HTML with the current amount in red and the
                // old one in grey after a strike tag. For totalPrice 450 and an old amount of 500
                // this gives "₹450.00" then "( ₹500.00)". At zero or below, the plain text stays.
                if (amount > 0) {
                    holder.textView_filldetails.setHtml("<font color=\"#f5695e\">\u20b9"
                            + String.format("%.2f", totalPrice) + " <strike></font><font size=\"0.6em\"" + "color=\"#bababa\">( "
                            + "\u20b9" + String.format("%.2f", amount) + ")");
                }

            } else {
                float litre = MyUtils.parseFloat(model.getLitre());
                float old_litre_amount = MyUtils.parseFloat(model.getOld_litre_amount());

                holder.textView_filldetails.setText(String.format("%.2f", litre) + " L/Kg | " +
                        "\u20b9 " + String.format("%.2f", totalPrice));
                // As above, but for litres: the current litres and price stay in red, and an old
                // litre value above zero follows in grey with "L/Kg".
                if (old_litre_amount > 0) {
                    holder.textView_filldetails.setHtml("<font color=\"#f5695e\">" + String.format("%.2f", litre) + " L/Kg | \u20b9"
                            + String.format("%.2f", totalPrice) + " <strike></font><font size=\"0.6em\"" + "color=\"#bababa\">("
                            + String.format("%.2f", old_litre_amount) + "L/Kg)");
                }
            }
        } else if (status.equalsIgnoreCase("expired")) {
            // Only expired rows show the re-raise area, and its listener is attached only here.
            holder.linlayReraise.setVisibility(View.VISIBLE);
            holder.imgReraiseIndent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View temp) {
                    // The row's position in the full list is published on RxBus before the
                    // add-indent screen opens in re-raise mode with the indent's fields as extras.
                    RxBus.getInstance().publishPosition(records.indexOf(model));
                    Intent intent = new Intent(temp.getContext(), AddIndentActivity.class);
                    // Both the whole model and its separate fields are sent, and the product goes
                    // under two keys, "fueltype" and "product".
                    intent.putExtra("e-type", "re-raise");
                    intent.putExtra("indent", model);
                    intent.putExtra("id", model.getId());
                    intent.putExtra("vehiclenumber", model.getVehicle_number());
                    intent.putExtra("driver", model.getDriver());
                    intent.putExtra("fueltype", model.getProduct());
                    intent.putExtra("product", model.getProduct());
                    intent.putExtra("fillingtype", model.getFill_type());
                    intent.putExtra("litre", model.getLitre());
                    intent.putExtra("amount", model.getAmount());
                    temp.getContext().startActivity(intent);
                }
            });
        }
        // Only the search screen deletes notifications; the row is found by its object there.
        holder.linlayDelete.setVisibility(mContext instanceof SearchNotificationActivity ? View.VISIBLE : View.GONE);
        // The index is looked up in records at tap time, so it is the item's place in the full
        // list, not in filteredList. indexOf compares with equals and gives -1 if the model is no
        // longer there.
        holder.linlayDelete.setOnClickListener(temp -> ((SearchNotificationActivity) mContext).deleteNotification(model, records.indexOf(model)));
        holder.itemView.setOnClickListener(temp -> {
            Intent intent = new Intent(temp.getContext(), NotificationDetailActivity.class);
            intent.putExtra("indent_model", model);
            temp.getContext().startActivity(intent);
        });
        // The attachment icon shows only when the bill URL is neither null nor empty.
        if (model.getSnap_bill_url() != null && !model.getSnap_bill_url().isEmpty()) {
            holder.imgAttach.setVisibility(View.VISIBLE);
        } else {
            holder.imgAttach.setVisibility(View.GONE);
        }
        holder.imgAttach.setOnClickListener(temp -> {
            showFullPreviewPopup(temp, model, position);
        });

    }

    @Override
    public int getItemCount() {

        return filteredList.size();
    }

    @Override
    public Filter getFilter() {
        return mFilter;

    }

    private void removeItem(IndentModel model) {
        int position = records.indexOf(model);
        records.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * The text filter reads records and writes filteredList. Unlike the indent list's filter, it
     * matches only the indent number and vehicle number, not the driver.
     */
    public class CustomFilter extends Filter {

        private RecyclerView.Adapter mAdapter;

        private CustomFilter(RecyclerView.Adapter mAdapter) {
            this.mAdapter = mAdapter;
        }

        //Invoked in a worker thread to filter the data according to the constraint.
        @Override
        protected FilterResults performFiltering(
                CharSequence sequence) {
            List<IndentModel> found = new ArrayList<>();
            FilterResults results = new FilterResults();
            // As with an empty query, a spaces-only query trims to "", and every value startsWith
            // "", so all records are kept.
            if (sequence.length() == 0) {
                found.addAll(records);

            } else {
                //Convert the String to lowercase
                String constraint = sequence.toString().toLowerCase().trim();

                for (final IndentModel indentModel : records) {

                    // The else-if adds a record once even if both fields match. The query "ka"
                    // keeps a record whose vehicle number is "KA01AB1234".
                    if (indentModel.getIndent_number().toLowerCase().startsWith(constraint)) {
                        found.add(indentModel);
                    } else if (indentModel.getVehicle_number().toLowerCase().startsWith(constraint)) {
                        found.add(indentModel);
                    }
                }
            }

            // Set the Filter Results
            results.values = found;
            results.count = found.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {
            filteredList.clear();
            filteredList.addAll((List<IndentModel>) results.values);
            mAdapter.notifyDataSetChanged();
            // The empty-state callback runs only when the host is the search screen; other hosts
            // get just the refreshed list.
            if (mContext instanceof SearchNotificationActivity) {
                if (results.count == 0) {
                    ((SearchNotificationActivity) mContext).showNoRecordsFound(true);
                } else {
                    ((SearchNotificationActivity) mContext).showNoRecordsFound(false);
                }
            }
        }
    }

    /**
     * Runs on the calling thread and replaces whatever the text filter last published. All keeps
     * every record; any other constant keeps records whose status equals its toString, ignoring
     * case.
     */
    public void filter(NotificationFragment.NotificationStatus status) {
        filteredList.clear();

        if (status == NotificationFragment.NotificationStatus.All) {
            filteredList.addAll(records);
        } else {
            for (IndentModel indentModel : records) {
                if (indentModel.getStatus().equalsIgnoreCase(status.toString())) {
                    filteredList.add(indentModel);
                }
            }
        }

        notifyDataSetChanged();
    }

    /**
     * The dialog is shown before its views are looked up and the window resized. It is cancelable,
     * so back, an outside touch or the close text all dismiss it.
     */
    private void showFullPreviewPopup(View view, IndentModel model, int position) {
        Dialog dialog = new Dialog(view.getContext());
        dialog.setContentView(R.layout.dialog_full_preview);
        dialog.setCancelable(true);
        dialog.show();

        TouchImageView imageView = dialog.findViewById(R.id.imageView);
        TextView txtClose = dialog.findViewById(R.id.tvClose);

        txtClose.setOnClickListener(temp -> dialog.dismiss());

        // The placeholder is set directly and is also given to Glide, so the view shows it until
        // the image arrives; zoom is capped at 10.
        imageView.setImageResource(R.drawable.ic_placeholder);
        imageView.setMaxZoom(10);

        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // Glide first shows a half-size thumbnail of the same URL, then the full image.
        // DiskCacheStrategy.ALL caches both the source and the resized result on disk.
        Glide.with(view.getContext())
                .load(model.getSnap_bill_url())
                .thumbnail(0.5f)
                .placeholder(R.drawable.ic_placeholder)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
    }
}
