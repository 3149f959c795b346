package de.zalnenia.frontend.activities.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;

import de.zalnenia.ErgoApplication;
import de.zalnenia.R;
import de.zalnenia.backend.hardware.controllers.HardwareControllerRunning;
import de.zalnenia.backend.hardware.messages.MotorRangeCompletedEvent;
import de.zalnenia.dialogutil.DialogExtensionsKt;
import de.zalnenia.frontend.ErgoOnClickListener;
import de.zalnenia.model.RpmDataModel;
import de.zalnenia.utils.ChartHelper;
import de.zalnenia.utils.ExtensionsKt;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

/**
 * <p>
 * Fragment for motor testing that displays and updates a line chart.
 * <p>
 * This fragment allows users to select different types of data for the
 * motor test, such as voltage or speed vs time.
 * </p>
 */
public class MotorEncoderFragmentThree extends SettingsBannerHolderFragment {

    private RpmDataModel rpmDataModel;
    private static final String ARG_CHART_TYPE = "chart_type";
    private Context mContext;
    private Button spinnerRpm;
    ArrayList<Entry> entries;
    /// Shows the line chart
    LineChart lineChart;
    /// helper that fills and scales the line chart
    private ChartHelper chart;
    /// the root view of the fragment
    View rootView;
    /// unique number used to fetch the motor logs
    private int fbUniqueNumber;
    /// inputTitle for the numberpicker/title
    private TextView inputTitle;
    // Button for the extra logs
    private Button showDetails;
    private int selectedNumber;
    private int selectedNumberZeit = 50;

    /**
     * constructor.
     */
    public MotorEncoderFragmentThree() {
        entries = new ArrayList<>();
        this.fbUniqueNumber = 0;
    }

    /**
     * Initializes the fragment with context.
     * @param c The context to be set.
     */
    @Override
    public void initialize(Context c) {
        super.initialize(c);
    }

