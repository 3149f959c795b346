/*
 * Shows a list of ErrorLogMessageModel entries in a RecyclerView, one row per entry inflated from
 * error_log_items. Each bind writes the message text and the level into the row and picks an icon
 * from the level, while refreshData empties the list and redraws. The adapter keeps the caller's
 * list object itself, so changes made to it elsewhere appear only after a notify call.
 */
package de.zalnenia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import de.zalnenia.R;
import de.zalnenia.model.ErrorLogMessageModel;

import java.util.List;

public class ErrorLogAdapter extends RecyclerView.Adapter<ErrorLogAdapter.LogViewHolder> {
    private Context context;
    private List<ErrorLogMessageModel> logMessages;

    public ErrorLogAdapter(Context context, List<ErrorLogMessageModel> logMessages) {
        this.context = context;
        this.logMessages = logMessages;
    }

    @NonNull
    @Override
    public LogViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.error_log_items, parent, false);
        return new LogViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull LogViewHolder holder, int position) {
        ErrorLogMessageModel logEntry = logMessages.get(position); // Access log message model
        holder.logMessage.setText(logEntry.getMessage()); // Set message
        holder.logTitle.setText(logEntry.getLevel()); // Set title/level

        // Set icon based on log level
        switch (logEntry.getLevel()) {
            // Matching is exact and case-sensitive, so "error" or "Error" falls to default. A
            // level that falls to default leaves the ImageView with whatever image it already had,
            // from the layout or from an earlier bind of this recycled holder.
            case "ERROR":
                holder.logIcon.setImageResource(R.drawable.log_error);
                break;
            case "INFO":
                holder.logIcon.setImageResource(R.drawable.log_info);
                break;
            case "WARNING":
                holder.logIcon.setImageResource(R.drawable.log_warning);
                break;
            default:
                break;
        }
    }



    public void refreshData() {
        // clear() acts on the very list the caller passed in, so the caller's own reference is
        // emptied as well; notifyDataSetChanged then removes every visible row.
        logMessages.clear(); // Clear the existing data
        notifyDataSetChanged(); // Notify the adapter about the data change
    }

    @Override
    public int getItemCount() {
        return logMessages == null ? 0 : logMessages.size();
    }

    static class LogViewHolder extends RecyclerView.ViewHolder {
        ImageView logIcon;
        TextView logTitle;
        TextView logMessage;

        public LogViewHolder(@NonNull View itemView) {
            super(itemView);
            logIcon = itemView.findViewById(R.id.log_image);
            logTitle = itemView.findViewById(R.id.in_bar_log_title);
            logMessage = itemView.findViewById(R.id.in_bar_log_text);
        }
    }
}
