/*
 * Shows fuel alerts in a RecyclerView and lets each row be edited, turned into an indent, or
 * deleted through the server. The adapter keeps the caller's list as the full set and draws rows
 * from a separate working list. filter narrows that working list and refresh restores it. Edit and
 * raise-indent taps start other activities with the row's data, and raise-indent first publishes
 * the position on RxBus. Deletion asks for confirmation and calls the API with the stored token
 * and outlet id; on success it removes the alert from both lists and publishes it under the key
 * DELETE.
 */
package app.pelnozo.com.fuelwareproject2.adapters;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.pelnozo.com.fuelwareproject2.AddIndentActivity;
import app.pelnozo.com.fuelwareproject2.EditAlertActivity;
import app.pelnozo.com.fuelwareproject2.R;
import app.pelnozo.com.fuelwareproject2.common_classes.APIClient;
import app.pelnozo.com.fuelwareproject2.model.AlertModel;
import app.pelnozo.com.fuelwareproject2.modelclasses.IndentModel;
import app.pelnozo.com.fuelwareproject2.tab_fragments.AlertFragment;
import app.pelnozo.com.fuelwareproject2.utils.Const;
import app.pelnozo.com.fuelwareproject2.utils.MyUtils;
import app.pelnozo.com.fuelwareproject2.utils.RxBus;