    /**
     * Called when the fragment is first attached to its host context.
     *
     * @param context The context to which the fragment is being attached.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    /**
     * Creates a new instance of the fragment with the specified chart type.
     *
     * @param chartType The type of chart to display.
     * @return A new instance of MotorEncoderFragmentThree.
     */
    public static MotorEncoderFragmentThree newInstance(String chartType) {
        MotorEncoderFragmentThree fragment = new MotorEncoderFragmentThree();
        Bundle args = new Bundle();
        args.putString(ARG_CHART_TYPE, chartType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Inflates the fragment's layout and initializes the views.
     *
     * @param inflater  The LayoutInflater object that can be used to inflate
     *                  any views in the fragment.
     * @param container If non-null, this is the parent view that the fragment's
     *                  UI should be attached to.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     *                           from a previous saved state.
     * @return The inflated view for the fragment's UI.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_motor_3, container, false);
        setViews(rootView);
        rpmDataModel = new ViewModelProvider(requireActivity()).get(RpmDataModel.class);
        return this.rootView;
    }

    /**
     * Initializes the views from the inflated layout.
     *
     * @param rootView The root view of the fragment's layout.
     */
    private void setViews(View rootView) {
        this.spinnerRpm = rootView.findViewById(R.id.spinner_rpm);
        this.lineChart = rootView.findViewById(R.id.motor_chart);
        this.inputTitle = rootView.findViewById(R.id.tv_input_title);
        this.showDetails = rootView.findViewById(R.id.show_detail_button);
        setUpSpinner();
    }

    /**
     * Called immediately after the fragment's view has been created.
     *
     * @param view The view returned by onCreateView.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     *                           from a previous saved state.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (this.inputTitle != null)
            this.inputTitle.setText("Motor3");
        showDetails.setOnClickListener(new ErgoOnClickListener() {
            @Override
            public void onClickEvent(View v) {
                showLogsDialog();
            }
        });
        this.chart = new ChartHelper(lineChart);
    }

    /**
     * Fetches the motor test logs and shows them in a dialog.
     */
    private void showLogsDialog() {
        if (ErgoApplication.getHardware() == null)
            return;
        HardwareControllerRunning.FinalMotorResult logs = HardwareControllerRunning.MotorTestCSVExporter.fetchMotorLogs(this.fbUniqueNumber,
                ErgoApplication.getHardware().getBackgroundThread().getRunningController().getMotorTestManager());
        if (logs != null) {
            rpmDataModel.setData(logs.minPwmThresholdPos, logs.minPwmThresholdNeg);
            DialogExtensionsKt.showLogDialog(mContext, logs.getMotorTestResults());
            Timber.d("my logs are %s", logs);
        }
    }

    /**
     * Resumes the fragment and initializes the data and listeners.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (ErgoApplication.getHardware() != null)
            ErgoApplication.getHardware().useExtendedDataStreams(true);
        EventBus.getDefault().register(this);
        ExtensionsKt.fetchUniqueNumber((uniqueNumber) -> {
            if (this.fbUniqueNumber == 0) {
                this.fbUniqueNumber = uniqueNumber;
            }
            showLogsDialog();
            return null;
        });
        if (ErgoApplication.getHardware() != null)
            drawLineChart("Volt");
    }

    /**
     * Draws a line chart based on the specified type.
     * @param type The type of chart to draw ("Volt", "Speed", or "Zeit").
     */
    private void drawLineChart(String type) {
        switch (type) {
            case "Zeit":
                handleZeitChart();
                break;
            case "Speed":
                handleSpeedChart();
                break;
            default:
                handleVoltageChart();
                break;
        }
    }

    /**
     * Handles data chart for the line chart.
     * @param data The list of FloatPair objects representing the data points.
     * @param type The type of chart ("Volt", "Speed", or "Zeit").
     * @param xAxis The label for the x-axis.
     */
    private void handleChartData(List<HardwareControllerRunning.FloatPair> data, String type, String xAxis) {
        // Check if the data list is null or empty
        if (data == null || data.isEmpty()) {
            showToast("Requested list is null or empty");
            return;
        }
        // Clear existing entries before adding new data
        entries.clear();
        float maxVolt = getMaxXValue(data);
        chart.updateXAxisMaxValue(maxVolt, xAxis);
        // Populate entries with data points from the FloatPair objects
        for (HardwareControllerRunning.FloatPair voltSpeed : data) {
            entries.add(new Entry(voltSpeed.getX(), voltSpeed.getY()));
        }
        addEntries(type);
    }

    /**
     * method to handle voltage chart.
     */
    private void handleVoltageChart() {
        List<HardwareControllerRunning.FloatPair> speedOverVolts =
                ErgoApplication.getHardware().getBackgroundThread().getRunningController().getSpeedOverVoltageData();
        handleChartData(speedOverVolts, "Volt", "Volt");
    }

    /**
     * method for drawing the speed chart.
     */
    private void handleSpeedChart() {
        List<HardwareControllerRunning.FloatPair> speed =
                ErgoApplication.getHardware().getBackgroundThread().getRunningController().getCurrentOverTimeAtSpeed(selectedNumber);
        handleChartData(speed, "Speed", "Speed");
        if (this.inputTitle != null) {
            this.inputTitle.setText("mA(t) PWM " + selectedNumber);
            Timber.d("showing text %s", this.inputTitle.getText().toString());
        }
    }

    /**
     * method for drawing the zeit chart.
     */
    private void handleZeitChart() {
        List<HardwareControllerRunning.FloatPair> speed =
                ErgoApplication.getHardware().getBackgroundThread().getRunningController().getMotorTestManager().getSpeedDataAtRPM(selectedNumberZeit);
        handleChartData(speed, "Zeit", "Zeit");
        if (this.inputTitle != null) {
            this.inputTitle.setText("RPM(t) PWM " + selectedNumberZeit);
            Timber.d("showing text %s", this.inputTitle.getText().toString());
        }

    }

    /**
     * showing the toast message.
     * @param message  the message.
     */
    private void showToast(String message) {
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * get the max x value.
     * @param floatPairs list.
     * @return maxX.
     */
    public float getMaxXValue(List<HardwareControllerRunning.FloatPair> floatPairs) {
        return floatPairs.stream()
                .max(Comparator.comparingDouble(HardwareControllerRunning.FloatPair::getX))
                .map(HardwareControllerRunning.FloatPair::getX)
                .orElse(Float.NEGATIVE_INFINITY); // default value if the list is empty
    }

    /**
     * Passes the collected entries to the chart.
     * @param type The type of chart ("Volt", "Speed", or "Zeit").
     */
    private void addEntries(String type) {
        this.chart.setChartData(this.entries);
    }

    /**
     * Stops the extended data streams and unregisters from the event bus.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (ErgoApplication.getHardware() != null)
            ErgoApplication.getHardware().useExtendedDataStreams(false);
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    /**
     * called when the motor range data is complete.
     * @param event the completion event; the voltage chart is redrawn.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFullRangeDataAvailable(MotorRangeCompletedEvent event) {
        // MyEventBusIndex still lists this subscriber as BACKGROUND, and the index wins over the
        // annotation; the chart is therefore drawn through the chart view's main-thread queue.
        lineChart.post(() -> drawLineChart("Volt"));
        Timber.d("full range fata event completed");
    }

    /**
     * Called when the fragment is being destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Timber.d("calling the onDestroy");
        // Release the chart reference to allow for garbage collection.
        this.chart = null;
        this.lineChart = null;
        // Clear all entries to prevent leaks.
        entries.clear();
        if (ErgoApplication.getHardware() != null)
            ErgoApplication.getHardware().useExtendedDataStreams(false);
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    /**
     * setting up the spinner that is a button which triggers the dialog.
     */
    private void setUpSpinner() {
        spinnerRpm.setOnClickListener(new ErgoOnClickListener() {
            @Override
            public void onClickEvent(View view) {
                // Show the list dialog
                showOptionsDialog();
            }
        });
    }

    /**
     * showing the dialog on top on the button.
     */
    private void showOptionsDialog() {
        // Define the list of options
        final List<String> options = new ArrayList<>();
        options.add("Spannung-Geschwindigkeit");
        options.add("Zeit-Strom");
        options.add("Zeit –Geschwindigkeit");

        // Create an ArrayAdapter to map the list to a ListView
        ArrayAdapter<String> adapter = new ArrayAdapter<>(mContext, R.layout.spinner_rpm_options, options);

        // Create a ListView and set its adapter
        ListView listView = new ListView(mContext);
        listView.setAdapter(adapter);

        // Build the AlertDialog
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("Select an Option")
                .setView(listView)
                .setNegativeButton("Cancel", null);

        final AlertDialog dialog = builder.create();
        dialog.show();

        // Handle item selection
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Get the selected option
            String selectedOption = options.get(position);
            spinnerRpm.setText(selectedOption);

            // Handle the selected option
            switch (position) {
                case 0: // "Spannung-Geschwindigkeit"
                    drawLineChart("Volt");
                    if (this.inputTitle != null) {
                        this.inputTitle.setText("Motor3 ");
                    }
                    break;

                case 1: // "Zeit-Strom"
                    showNumberPickerDialog("Speed");
                    break;

                case 2: // "Zeit –Geschwindigkeit"
                    showNumberPickerDialog("Zeit");
                    break;
            }
            // Close the dialog
            dialog.dismiss();
        });
    }

    /**
     * show the dialog on the top of the button.
     */
    private void showNumberPickerDialog(String type) {
        // Define the numbers for the picker
        final String[] numbers = new String[101];
        for (int i = 0; i <= 100; i++) {
            numbers[i] = String.valueOf(i);
        }
        // Create the dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("Select a Number");

        GridView gridView = new GridView(mContext);
        gridView.setNumColumns(3); // Set the number of columns for the grid
        gridView.setAdapter(new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1, numbers));
        final AlertDialog dialog = builder.setView(gridView)
                .setNegativeButton("Cancel", (dialog1, which) -> dialog1.dismiss())
                .create();
        gridView.setOnItemClickListener((parent, view, position, id) -> {
            int selectedNumber = position;
            if (type.equals("Speed")) {
                this.selectedNumber = selectedNumber;
                drawLineChart("Speed");
            } else {
                this.selectedNumberZeit = selectedNumber;
                drawLineChart("Zeit");
            }
            dialog.dismiss();
        });
        dialog.show();
    }
}
