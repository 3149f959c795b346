/*
 * Edits, through two bar charts, the per-step dynamic resistance byte rows that the hardware
 * object returns from getDynamicResistanceSettingsLocal: the left chart shows side index 0 and the
 * right chart side index 1 of the step chosen in the first spinner. Tapping a bar records its
 * index and height and moves that chart's seek bar; releasing the seek bar sets the bar and
 * linearly interpolates the bars up to countInterval positions away on each side. Buttons load the
 * rows from the hardware, push edited rows back for the selected step, save or restore them as
 * Base64 text in ResistanceStorage, log both sides as C array text, and step the discrete
 * resistance level. Live FreqLvl3 samples arrive through a registered listener and update a text
 * view. The charts are configured only by a machine fetch or a restore, and only after a machine
 * fetch does a spinner step change reload them.
 */
package de.zalnenia.custonbarchart;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import de.zalnenia.ErgoApplication;
import de.zalnenia.R;
import de.zalnenia.backend.hardware.HardwareSample;
import de.zalnenia.backend.persistence.ResistanceStorage;
import de.zalnenia.backend.workout.SimpleWorkoutSampleListener;
import de.zalnenia.frontend.ErgoOnClickListener;
import de.zalnenia.frontend.activities.ErgoActivity;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import timber.log.Timber;

/**
 * Serves as its own listener for both seek bars and both spinners; the callbacks tell the seek
 * bars apart by object identity and the spinners by view id.
 */
public class ResistanceDesignerActivity extends ErgoActivity implements SeekBar.OnSeekBarChangeListener , AdapterView.OnItemSelectedListener {

    /**
     * The right seek bar edits the right chart and the left one the left chart; both stay hidden
     * until a machine fetch makes them visible.
     */
    private SeekBar seekBarRightChart,seekBarLeftChart;
    private ProgressBar loadingChartData;
    TextView resistance,readFromStorage,exportData,fetchFromTablet,fetchFromMachine;
    private BarChart leftChart, rightChart;
    ArrayList<BarEntry> leftChartList,rightChartList;
    /**
     * Index and height of the last tapped bar per chart, plus the highlight x truncated to an int,
     * which serves as the list position to edit; all start at 0.
     */
    float xValueLeft,yValueLeft,xValueRight,yValueRight,highlightValueLeft,highlightValueRight = 0;
    Button increaseResistance,reduceResistance;
    TextView writeToStorage,currentResistance;
    Spinner spinerGraphValues;
    /**
     * Labels for the step spinner, where position p stands for step p + 1.
     */
    String[] arrayIndexGraph = {"1","2","3","4","5","6","7","8","9","10","11","12","13","14","15"};
    /**
     * Choices for countInterval, parsed as floats when picked in the second spinner.
     */
    String[] countNumberGraph = {"1","3","5","11","12","13","14","15","16","27","38","49","51","61","72","83","94"};
    /**
     * The xValueChart fields pick the side (0 for left, 1 for right) and the yValueChart fields
     * pick the step row; chartSelectedIntervalVal is the 1-based step shown and sent to the
     * hardware.
     */
    int xValueChartOne=0,yValueChartOne=0,xValueChartTwo=1,yValueChartTwo=0,chartSelectedIntervalVal=1;
    Timer timer;
    /**
     * Number of bars on each side of the selection that an edit reaches; 3 until the second
     * spinner changes it.
     */
    float countInterval = 3f;
    /**
     * Stays false until the first machine fetch; onItemSelected rebuilds the charts only once it
     * is true.
     */
    boolean isFirstTime = false;
    /**
     * Last block detection value written to the resistance text, used to skip repeated values.
     */
    private int storeRes = 0;
    private final boolean isInitializedOnce = false;
    protected Typeface tfLight;
    /**
     * Forwards FreqLvl3 samples to onHardwareSampleFreqLvl3; it is added in onCreate and removed
     * in onDestroy, so the activity receives samples only while it exists.
     */
    private final SimpleWorkoutSampleListener mSampleForwarder = new SimpleWorkoutSampleListener() {
        @Override
        public void onHardwareSampleFreqLvl3(HardwareSample.FreqLvl3 freqLvl3) {
            ResistanceDesignerActivity.this.onHardwareSampleFreqLvl3(freqLvl3);
        }

        @Override
        public String getName() {
            return "ResistanceDesignerActivity";
        }
    };
    ArrayList<Entry> entryArrayList = new ArrayList<Entry>();