import dmax.dialog.SpotsDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AlertListAdapter extends RecyclerView.Adapter<AlertListAdapter.MyViewHolder> {
    /**
     * Rows currently shown. filter and refresh rebuild it from origialRecords, and a successful
     * delete removes from it.
     */
    private List<AlertModel> records = new ArrayList<>();
    /**
     * Full set of alerts, held as the caller's own list object rather than a copy, so changes the
     * caller later makes to that list appear on the next refresh or filter.
     */
    private List<AlertModel> origialRecords;

    private Context mContext;
    /**
     * Optional. When null, filter still narrows the list but no empty-state message is toggled.
     */
    private AlertFragment frag;

    public AlertListAdapter(List<AlertModel> alerts, Context context) {
        this.origialRecords = alerts;
        this.mContext = context;
        // The working list starts as a copy of every alert, so nothing is hidden until filter is
        // called.
        this.records.addAll(alerts);
    }

    public void setFrag(AlertFragment frag) {
        this.frag = frag;
    }

    /**
     * Drops any filter by rebuilding the working list from the full set and redrawing every row.
     */
    public void refresh() {
        this.records.clear();
        this.records.addAll(this.origialRecords);
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_alert_list, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder myViewHolder, int i) {
        int index=myViewHolder.getAdapterPosition();
        final AlertModel alertModel = records.get(index);
        // Serial numbers count from one, so the row at position 0 shows 1.
        myViewHolder.tvSerailNumber.setText(String.valueOf(i+1));

        String vehicleNumber = alertModel.getVehicle_number();
        myViewHolder.textViewName.setText(vehicleNumber);
        myViewHolder.textViewfueltype.setText(alertModel.getFuelType());

        // Fill type picks the second text. The full-tank key shows the fixed full-tank label,
        // "amount" shows rupees from getAmount to two decimals, and any other value is read as a
        // quantity from getLitre; e.g. litre "12.5" shows "12.50 L/Kg".
        if (alertModel.getFill_type().equalsIgnoreCase(Const.FULL_TANK_K)) {
            myViewHolder.textViewfillingtype.setText(Const.FULL_TANK_V);
        } else if (alertModel.getFill_type().equalsIgnoreCase("amount")) {
            float f = MyUtils.parseFloat(alertModel.getAmount());
            String st = "₹ " + String.format("%.2f", f);
            myViewHolder.textViewfillingtype.setText(st);
        } else {
            Float f = Float.parseFloat(alertModel.getLitre());
            String st = String.format("%.2f", f) + " L/Kg";
            myViewHolder.textViewfillingtype.setText(st);
        }
        myViewHolder.fillingdate.setText(alertModel.getFormattedFillDate());
        myViewHolder.interval.setText(alertModel.getRemaining_days());

        myViewHolder.editAlertImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(view.getContext(), EditAlertActivity.class);
                intent.putExtra("id",alertModel.getId().toString());
                // The position is read when the icon is tapped, not at bind time, so it reflects
                // where the row sits after removals above it. The id goes as text, and the whole
                // model goes under ALERT_ITEM.
                intent.putExtra("listposition",myViewHolder.getAdapterPosition());
                intent.putExtra("ALERT_ITEM",alertModel);
                view.getContext().startActivity(intent);
            }
        });

        // The tapped position is published on RxBus before the new screen is started.
        myViewHolder.raiseindentimage.setOnClickListener(v -> {
            RxBus.getInstance().publishPosition(myViewHolder.getAdapterPosition());

            // An IndentModel copy of the alert's vehicle, driver, product, quantity and fill
            // fields travels as the "indent" extra, alongside several of the same values as
            // separate extras.
            IndentModel indentModel = new IndentModel();
            indentModel.setVehicle_number(alertModel.getVehicle_number());
            indentModel.setDriver(alertModel.getDriver_name());
            indentModel.setDriver_mobile(alertModel.getDriver_mobile());
            indentModel.setProduct(alertModel.getProduct());
            indentModel.setLitre(alertModel.getLitre());
            indentModel.setAmount(alertModel.getAmount());
            indentModel.setFill_type(alertModel.getFill_type());
            indentModel.setFill_date(alertModel.getFill_date());

            Intent intent = new Intent(v.getContext(), AddIndentActivity.class);
            intent.putExtra("e-type", "alert-raise");//edit type
            intent.putExtra("vehiclenumber", alertModel.getVehicle_number());
            intent.putExtra("driver", alertModel.getDriver_name());
            intent.putExtra("fueltype", alertModel.getFuelType());
            intent.putExtra("product", alertModel.getFuelType());

            intent.putExtra("fillingtype", alertModel.getFill_type());
            intent.putExtra("litre", alertModel.getLitre());
            intent.putExtra("amount", alertModel.getAmount());
            intent.putExtra("indent", indentModel);
            v.getContext().startActivity(intent);
        });

        myViewHolder.deleteAlert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation dialog is made non-cancelable after it is shown, so back
                // presses and outside taps don't close it; only its two buttons do.
                final Dialog dialog = new Dialog(mContext);
                dialog.setContentView(R.layout.dialogof_deletealert);
                TextView buttonCancelProfileUpdate = (TextView) dialog.findViewById(R.id.button_profile_cancel);
                TextView buttonSaveProfileUpdate = (TextView) dialog.findViewById(R.id.button_profile_save);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.show();
                dialog.setCancelable(false);

                buttonCancelProfileUpdate.setOnClickListener(view -> dialog.dismiss());
                buttonSaveProfileUpdate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final AlertDialog progressDialog = new SpotsDialog(mContext, R.style.Custom);
                        boolean isNetworkConnected = MyUtils.hasInternetConnection(mContext);

                        // Without a connection only a toast appears, and the confirmation dialog
                        // stays open, because the return skips the dismiss after the request.
                        if (!isNetworkConnected) {
                            Toast.makeText(mContext, Const.NO_INTERNET_MSG, Toast.LENGTH_LONG).show();
                            return;
                        } else {
                            progressDialog.show();

                            // The token and outlet id come from the userdetails preferences, and a
                            // missing entry is sent as an empty string.
                            SharedPreferences sharedPreferences = mContext.getSharedPreferences("userdetails", Context.MODE_PRIVATE);
                            String outletid = sharedPreferences.getString("outletid", "");
                            String userAuthToken = sharedPreferences.getString(Const.AUTHKEY, "");
                            Integer alertId = Integer.valueOf(alertModel.getId());

                            Call<ResponseBody> call = APIClient.getApiService().deletealertdetails( userAuthToken,outletid, alertId);
                            // The request runs asynchronously. The confirmation dialog closes
                            // right after enqueueing, while the progress dialog stays up until a
                            // response or failure arrives.
                            call.enqueue(new Callback<ResponseBody>() {
                                @Override
                                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                    progressDialog.dismiss();

                                    if (response.isSuccessful()) {//status code : 2xx
                                        try {
                                            // The body must parse as JSON. If it doesn't, the
                                            // exception is caught before the toast and the
                                            // removal, so the alert stays listed.
                                            String strResponse = response.body().string();

                                            JSONObject jsonObject = new JSONObject(strResponse);

                                            Toast.makeText(mContext, "Alert deleted successfully.", Toast.LENGTH_LONG).show();

                                            // The alert is removed from both lists by object, as
                                            // its holder may show another row by now. The
                                            // "DELETE" map is then published so other subscribers
                                            // can drop the same alert.
                                            origialRecords.remove(alertModel);//delete from original records
                                            int position = records.indexOf(alertModel);
                                            if (position >= 0) removeItem(position);//delete from adapter dynamic records.
                                            Map<String, AlertModel> map = new HashMap<>();
                                            map.put("DELETE", alertModel);
                                            RxBus.getInstance().publish(map);

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else {

                                        try {
                                            // For error statuses, a toast appears only when the
                                            // error body has both success and message and success
                                            // is false. Any other body shows nothing, and a body
                                            // that fails to parse is only logged.
                                            JSONObject jsonObject = new JSONObject(response.errorBody().string());
                                            if (jsonObject.has("success") && jsonObject.has("message")) {
                                                boolean success = jsonObject.getBoolean("success");
                                                if (!success) {
                                                    String message = jsonObject.getString("message");

                                                    Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                                                    return;
                                                }
                                            }

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(Call<ResponseBody> call, Throwable t) {
                                    progressDialog.dismiss();
                                    Toast.makeText(mContext, Const.ERROR_MSG, Toast.LENGTH_LONG).show();
                                }
                            });
                            dialog.dismiss();
                        }
                    }
                });
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.records.size();
    }

    /**
     * Keeps alerts whose vehicle number or fill type starts with the trimmed, lower-cased query,
     * in any case. For example, "ka" keeps vehicle "KA01AB1234", and a blank query restores every
     * alert.
     */
    public void filter(String query) {
        query = query.trim().toLowerCase();
        records.clear();

        if (query.isEmpty()) {
            records.addAll(origialRecords);
        } else {
            for (AlertModel v : origialRecords) {
                if (v.getVehicle_number().toLowerCase().startsWith(query) || v.getFill_type().toLowerCase().startsWith(query))
                    records.add(v);
            }
        }

        if (records.size() == 0 && frag != null) {
            frag.showNoRecordsFound(true);
        } else if (frag != null) {
            frag.showNoRecordsFound(false);
        }
        notifyDataSetChanged();
    }

    /**
     * notifyItemRemoved animates just this row out instead of redrawing the whole list. The
     * position must be inside records.
     */
    private void removeItem(int position) {
        records.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Holds the row's views, looked up once when the row is inflated, so each bind reuses them.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView textViewName;
        TextView interval, textViewfueltype, fillingdate, daysremaining;
        TextView textViewfillingtype;
        ImageView editAlertImage, raiseindentimage, deleteAlert;
        private final TextView tvSerailNumber;

        public MyViewHolder(View view) {
            super(view);
            textViewName = (TextView) view.findViewById(R.id.headingText);
            interval = (TextView) view.findViewById(R.id.timeinterval);
            textViewfueltype = (TextView) view.findViewById(R.id.alert_card_fuel_type);
            textViewfillingtype = (TextView) view.findViewById(R.id.textdescription);
            editAlertImage = (ImageView) view.findViewById(R.id.edit_alert_image);
            raiseindentimage = (ImageView) view.findViewById(R.id.raise_alert_image);
            fillingdate = (TextView) view.findViewById(R.id.alert_carddate);
            daysremaining = (TextView) view.findViewById(R.id.daysremaining);
            deleteAlert = (ImageView) view.findViewById(R.id.delete_alert_image);

            tvSerailNumber=view.findViewById(R.id.tvSerailNumber);

        }
    }
}
