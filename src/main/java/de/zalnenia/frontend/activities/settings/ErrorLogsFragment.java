/*
 * Shows stored error log entries in a vertical RecyclerView, with the last stored entry first. It
 * also publishes a refresh hook in ExtensionsKt that lets other code make the adapter reload while
 * this view exists.
 */
package de.zalnenia.frontend.activities.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.zalnenia.R;
import de.zalnenia.adapter.ErrorLogAdapter;
import de.zalnenia.frontend.activities.ErgoDialogFragment;
import de.zalnenia.model.ErrorLogMessageModel;
import de.zalnenia.utils.ErrorLogStorage;
import de.zalnenia.utils.ExtensionsKt;

import java.util.Collections;
import java.util.List;

import timber.log.Timber;

public class ErrorLogsFragment extends ErgoDialogFragment {

    private RecyclerView recyclerView;
    private ErrorLogAdapter logAdapter;
    View view;

    public ErrorLogsFragment() {

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.error_logs_fragment, container, false);
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        try {
            // A load failure is only logged; the list then stays without an adapter.
            loadLogs(getContext());
        } catch (Exception e) {
            Timber.e(e);
        }
        // Only a true argument triggers a reload of the adapter's data.
        ExtensionsKt.refreshErrorLogFragView = (Boolean refresh) ->{
            if (refresh)
                logAdapter.refreshData();
            return null;
        };
        return view;
    }

    @Override
    public void onDestroyView() {
        // Leave a hook that holds nothing once this view is gone.
        ExtensionsKt.refreshErrorLogFragView = (Boolean refresh) -> null;
        super.onDestroyView();
    }

    private void loadLogs(Context ctx) {

        List<ErrorLogMessageModel> logs = ErrorLogStorage.getLogs();
        // Reversing puts the last stored entry at the top of the list.
        Collections.reverse(logs);
        logAdapter = new ErrorLogAdapter(ctx, logs);
        recyclerView.setAdapter(logAdapter);
    }
}