    @Override
    protected void onDestroy() {
        super.onDestroy();

        ErgoApplication.removeWorkoutSampleListener(mSampleForwarder);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Registered before super.onCreate, so the forwarder is in place before the layout and
        // views are set up.
        ErgoApplication.addWorkoutSampleListener(mSampleForwarder);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
         WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_resistance_designer);
        setTitle("Resistance Designer V1.0");

        // Used for the value and axis label fonts in setData, setData2, setChart and setChart2.
        tfLight = Typeface.createFromAsset(getAssets(), "OpenSans-Light.ttf");
        TextView backBtn = findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new ErgoOnClickListener("back_btn") {
            @Override
            public void onClickEvent(View v) {
                ResistanceDesignerActivity.this.onBackPressed();
            }
        });
        seekBarRightChart = findViewById(R.id.seekbarValues);
        loadingChartData = findViewById(R.id.loading_chart_content);
        leftChart = findViewById(R.id.chart1);
        rightChart = findViewById(R.id.chart2);
        seekBarLeftChart = findViewById(R.id.seekbarYvalues);
        writeToStorage = findViewById(R.id.tv_store);
        readFromStorage = findViewById(R.id.tv_fetch);

        reduceResistance = findViewById(R.id.reduce_resistance_button);
        increaseResistance = findViewById(R.id.increase_resistance_button);
        currentResistance = findViewById(R.id.current_resistance_text);
        resistance = findViewById(R.id.tv_resistance);

        spinerGraphValues = findViewById(R.id.spinner);
        Spinner countNumbers = findViewById(R.id.spinner2);
        spinerGraphValues.setOnItemSelectedListener(this);
        countNumbers.setOnItemSelectedListener(this);
        fetchFromMachine = findViewById(R.id.machine_to_tablet);
        fetchFromTablet = findViewById(R.id.tablet_to_machine);
        exportData = findViewById(R.id.tv_export);

        // Logs the first 15 step rows of both sides as one nested C initializer. Each row goes
        // through print, and the brackets from List.toString are stripped, so the rows are joined
        // only by the list's comma-space separator.
        exportData.setOnClickListener(v ->
        {

            byte[][][] stepDynamicResistanceSettings = ErgoApplication.getHardware().
                    getDynamicResistanceSettingsLocal();

            List<String> char1 = new ArrayList<>();
            List<String> char2 = new ArrayList<>();
            for(int step=0;step < 15 ; step++)
            {

                char1.add(print(stepDynamicResistanceSettings[0][step]));
            }
            for(int step=0;step < 15 ; step++)
            {

                char2.add(print(stepDynamicResistanceSettings[1][step]));
            }

            Timber.i("char list--------------->stepBasedDynamicResistanceFactors[2][15][100] = {\n" +
            "{ \n"+
            char1.toString().replace("[", "").replace("]", "")
            +"\n,"+char2.toString().replace("[", "").replace("]", "") +"\n" +
            "}\n" +
            "};");

        });

        // Hides the loading indicator, shows the seek bars and rebuilds both bar lists from the
        // currently selected step row, with the bar index as x and the signed byte as height. It
        // then configures and fills both charts. Setting isFirstTime here is what lets later
        // spinner selections reload the charts.
        fetchFromMachine.setOnClickListener(v->
        {

      byte[][][] stepDynamicResistanceSettings = ErgoApplication.getHardware().
              getDynamicResistanceSettingsLocal();

        loadingChartData.setVisibility(View.GONE);
        seekBarRightChart.setVisibility(View.VISIBLE);
        seekBarLeftChart.setVisibility(View.VISIBLE);
        byte[] byteArrayLeftChart = stepDynamicResistanceSettings[xValueChartOne][yValueChartOne];
        byte[] byteArrayRightChart = stepDynamicResistanceSettings[xValueChartTwo][yValueChartTwo];

        leftChartList = new ArrayList<BarEntry>();
        rightChartList = new ArrayList<BarEntry>();

        for (int i = 0; i < byteArrayLeftChart.length; i++) {
         leftChartList.add(new BarEntry(i, byteArrayLeftChart[i]));
        }
        for (int i = 0; i < byteArrayRightChart.length; i++) {
         rightChartList.add(new BarEntry(i, byteArrayRightChart[i]));
        }

        Timber.i("data received");
        isFirstTime = true;
        setChart(leftChart);
        setChart2(rightChart);
        setData();
        setData2();
        });

        // Shows the starting step, 1, before any button or spinner changes it.
        currentResistance.setText(""+chartSelectedIntervalVal);

        increaseResistance.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {


                // Clamped to 1..15, the step range of the spinner; at 15 another press gives
                // min(16, 15) = 15 and sends the same step again. Only the label and the hardware
                // step change, while the spinner and charts keep their current row.
                chartSelectedIntervalVal = Math.max(1,Math.min(chartSelectedIntervalVal+1, 15));
                currentResistance.setText(""+chartSelectedIntervalVal);
                ErgoApplication.getHardware().getResistanceAuthority().setDiscreteStep(chartSelectedIntervalVal);

            }
        });

        reduceResistance.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // At step 1, max(1, 0) keeps the step at 1.
                chartSelectedIntervalVal = Math.max(1,Math.min(chartSelectedIntervalVal-1, 15));
                currentResistance.setText(""+chartSelectedIntervalVal);
                ErgoApplication.getHardware().getResistanceAuthority().setDiscreteStep(chartSelectedIntervalVal);
            }
        });

        writeToStorage.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {


        // Each bar height is cast back to a byte, which drops any fraction left by interpolation,
        // e.g. 42.7 becomes 42. Each side is then stored as its own Base64 string.
        byte[] chartArrayBytes1 = new byte[leftChartList.size()];
        byte[] chartArrayBytes2 = new byte[rightChartList.size()];

        for(int b=0; b<leftChartList.size(); b++) {
          chartArrayBytes1[b] = (byte)leftChartList.get(b).getY();
        }

        for(int b=0; b<rightChartList.size(); b++) {
          chartArrayBytes2[b] = (byte)rightChartList.get(b).getY();
        }


            String value1 = Base64.encodeToString(chartArrayBytes1, Base64.DEFAULT);
            String value2 = Base64.encodeToString(chartArrayBytes2, Base64.DEFAULT);

            ResistanceStorage.setBarValLeft(value1);
            ResistanceStorage.setBarValRight(value2);


          }
        });

        // Decodes both strings and rebuilds the bar lists the same way a machine fetch does, so
        // the bar count follows the stored byte length. The charts are reconfigured, but the
        // hardware only changes when the push button is used.
        readFromStorage.setOnClickListener(v->
        {

            String value1 = ResistanceStorage.getBarValLeft();
            String value2 = ResistanceStorage.getBarValRight();

            byte[] chartBytes1 = Base64.decode(value1, Base64.DEFAULT);
            byte[] chartBytes2 = Base64.decode(value2, Base64.DEFAULT);

            leftChartList = new ArrayList<BarEntry>();
            rightChartList = new ArrayList<BarEntry>();

            for (int i = 0; i < chartBytes1.length; i++) {
                leftChartList.add(new BarEntry(i, chartBytes1[i]));
            }
            for (int i = 0; i < chartBytes2.length; i++) {
                rightChartList.add(new BarEntry(i, chartBytes2[i]));
            }


            setChart(leftChart);
            setChart2(rightChart);


            setData();
            setData2();

        });

        // Converts the chart heights to bytes as the store button does. It then replaces the
        // selected step's row for both sides, at chartSelectedIntervalVal - 1 so that step 1 is
        // index 0, in the array from getDynamicResistanceSettingsLocal, and passes the whole array
        // with the 1-based step to updateDynamicResistanceSettings.
        fetchFromTablet.setOnClickListener(v->
        {
            byte[] chartArrayBytes1 = new byte[leftChartList.size()];
            byte[] chartArrayBytes2 = new byte[rightChartList.size()];

            for(int b=0; b<leftChartList.size(); b++) {
                chartArrayBytes1[b] = (byte)leftChartList.get(b).getY();
            }

            for(int b=0; b<rightChartList.size(); b++) {
                chartArrayBytes2[b] = (byte)rightChartList.get(b).getY();
            }

            byte[][][] stepDynamicResistanceSettings = ErgoApplication.getHardware().
                    getDynamicResistanceSettingsLocal();

            stepDynamicResistanceSettings[0][chartSelectedIntervalVal-1] = chartArrayBytes1;
            stepDynamicResistanceSettings[1][chartSelectedIntervalVal-1] = chartArrayBytes2;

            ErgoApplication.getHardware().updateDynamicResistanceSettings(stepDynamicResistanceSettings, chartSelectedIntervalVal);
        });


        // The step spinner lists 1..15; its selections reach onItemSelected under R.id.spinner.
        ArrayAdapter<String> adapter = new
                ArrayAdapter<>(this, android.R.layout.
                simple_spinner_item,arrayIndexGraph);
        adapter.setDropDownViewResource(android.R.layout
// Dropdown layout style
                .simple_spinner_dropdown_item);
 // attaching data adapter to spinner
         spinerGraphValues.setAdapter(adapter);

        // The second spinner sets the interpolation reach through onItemSelected under
        // R.id.spinner2.
        ArrayAdapter<String> adapter1 = new
                ArrayAdapter<>(this, android.R.layout.
                simple_spinner_item,countNumberGraph);
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // attaching data adapter to spinner
        countNumbers.setAdapter(adapter1);

        // Prepares the lists from step row 0 of both sides before any fetch; the charts themselves
        // stay unconfigured until a fetch or restore calls setChart and setData.
        byte[] byteArrayLeftChart = ErgoApplication.getHardware().getDynamicResistanceSettingsLocal()[xValueChartOne][yValueChartOne];
        byte[] byteArrayRightChart = ErgoApplication.getHardware().getDynamicResistanceSettingsLocal()[xValueChartTwo][yValueChartTwo];
        leftChartList = new ArrayList<BarEntry>();
        rightChartList = new ArrayList<BarEntry>();
        for (int i = 0; i < byteArrayLeftChart.length; i++) {
        leftChartList.add(new BarEntry(i, byteArrayLeftChart[i]));
        }
        for (int i = 0; i < byteArrayRightChart.length; i++) {
        rightChartList.add(new BarEntry(i, byteArrayRightChart[i]));
        }
        // Only onStopTrackingTouch acts, so the setProgress calls in the chart selection listeners
        // move a seek bar without editing data.
        seekBarLeftChart.setOnSeekBarChangeListener(this);
        seekBarRightChart.setOnSeekBarChangeListener(this);
    }


    /**
     * Acts only where isEightEleven holds. The text is rewritten only when icvtBlockDetectionBits
     * differs from the last shown value, and both the stored value and the text are written on the
     * UI thread.
     */
    public void onHardwareSampleFreqLvl3(HardwareSample.FreqLvl3 sample) {
        if (ErgoApplication.isEightEleven()) {
            if (sample.icvtBlockDetectionBits != storeRes) {

                runOnUiThread(() ->
                {
                    storeRes = sample.icvtBlockDetectionBits;
                    resistance.setText("" + (int) sample.icvtBlockDetectionBits);
                });
            }
        }
    }

    /**
     * Prints the bytes as a comma separated list of hex values in braces, so that it can be
     * copied and pasted into a C array initializer.
     *
     * @return the formatted byte list
     */
    public static String print(byte[] byteArray) {
        StringBuilder sb = new StringBuilder();
        sb.append("{");

        // arrayCount counts down from the last index and reaches 0 on the final byte, which is
        // written without a trailing comma and followed by a newline. %02X prints a Byte in its
        // unsigned form, so {1, -1} gives {0x01,0xFF\n} and an empty array gives {}.
        int arrayCount=0;
        arrayCount = byteArray.length-1;
        for (int index = 0; index<=byteArray.length-1; index++) {

            if (arrayCount == 0) {
                sb.append(String.format("0x%02X", byteArray[index]));
                sb.append("\n");
            }
            else {
                sb.append(String.format("0x%02X,", byteArray[index]));
            }
            arrayCount = arrayCount-1;

        }
        sb.append("}");

        return sb.toString();
    }

    /**
     * Lookup table from a 4-bit value to its uppercase hex digit.
     */
    private static final char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();
    /**
     * Writes two characters per byte with no separator. Masking with 0xFF gives 0..255, the top
     * nibble picks the first digit and the low nibble the second, so -2 (0xFE) becomes FE.
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_ARRAY[v >>> 4];
            hexChars[j * 2 + 1] = HEX_ARRAY[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Each row is the default-charset encoding of the entry's string form, not its numeric height,
     * so the row lengths follow that text.
     */
    private byte[][] convertToBytes( ArrayList<BarEntry> configList){

        byte[][] bytes = new byte[configList.size()][];

        for(int i=0; i<configList.size(); i++) {
            bytes[i] = String.valueOf(configList.get(i)).getBytes(Charset.defaultCharset());
        }
        return bytes;
    }

    /**
     * When the chart already has data, the existing first data set receives leftChartList and is
     * notified; otherwise a new set is made with the fixed colour. In both cases the set is
     * wrapped in a fresh BarData with hidden values and 0.8 bar width and then assigned, so a
     * first call is what gives the chart its data.
     */
    private void setData() {
        BarDataSet set1;
        if (leftChart.getData() != null && leftChart.getData().getDataSetCount() > 0) {
        set1 = (BarDataSet) leftChart.getData().getDataSetByIndex(0);
        set1.setValues(leftChartList);
        leftChart.getData().notifyDataChanged();
        leftChart.notifyDataSetChanged();
        } else {
        set1 = new BarDataSet(leftChartList, "Sinus Function");
        set1.setColor(Color.rgb(240, 120, 124));
        }


        BarData data = new BarData(set1);
        data.setValueTextSize(10f);
        data.setValueTypeface(tfLight);
        data.setDrawValues(false);

        data.setBarWidth(0.8f);
        leftChart.setData(data);
    }


    /**
     * Same as setData, applied to the right chart and rightChartList.
     */
    private void setData2() {
        BarDataSet set2;
        if (rightChart.getData() != null && rightChart.getData().getDataSetCount() > 0) {
        set2 = (BarDataSet) rightChart.getData().getDataSetByIndex(0);
        set2.setValues(rightChartList);
        rightChart.getData().notifyDataChanged();
        rightChart.notifyDataSetChanged();
        } else {
        set2 = new BarDataSet(rightChartList, "Sinus Function");
        set2.setColor(Color.rgb(240, 120, 124));
        }

        BarData data = new BarData(set2);
        data.setValueTextSize(10f);
        data.setValueTypeface(tfLight);
        data.setDrawValues(false);
        data.setBarWidth(0.8f);
        rightChart.setData(data);
    }

    /**
     * Called on every fetch, restore or reloading step change, so each call replaces the selection
     * listener and restarts the 1.5 second animation. The listener keeps the tapped entry's x and
     * height and the highlight x as an int; onStopTrackingTouch later uses that int as the list
     * position to overwrite.
     */
    private void setChart(BarChart mChart) {
        mChart.setDrawBarShadow(false);
        mChart.setDrawValueAboveBar(true);
        // disable the chart description
        mChart.getDescription().setEnabled(false);
        mChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
        @Override
        public void onValueSelected(Entry e, Highlight h) {
            xValueLeft = e.getX();
            yValueLeft = e.getY();
            highlightValueLeft = (int) h.getX();
            seekBarLeftChart.setProgress((int) e.getY());
        }

        @Override
        public void onNothingSelected() {
        }
        });
        mChart.setMaxVisibleValueCount(60);
        // scaling can now only be done on x- and y-axis separately
        mChart.setPinchZoom(false);
        mChart.setDrawGridBackground(false);
        mChart.getXAxis().setEnabled(false);
        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setTypeface(tfLight);
        leftAxis.setLabelCount(6, false);
        leftAxis.setAxisMinimum(0f); // this replaces setStartAtZero(true)
        leftAxis.setAxisMaximum(100f);
        leftAxis.setGranularityEnabled(true);
        leftAxis.setGranularity(1f);
        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setDrawGridLines(false);
        rightAxis.setTypeface(tfLight);
        // labels count
        rightAxis.setLabelCount(6, false);
        // The right axis starts at 1 while the left starts at 0, and both end at 100.
        rightAxis.setAxisMinimum(1f);
        rightAxis.setAxisMaximum(100f);
        rightAxis.setGranularity(1f);
        // legend
        Legend l = mChart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);
        l.setForm(Legend.LegendForm.SQUARE);
        l.setFormSize(9f);
        l.setTextSize(11f);
        l.setXEntrySpace(4f);
        mChart.animateXY(1500, 1500);
        mChart.invalidate();
    }

    /**
     * Same setup as setChart, except that the selection listener feeds the right-chart fields and
     * seek bar.
     */
    private void setChart2(BarChart mChart) {
        mChart.setDrawBarShadow(false);
        mChart.setDrawValueAboveBar(true);
        // disable the chart description
        mChart.getDescription().setEnabled(false);
        mChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                xValueRight = e.getX();
                yValueRight = e.getY();
                highlightValueRight = (int) h.getX();
                seekBarRightChart.setProgress((int) e.getY());
            }

            @Override
            public void onNothingSelected() {
            }
        });
        mChart.setMaxVisibleValueCount(60);
        // scaling can now only be done on x- and y-axis separately
        mChart.setPinchZoom(false);
        mChart.setDrawGridBackground(false);
        mChart.getXAxis().setEnabled(false);

        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setTypeface(tfLight);
        leftAxis.setLabelCount(6, false);
        leftAxis.setAxisMinimum(0f); // this replaces setStartAtZero(true)
        leftAxis.setAxisMaximum(100f);
        leftAxis.setGranularityEnabled(true);
        leftAxis.setGranularity(1f);
        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setDrawGridLines(false);
        rightAxis.setTypeface(tfLight);
        // labels count
        rightAxis.setLabelCount(6, false);
        rightAxis.setAxisMinimum(1f);
        rightAxis.setAxisMaximum(100f);
        rightAxis.setGranularity(1f);
        // legend
        Legend l = mChart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);
        l.setForm(Legend.LegendForm.SQUARE);
        l.setFormSize(9f);
        l.setTextSize(11f);
        l.setXEntrySpace(4f);
        mChart.animateXY(1500, 1500);
        mChart.invalidate();
    }

    /**
     * Left empty so that dragging, and setProgress from chart taps, change no data before the
     * touch ends.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Acts only for the released seek bar, and only after a bar of positive height has been tapped
     * in that chart; the selection fields start at 0, so nothing changes before the first tap.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

        // Right chart seekbar: set the selected bar and interpolate its neighbours.
        if(seekBar == seekBarRightChart && xValueRight >= 0 && yValueRight > 0) {
            // The tapped bar takes the seek bar value at the list index given by the truncated
            // highlight x.
            rightChartList.set((int) highlightValueRight, new BarEntry(xValueRight, seekBarRightChart.getProgress()));

            int minPoint, maxPoint;
            float minValue, maxValue;
            // The two end bars sit countInterval bars away, clamped to 0..99, and keep their
            // heights. E.g. with highlight 10, countInterval 3, progress 50, bar 7 at 20 and bar
            // 13 at 80, diff is 10 and diff1 is -10, so bars 8 and 9 become 30 and 40, and bars 12
            // and 11 become 70 and 60.
            minPoint = Math.max(0, Math.min((int) (highlightValueRight - countInterval), 99));
            minValue = rightChartList.get(minPoint).getY();
            maxPoint = Math.max(0, Math.min((int) (highlightValueRight + countInterval), 99));
            maxValue = rightChartList.get(maxPoint).getY();
            // Near the left edge minPoint clamps to 0, e.g. highlight 1 gives minSteps 1 and no
            // interpolated bars on that side. When a step count is 0, its quotient goes unused
            // because the matching loop does not run.
            int minSteps = (int) highlightValueRight - minPoint;
            int maxSteps = maxPoint - (int) highlightValueRight;
            float diff = (seekBarRightChart.getProgress() - minValue) / minSteps;
            float diff1 = (seekBarRightChart.getProgress() - maxValue) / maxSteps;
            // The loops write bars strictly between each end and the selection. When countInterval
            // is 1 they run zero times, so only the selected bar changes.
            for (int tmp = 1; tmp < minSteps; tmp++) {
                rightChartList.set(minPoint + tmp,
                        new BarEntry(minPoint + tmp, diff * tmp + minValue));
            }
            for (int tmp = 1; tmp < maxSteps; tmp++) {
                rightChartList.set(maxPoint - tmp,
                        new BarEntry(maxPoint - tmp, diff1 * tmp + maxValue));
            }
            // Refreshes the right chart the same way setData2 does, then invalidates it so the
            // edited bars redraw.
            BarDataSet set2;

            if (rightChart.getData() != null && rightChart.getData().getDataSetCount() > 0) {
                set2 = (BarDataSet) rightChart.getData().getDataSetByIndex(0);
                set2.setValues(rightChartList);

                rightChart.getData().notifyDataChanged();
                rightChart.notifyDataSetChanged();
            } else {
                set2 = new BarDataSet(rightChartList, "Sinus Function");
                set2.setColor(Color.rgb(240, 120, 124));
            }
            BarData data = new BarData(set2);
            data.setValueTextSize(10f);
            data.setValueTypeface(tfLight);
            data.setDrawValues(false);
            data.setBarWidth(0.8f);
            rightChart.notifyDataSetChanged();
            rightChart.setData(data);
            rightChart.invalidate();
        }

        // Left chart seekbar: set the selected bar and interpolate its neighbours.
        if (seekBar == seekBarLeftChart && xValueLeft >= 0 && yValueLeft > 0){
            // Mirrors the right-chart branch above for leftChartList, with the same clamping,
            // interpolation and refresh.
            leftChartList.set((int) highlightValueLeft,new BarEntry(xValueLeft, seekBarLeftChart.getProgress()));

        int minPoint,maxPoint;
        float minValue,maxValue;
        minPoint = Math.max(0, Math.min((int) (highlightValueLeft - countInterval),99));
        minValue = leftChartList.get(minPoint).getY();
        maxPoint = Math.max(0, Math.min((int) (highlightValueLeft + countInterval),99));
        maxValue = leftChartList.get(maxPoint).getY();
        int minSteps = (int) highlightValueLeft - minPoint;
        int maxSteps = maxPoint - (int) highlightValueLeft;
        float diff = (seekBarLeftChart.getProgress() - minValue)/minSteps;
        float diff2 = (seekBarLeftChart.getProgress() - maxValue)/maxSteps;
        for(int tmp = 1; tmp < minSteps; tmp++)
        {
            leftChartList.set(minPoint + tmp,
                    new BarEntry(minPoint + tmp,diff*tmp + minValue));
        }
        for(int tmp = 1; tmp < maxSteps; tmp++)
        {
            leftChartList.set(maxPoint - tmp,
                    new BarEntry(maxPoint - tmp,diff2*tmp + maxValue));
        }

        BarDataSet set1;

        if (leftChart.getData() != null && leftChart.getData().getDataSetCount() > 0) {
            set1 = (BarDataSet) leftChart.getData().getDataSetByIndex(0);
            set1.setValues(leftChartList);

            leftChart.getData().notifyDataChanged();
            leftChart.notifyDataSetChanged();
        } else {
            set1 = new BarDataSet(leftChartList, "Sinus Function");
            set1.setColor(Color.rgb(240, 120, 124));
        }
        BarData data = new BarData(set1);
        data.setValueTextSize(10f);
        data.setValueTypeface(tfLight);
        data.setDrawValues(false);
        data.setBarWidth(0.8f);
        leftChart.notifyDataSetChanged();
        leftChart.setData(data);
        leftChart.invalidate();

        }
    }

    /**
     * Tells the two spinners apart by view id: the first picks the step row and the second picks
     * the interpolation reach.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()){
            case R.id.spinner:
                // Position p selects step p + 1 and row p on both sides. Before the first machine
                // fetch, isFirstTime is false, so only the label and the indices change and the
                // charts are left as they are.
                chartSelectedIntervalVal = Math.max(1,Math.min((position + 1), 15));
                currentResistance.setText(""+(position+1));
                yValueChartOne=position ;
                yValueChartTwo=position ;
                if(isFirstTime)
                {
                    chartSelectedIntervalVal = position+1;

                    byte[] byteArrayLeftChart = ErgoApplication.getHardware().getDynamicResistanceSettingsLocal()[xValueChartOne][yValueChartOne];
                    byte[] byteArrayRightChart = ErgoApplication.getHardware().getDynamicResistanceSettingsLocal()[xValueChartTwo][yValueChartTwo];
                    leftChartList = new ArrayList<BarEntry>();
                    rightChartList = new ArrayList<BarEntry>();
                    for (int i = 0; i < byteArrayLeftChart.length; i++) {
                        leftChartList.add(new BarEntry(i, byteArrayLeftChart[i]));
                    }
                    for (int i = 0; i < byteArrayRightChart.length; i++) {
                        rightChartList.add(new BarEntry(i, byteArrayRightChart[i]));
                    }
                    seekBarLeftChart.setOnSeekBarChangeListener(this);
                    seekBarRightChart.setOnSeekBarChangeListener(this);

                    // This reload matches a machine fetch: the new step rows replace the current
                    // lists, so edits that were not pushed to the hardware leave the charts.
                    setChart(leftChart);
                    setChart2(rightChart);


                    setData();
                    setData2();

                }
                break;
            case R.id.spinner2:
                // Parses the chosen label, e.g. position 3 gives 11, so later edits interpolate
                // across 11 bars on each side.
                countInterval = Float.parseFloat(countNumberGraph[position]);
                break;
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * The timer field is cancelled and set to null after the default back handling, so a later
     * call skips the cancel.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
