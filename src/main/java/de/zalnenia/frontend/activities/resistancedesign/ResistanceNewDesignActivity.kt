/*
 * Shows and edits per-step dynamic resistance curves for the machine and moves them between the
 * hardware, local storage, Firebase Realtime Database and Firebase Storage. The hardware settings
 * are indexed [row][step][bar], with rows 0 and 1 and steps 0..14. chartList holds row 0 of the
 * selected step and is the only series drawn, and rightChartList holds row 1. Button handlers
 * rebuild these two lists, then call setChart before setData to redraw, or sendDatatoMachine to
 * write them back. User-entered control points live in chartItemList and xyCalculationModel, which
 * are kept in the same order so list taps can remove one position from both.
 */
package de.zalnenia.frontend.activities.resistancedesign

import android.app.AlertDialog
import android.graphics.Color
import android.os.Bundle
import android.util.Base64
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.storage.FirebaseStorage
import de.zalnenia.ErgoApplication
import de.zalnenia.R
import de.zalnenia.backend.hardware.HardwareSample
import de.zalnenia.backend.logging.EventLogger
import de.zalnenia.backend.persistence.ResistanceStorage
import de.zalnenia.backend.workout.SimpleWorkoutSampleListener
import de.zalnenia.custonbarchart.ResistanceDesignerActivity
import de.zalnenia.databinding.ActivityResistanceNewDesignBinding
import de.zalnenia.frontend.ErgoOnClickListener
import de.zalnenia.frontend.activities.ErgoActivity
import de.zalnenia.frontend.adapter.MyRecyclerViewAdapter
import de.zalnenia.model.HexArrayModel
import de.zalnenia.model.XyAxisModel
import de.zalnenia.model.XyCalculationModel
import de.zalnenia.utils.createLogsForFirebaseAnalytics
import java.io.File
import java.io.FileInputStream
import java.io.FileWriter
import java.io.IOException
import java.util.Date
import java.util.Timer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asExecutor
import timber.log.Timber

/**
 * Implements the adapter's ItemClickListener, so taps and long presses on rows of the
 * control-point list come back to onItemClick and onItemLongClick.
 */
class ResistanceNewDesignActivity : ErgoActivity(),MyRecyclerViewAdapter.ItemClickListener {
    lateinit var binding: ActivityResistanceNewDesignBinding
    /**
     * Row index used when reading the drawn curve; this class never reassigns it, so it stays 0.
     */
    private var xValueChartOne : Int = 0
    /**
     * Zero-based step index into the settings array, kept equal to chartSelectedIntervalVal - 1 by
     * the step buttons.
     */
    private var yValueChartOne : Int = 0
    /**
     * Bars of row 0 for the selected step, with x as the bar index and y as the value; this is the
     * series setData draws and the source of the row 0 bytes sent or stored.
     */
    var chartList: ArrayList<BarEntry>? = null
    /**
     * Bars of row 1 for the selected step; this list is never drawn, only converted to bytes and
     * stored or sent.
     */
    private var rightChartList: ArrayList<BarEntry>? = null
    /**
     * One-shot 60 second timeout for a pending hardware request; it is cancelled when data arrives
     * or the screen is left.
     */
    var timer: Timer? = null
    var adapter: MyRecyclerViewAdapter? = null
    /**
     * Last block-detection value shown, so the text view is only rewritten when the value changes.
     */
    private var storeRes: Int = 0
    private var isFirstTime: Boolean = false
    /**
     * Collects one HexArrayModel per step when the push button runs, before it is handed to
     * FirebaseSaveListener.
     */
    var firebaseList = mutableListOf<HexArrayModel>()
    private var firebaseListUpdateFirmware = mutableListOf<HexArrayModel?>()
    var taskMapFirebaseList: HashMap<String, Any> = HashMap()
    /**
     * Zero-based step reached while walking the database children during a read; it is clamped to
     * 0..14.
     */
    private var firebaseListIndex : Int = 0
    /**
     * Running sum used by addCheckSum; it is reset on every call.
     */
    private var checkSumFirebase : Int = 0
    /**
     * One-based step number used as the key for locally stored point lists and rows; it starts at
     * 1, matching the initial step.
     */
    private var storeListIndex : Int = 1
    /**
     * Selected step shown on screen, kept within 1..15 by the step buttons.
     */
    private var chartSelectedIntervalVal : Int = 1
    /**
     * Control points shown in the RecyclerView, sorted by x; the delete and edit handlers remove
     * the same position from xyCalculationModel, so both lists must stay aligned.
     */
    private var chartItemList: ArrayList<XyAxisModel> = arrayListOf()
    /**
     * Same points as chartItemList, passed to calculateBarchartData when the create button is
     * pressed.
     */
    private var xyCalculationModel:ArrayList<XyCalculationModel>? = arrayListOf()
    private var isListInitialized : Boolean = false
    /**
     * Per-step checksums reported by the hardware together with its settings; a database read
     * compares them with each stored checkSum.
     */
    private var longArrayFirmware:ArrayList<Long>? = arrayListOf()
    /**
     * Wires all buttons and fields; nothing loads from the hardware until the user presses a
     * button.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Hides the status bar so the chart gets the full screen.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        // View binding; every handler below reaches its views through this field.
        binding = ActivityResistanceNewDesignBinding.inflate(layoutInflater)
        val view = binding.root
        setContentView(view)
         // ErgoOnClickListener receives a name string, then onBackPressed also cancels any pending
         // timeout.
         binding.backBtn.setOnClickListener(object :ErgoOnClickListener("back-button-resistance-activity"){
             override fun onClickEvent(v: View) {
                 onBackPressed()
             }

         })
        // Reads the current settings from the hardware and draws row 0 of the selected step, with
        // a loading overlay and a 60 second timeout.
        binding.machineToTablet.setOnClickListener{
            binding.loadingChartContent.visibility = View.VISIBLE
            // Cancels an earlier timeout so only one ChartTimeoutTask is pending at a time.
            timer?.cancel()
            timer = Timer()
            // Sets the deadline 60,000 ms, or 60 seconds, from now.
            val expiration = System.currentTimeMillis() + 60000
            timer?.schedule(ChartTimeoutTask(this), Date(expiration))
            // The callback gets the full [row][step][bar] settings; its second argument, the
            // checksums, is ignored here.
            ErgoApplication.getHardware().requestDynamicResistanceSettings { data, _ ->
                timer?.let { it ->
                    timer?.cancel()
                    timer = null
                }
                Timber.i("data received")
                // Runs on the main thread because the chart and text views can only be changed
                // there.
                runOnUiThread {
                    binding.chart.clear()
                    binding.loadingChartContent.visibility = View.GONE
                    // Picks the selected step of row 0; for step 3, yValueChartOne is 2, so
                    // data[0][2] is read.
                    val bars1Data = data[xValueChartOne][yValueChartOne]
                    val bars2Data = data[1][yValueChartOne]
                    chartList = arrayListOf()
                    rightChartList = arrayListOf()
                    for (i in bars1Data.indices) {
                        val bar: BarEntry = BarEntry(i.toFloat(), bars1Data[i].toFloat())
                        chartList?.add(bar)
                    }
                    for (i in bars2Data.indices) {
                        val bar: BarEntry = BarEntry(i.toFloat(), bars2Data[i].toFloat())
                        rightChartList?.add(bar)
                    }
                    // Shows the first row 1 value as a whole number in the forward field; for
                    // example, 37.0 becomes "37".
                    if(rightChartList?.get(0)?.y.toString().isNotEmpty() && rightChartList?.get(0)?.y.toString().isNotBlank()){
                        binding.forwardResistanceVal.setText(rightChartList?.get(0)?.y?.toInt().toString())
                    }
                    Timber.i("data received")
                    isFirstTime = true
                    // setChart configures the axes and legend first, then setData attaches the new
                    // bars.
                    setChart(binding.chart)
                    setData()

                }
            }
        }

        // Shows the starting step, which is 1.
        binding.currentResistanceText.setText(chartSelectedIntervalVal.toString())
        // Moves to the next step, capped at 15, then rebuilds both rows from the settings the
        // hardware last reported and reloads any points fetched from the database for that step.
        binding.increaseResistanceButton.setOnClickListener{
            // Clears the old step's points first so they are not mixed with the new step's points.
            chartItemList.clear()
            xyCalculationModel?.clear()
            adapter?.notifyDataSetChanged()
            // Clamps the result to 1..15; for example, 15 + 1 = 16 becomes min(15, 16) = 15, and
            // max(1, 15) = 15.
            chartSelectedIntervalVal = 1.coerceAtLeast(15.coerceAtMost(chartSelectedIntervalVal + 1))
            binding.currentResistanceText.setText(chartSelectedIntervalVal.toString())
            // Tells the hardware's resistance authority which discrete step is now selected.
            ErgoApplication.getHardware().resistanceAuthority.discreteStep = chartSelectedIntervalVal
            // Keeps the one-based storage key and the zero-based array index in step with the
            // shown value.
            storeListIndex = chartSelectedIntervalVal
            yValueChartOne = storeListIndex - 1
            // Uses the stored settings instead of issuing a new hardware request, so no timeout is
            // needed.
            val bars1Data = ErgoApplication.getHardware().getDynamicResistanceSettings()[xValueChartOne][yValueChartOne]
            val bars2Data = ErgoApplication.getHardware().getDynamicResistanceSettings()[1][yValueChartOne]
            chartList = arrayListOf()
            rightChartList = arrayListOf()
            for (i in bars1Data.indices) {
                val bar: BarEntry = BarEntry(i.toFloat(), bars1Data[i].toFloat())
                chartList?.add(bar)
            }
            // A positive first value of row 1 is copied into the forward field; otherwise the
            // field keeps its previous text.
            if(bars2Data[0].toFloat() > 0){
                binding.forwardResistanceVal.setText(bars2Data[0].toString().replace(".",""))
            }
            // Text that does not parse leaves num at 0.
            var num = 0.0f
            try {
                num = binding.forwardResistanceVal.text.toString().toFloat()
            } catch (e: NumberFormatException) {
                e.printStackTrace()
            }
            // A non-empty field makes row 1 flat, with every bar set to the field value; an empty
            // field keeps the hardware row.
            if(binding.forwardResistanceVal.text.isNotEmpty()){
                for (i in bars2Data.indices) {
                    val bar = BarEntry(i.toFloat(), num)
                    rightChartList?.add(bar)
                }
            }else{
                for (i in bars2Data.indices) {
                    val bar = BarEntry(i.toFloat(), bars2Data[i].toFloat())
                    rightChartList?.add(bar)
                }
            }

            // Points pulled from the database are stored under "<step>firebase", for example
            // "4firebase" for step 4, and they are only listed when there are more than two.
            val valuesList = ResistanceStorage.getValuesList(chartSelectedIntervalVal.toString() + "firebase")
            if (valuesList != null && valuesList.size > 2) {
                for (item in valuesList) {
                    chartItemList.add(XyAxisModel(item.getxAxis(), item.getyAxis()))
                    xyCalculationModel?.add(XyCalculationModel(item.getxAxis(), item.getyAxis()))
                }
                // A fresh adapter is bound each time, so the list matches chartItemList without
                // further notify calls.
                adapter = MyRecyclerViewAdapter(this, chartItemList)
                adapter!!.setClickListener(this)
                binding.rvChartValues.adapter = adapter
            }

            setChart(binding.chart)
            setData()
        }
        // Same as the increase handler but one step lower, with a floor of 1; for example, 1 - 1 =
        // 0 is raised back to 1.
        binding.reduceResistanceButton.setOnClickListener {
            chartItemList.clear()
            xyCalculationModel?.clear()
            adapter?.notifyDataSetChanged()
            chartSelectedIntervalVal = 1.coerceAtLeast(15.coerceAtMost(chartSelectedIntervalVal - 1))
            binding.currentResistanceText.text = chartSelectedIntervalVal.toString()
            ErgoApplication.getHardware().resistanceAuthority.discreteStep = chartSelectedIntervalVal
            storeListIndex = chartSelectedIntervalVal
            yValueChartOne = storeListIndex - 1
            val bars1Data = ErgoApplication.getHardware().getDynamicResistanceSettings()[xValueChartOne][yValueChartOne]
            val bars2Data = ErgoApplication.getHardware().getDynamicResistanceSettings()[1][yValueChartOne]
            chartList = arrayListOf()
            rightChartList = arrayListOf()
            for (i in bars1Data.indices) {
                val bar: BarEntry = BarEntry(i.toFloat(), bars1Data[i].toFloat())
                chartList?.add(bar)
            }
            if(bars2Data[0].toFloat() > 0){
                binding.forwardResistanceVal.setText(bars2Data[0].toString().replace(".",""))
            }
            var num = 0.0f
            try {
                num = binding.forwardResistanceVal.text.toString().toFloat()
            } catch (e: NumberFormatException) {
                e.printStackTrace()
            }
            if(binding.forwardResistanceVal.text.isNotEmpty()){
                for (i in bars2Data.indices) {
                    val bar = BarEntry(i.toFloat(), num)
                    rightChartList?.add(bar)
                }
            }else{
                for (i in bars2Data.indices) {
                    val bar = BarEntry(i.toFloat(), bars2Data[i].toFloat())
                    rightChartList?.add(bar)
                }
            }
            val valuesList = ResistanceStorage.getValuesList(chartSelectedIntervalVal.toString() + "firebase")
            Timber.i("firebase %s %s" , "current number" ,chartSelectedIntervalVal.toString())
            if (valuesList != null && valuesList.size > 2) {
                for (item in valuesList) {
                    chartItemList.add(XyAxisModel(item.getxAxis(), item.getyAxis()))
                    xyCalculationModel?.add(XyCalculationModel(item.getxAxis(), item.getyAxis()))
                }
                adapter = MyRecyclerViewAdapter(this, chartItemList)
                adapter!!.setClickListener(this)
                binding.rvChartValues.adapter = adapter
            }

            setChart(binding.chart)
            setData()
        }
        // Writes both rows of the selected step to the hardware.
        binding.tabletToMachine.setOnClickListener {
            sendDatatoMachine()
            Toast.makeText(this, getString(R.string.value_saved), Toast.LENGTH_SHORT).show()

        }
        // On Enter or the Done action, rebuilds row 1 as a flat row from the field, or from the
        // hardware values if the field is empty. The chart shows only row 0, so nothing is
        // redrawn. Returning false leaves the event unconsumed, so the default editor handling
        // still runs.
        binding.forwardResistanceVal.setOnEditorActionListener { v, actionId, event ->
            if ((event != null && event.keyCode == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE
            ) {
                val bars2Data =
                    ErgoApplication.getHardware().getDynamicResistanceSettings()[1][yValueChartOne]
                rightChartList = arrayListOf()
                if (!(binding.forwardResistanceVal.text.toString().isEmpty())) {
                    var num = 0.0f
                    try {
                        num = binding.forwardResistanceVal.text.toString().toFloat()
                    } catch (e: NumberFormatException) {
                        Timber.e(e)
                    }
                    if (binding.forwardResistanceVal.text.isNotEmpty()) {
                        for (i in bars2Data.indices) {
                            val bar = BarEntry(i.toFloat(), num)
                            rightChartList?.add(bar)
                        }
                    }
                } else {
                    for (i in bars2Data.indices) {
                        rightChartList?.add(BarEntry(i.toFloat(), bars2Data[i].toFloat()))
                    }
                }
            }
            false
        }
        // Saves only row 0 as Base64. Each y is cut to an Int and then to a Byte, which keeps the
        // low 8 bits, so 200 would be stored as -56.
        binding.tvStore.setOnClickListener {
            var leftByteList = chartList?.let { ByteArray(it.size) }
            for (i in 0 until chartList!!.size) {
                leftByteList?.set(i,chartList!![i].y.toInt().toByte())
            }
            val left = Base64.encodeToString(leftByteList, Base64.DEFAULT)
            ResistanceStorage.setBarValLeft(left)
        }
        // Saves the point list, only when it has more than two entries, under the plain step key.
        // It also saves both rows as Base64 under "firebaseListLeft<step>" and
        // "firebaseListRight<step>", which are the keys the push button reads.
        binding.tvStoreList.setOnClickListener {
            if (chartItemList.size > 2) {
                ResistanceStorage.setValuesList(chartItemList, storeListIndex.toString())
            }
            var rightByteList = rightChartList?.let { ByteArray(it.size) }
            var leftByteList = chartList?.let { ByteArray(it.size) }
            for (i in 0 until chartList!!.size) {
                leftByteList?.set(i,chartList!![i].y.toInt().toByte())
            }
            for (i in 0 until rightChartList!!.size) {
                rightByteList?.set(i,rightChartList!![i].y.toInt().toByte())
            }

            val left = Base64.encodeToString(leftByteList, Base64.DEFAULT)
            val right = Base64.encodeToString(rightByteList, Base64.DEFAULT)

            ResistanceStorage.setfirebaseListLeft("firebaseListLeft$storeListIndex", left)
            ResistanceStorage.setfirebaseListRight("firebaseListRight$storeListIndex", right)

        }
        // Reloads the points saved locally for the current step. It uses the plain key, not the
        // "firebase" key that the step buttons read.
        binding.tvFetchList.setOnClickListener {
            chartItemList.clear()
            xyCalculationModel?.clear()
            val valuesList = ResistanceStorage.getValuesList(storeListIndex.toString())
            if (valuesList != null && valuesList.size > 2) {
                for (item in valuesList) {
                    chartItemList.add(XyAxisModel(item.getxAxis(), item.getyAxis()))
                    xyCalculationModel?.add(XyCalculationModel(item.getxAxis(), item.getyAxis()))
                }
                adapter = MyRecyclerViewAdapter(this, chartItemList)
                adapter!!.setClickListener(this)
                binding.rvChartValues.adapter = adapter
            }
        }
        // Restores row 0 from the value saved by tvStore; the decoded bytes are signed, so a
        // stored -56 is drawn as -56.
        binding.tvFetch.setOnClickListener {
              val leftByteList = ResistanceStorage.getBarValLeft()
              val listLeft = Base64.decode(leftByteList, Base64.DEFAULT)
              chartList = arrayListOf()
              for (i in listLeft.indices) {
                  val bars: BarEntry = BarEntry(i.toFloat(), listLeft[i].toFloat())
                  chartList!!.add(bars)
              }
              setChart(binding.chart)
              setData()
          }
        // Builds an array-initializer text holding all 15 steps of both rows and uploads it to
        // Firebase Storage as resistance/resistanceparam.txt.
        binding.tvExport.setOnClickListener{
            val data = ErgoApplication.getHardware().getDynamicResistanceSettings()
            val leftAltArray = mutableListOf<String>()
            val rightAltArray = mutableListOf<String>()
            for (i in 0..14){
                val temp = ResistanceDesignerActivity.print(data[0][i])
                leftAltArray.add(temp)
            }
            for (i in 0..14){
                val temp = ResistanceDesignerActivity.print(data[1][i])
                rightAltArray.add(temp)
            }
            // List.toString gives "[a, b, ...]"; stripping the brackets leaves the comma-separated
            // entries inside the braces.
            val builder = "stepBasedDynamicResistanceFactors[2][15][100] = {\n" +
                    "{ \n" + "" + leftAltArray
                .toString()
                .replace("[","")
                .replace("]","") + "\n," + rightAltArray.toString()
                .replace("[","")
                .replace("]","")+ "\n" + "}\n" +
                    "};"
            var fstream: FileWriter? = null
            // write in file
            var file = File.createTempFile("file", ".txt")
            if (!file.exists()) {
                file.mkdir();
            }
            try {
                // The false argument overwrites rather than appends, and use closes the writer
                // after the single write.
                fstream = FileWriter(file, false);
                fstream.use { it.write(builder) }

                val storageReference =  FirebaseStorage.getInstance().getReference("resistance")
                val childStorageReference = storageReference.child("resistanceparam.txt")
                val inputStream = FileInputStream(file.absolutePath)
                val uploadTask = childStorageReference.putStream(inputStream)
                // The completion listener runs on both success and failure, so the input stream is
                // closed either way.
                uploadTask.addOnCompleteListener(OnCompleteListener {
                    inputStream.close()
                    if (it.isSuccessful()) {
                        Timber.i("%s"," File uploaded")
                    }
                })
                uploadTask.addOnFailureListener {
                    Timber.i("%s", it.toString())
                }

            } catch (e: IOException) {
                Timber.e(e)
            }
        }
        // Starts both rows with 100 zero bars, so sending or storing works before any data is
        // loaded.
        chartList = arrayListOf()
        rightChartList = arrayListOf()
        for (i in 0..99) {
            chartList?.add(BarEntry(i.toFloat(), 0.0f))
            rightChartList?.add(BarEntry(i.toFloat(), 0.0f))
        }
        binding.rvChartValues.layoutManager = LinearLayoutManager(this)
        // Needs more than two points. calculateBarchartData receives the sorted points and
        // chartList, and chartList is then drawn and written to the hardware for the selected
        // step.
        binding.create.setOnClickListener {
           if(chartItemList.size > 2){
               hideKeyboard(it)
               xyCalculationModel?.let { it1 ->
                   calculateBarchartData(it1, chartList!!)
               }
               setChart(binding.chart)
               setData()
               sendDatatoMachine()
           }else{
               Toast.makeText(this,"the list size must be greater than 2 to create the chart",Toast.LENGTH_SHORT).show()
           }
        }
        //add value to entries
        binding.addValues.setOnClickListener (object:ErgoOnClickListener("add-values-resist-act"){
            // Adds a point, or replaces the point with the same whole x, and sets that bar of row
            // 0 directly.
            override fun onClickEvent(v: View?) {
                if (binding.xValue.text.toString() == "" || binding.yValue.text.toString() == ""){
                    Toast.makeText(this@ResistanceNewDesignActivity,"Please enter values for x and y",Toast.LENGTH_SHORT).show()
                }else{
                    // x and y may be decimals; the point lists below keep only their whole parts.
                    val xVal = binding.xValue.text.toString()
                    val yVal = binding.yValue.text.toString()
                    val valY = yVal.toFloat()
                    val valX = xVal.toFloat()
                    //updating chart
                    var iterator = 0
                    // Only the bar whose index equals the whole part of x changes; for example, x
                    // 12.7 updates bar 12, and an x outside the list changes no bar.
                    chartList?.forEach {
                        if(iterator == valX.toInt()) {
                            chartList!![iterator] = BarEntry(iterator.toFloat(), valY)
                        }
                        iterator++
                    }
                    // if value is already present in list update item if not add new item
                    for (item in chartItemList) {
                        if (item.getxAxis() == valX.toInt()) {
                            chartItemList.remove(item)
                            break
                        }
                    }
                    xyCalculationModel?.let { mutableList ->
                        for (item in mutableList) {
                            if (item.xVal == valX.toInt()) {
                                xyCalculationModel?.remove(item)
                                break
                            }
                        }
                    }
                    //sort the list when new value is added
                    xyCalculationModel?.add(XyCalculationModel(valX.toInt(), valY.toInt()))
                    xyCalculationModel?.sortBy { it.xVal }
                    chartItemList.add(XyAxisModel(valX.toInt(), valY.toInt()))
                    chartItemList.sortBy { it.getxAxis() }
                    adapter = MyRecyclerViewAdapter(this@ResistanceNewDesignActivity, chartItemList)
                    adapter!!.setClickListener(this@ResistanceNewDesignActivity)
                    binding.rvChartValues.adapter = adapter
                    // Clears the inputs and returns focus to x, ready for the next point.
                    binding.xValue.setText("")
                    binding.yValue.setText("")
                    binding.xValue.requestFocus()
                }
            }
        })
        // The push button is shown only when a user manager exists and allows changing the
        // resistance design.
        if(ErgoApplication.getUserManager() != null && ErgoApplication.getUserManager()!!.canChangeResistanceDesign()){
            binding.pushListFirebase.visibility = View.VISIBLE
        }else{
            binding.pushListFirebase.visibility = View.GONE
        }
        // For each step 1..15, it uses the locally stored rows when both exist and otherwise the
        // hardware's current rows for that step. addCheckSum and addDefaultByteList both replace
        // chartList and rightChartList, so afterwards those lists hold decoded rows of the last
        // step processed.
        binding.pushListFirebase.setOnClickListener {
            for (i in 0..14) {
                val indexVal = i + 1
                val valuesList = ResistanceStorage.getValuesList (indexVal.toString())
                val left = ResistanceStorage.getfirebaseListLeft("firebaseListLeft$indexVal")
                val right = ResistanceStorage.getfirebaseListRight("firebaseListRight$indexVal")
                 if (left.isNotEmpty() && right.isNotEmpty()) {
                     val checkSumValues = addCheckSum(left, right)
                     firebaseList.add(HexArrayModel(left, right,checkSumValues,valuesList))
                 }else{
                     addDefaultByteList(i)
                 }
            }
            val firebaseDatabase = FirebaseDatabase.getInstance()
            val reference = firebaseDatabase.getReference("resistanceDesign/resistanceList")
            reference.addListenerForSingleValueEvent(FirebaseSaveListener(this,reference))
        }
        // Reads the hardware's settings and checksums, then the database list. Each child is
        // treated as the next step: its points are stored locally, and its rows are written to the
        // hardware only when the checksums differ.
        binding.readDataFirebase.setOnClickListener {
                firebaseListUpdateFirmware.clear()
                // Restarts the step counter so the first child maps to step index 0.
                firebaseListIndex = 0
                // The read runs off the main thread, so no second read starts until it ends.
                binding.readDataFirebase.isEnabled = false
                binding.loadingChartContent.visibility = View.VISIBLE
                binding.fetchData.visibility= View.VISIBLE
                timer?.cancel()
                timer = Timer()
                val expiration = System.currentTimeMillis() + 60000
                timer?.schedule(LoadingTimeoutTask(this), Date(expiration))
                // Copies the per-step checksums into longArrayFirmware so each database entry can
                // be compared with the hardware.
                ErgoApplication.getHardware().requestDynamicResistanceSettings { data, checkSumConverted ->
                    Timber.i("%s%s", "checksum", checkSumConverted.size)
                    // Data arrived, so the loading timeout is cancelled.
                    timer?.let { it ->
                        timer?.cancel()
                        timer = null
                    }
                    longArrayFirmware?.clear()
                    for (items in checkSumConverted){
                        longArrayFirmware?.add(items)
                    }
                        val firebaseDataBase = FirebaseDatabase.getInstance()
                        val databaseReference =
                            firebaseDataBase.getReference("resistanceDesign/resistanceList")
                        // The listener runs off the main thread, as it waits a second for each step it rewrites.
                        databaseReference.get().addOnCompleteListener(Dispatchers.IO.asExecutor()) {
                                if (it.isSuccessful){
                                    // Children are taken in the order the snapshot returns them,
                                    // and each one advances firebaseListIndex by one.
                                    for (items in it.result.children) {
                                        if (items.exists()) {
                                            val resistanceDesignValues =
                                                items.getValue(HexArrayModel::class.java) ?: HexArrayModel()
                                            chartItemList.clear()
                                            resistanceDesignValues.productFromShared?.let {
                                                // One-based key for this step; index 0 is stored as
                                                // "1firebase".
                                                var leftFirebaseIndex = firebaseListIndex + 1
                                                for (item in it) {
                                                    chartItemList.add(
                                                        XyAxisModel(
                                                            item.getxAxis(),
                                                            item.getyAxis()
                                                        )
                                                    )
                                                    Timber.e(
                                                        "%s %s %s",
                                                        "error message value",
                                                        item.getxAxis(),
                                                        item.getyAxis()
                                                    )
                                                }
                                                ResistanceStorage.setValuesList(
                                                    chartItemList,
                                                    leftFirebaseIndex.toString() + "firebase"
                                                )
                                                Timber.i(
                                                    "firebase %s %s",
                                                    "current number ",
                                                    leftFirebaseIndex.toString()
                                                )
                                            }
                                            // A matching checksum means the hardware already has
                                            // this step, so it is skipped and only the counter
                                            // advances.
                                            if(longArrayFirmware?.get(firebaseListIndex) != resistanceDesignValues.checkSum.toLong()){
                                                try {
                                                    val leftDecoded = Base64.decode(resistanceDesignValues.leftArray, Base64.DEFAULT)
                                                    val rightDecoded = Base64.decode(resistanceDesignValues.rightArray, Base64.DEFAULT)
                                                    chartList = arrayListOf()
                                                    rightChartList = arrayListOf()
                                                    for (i in leftDecoded.indices) {
                                                        chartList!!.add(BarEntry(i.toFloat(), leftDecoded[i].toFloat()))
                                                    }
                                                    for (i in rightDecoded.indices) {
                                                        rightChartList!!.add(BarEntry(i.toFloat(), rightDecoded[i].toFloat()))
                                                    }
                                                    // The decoded values are turned back into bytes,
                                                    // which are the array type the hardware settings
                                                    // hold.
                                                    var leftByteList = chartList?.let { ByteArray(it.size) }
                                                    var rightByteList = rightChartList?.let { ByteArray(it.size) }
                                                    for (i in 0 until chartList!!.size) {
                                                        leftByteList?.set(i,chartList!![i].y.toInt().toByte())
                                                    }
                                                    for (i in 0 until rightChartList!!.size) {
                                                        rightByteList?.set(i,rightChartList!![i].y.toInt().toByte())
                                                    }
                                                    // Replaces both rows of this step in the local
                                                    // settings, then sends them with the one-based step
                                                    // number.
                                                    val dynamicResistanceSettingsLocal = ErgoApplication.getHardware().getDynamicResistanceSettingsLocal()
                                                    dynamicResistanceSettingsLocal[0][firebaseListIndex] = leftByteList!!
                                                    dynamicResistanceSettingsLocal[1][firebaseListIndex] = rightByteList!!
                                                    ErgoApplication.getHardware().updateDynamicResistanceSettings(dynamicResistanceSettingsLocal,firebaseListIndex+1)
                                                    Timber.i("%s %s","index value","inside"+firebaseListIndex)
                                                    // Advances to the next step but never past 14, so
                                                    // any extra children reuse index 14.
                                                    firebaseListIndex = 0.coerceAtLeast(14.coerceAtMost(firebaseListIndex+1))
                                                    try{
                                                        // This runs inside the database completion listener,
                                                        // on a background thread. Each rewritten step holds
                                                        // that thread for one second before the next child is
                                                        // handled.
                                                        Thread.sleep(1000)
                                                    }catch(e:Exception){
                                                        Timber.e(e)
                                                    }
                                                } catch(e:NullPointerException){
                                                    Timber.e(e);
                                                }
                                            }else{
                                                Timber.i("%s %s","index value", "outside-"+firebaseListIndex)
                                                firebaseListIndex = 0.coerceAtLeast(14.coerceAtMost(firebaseListIndex+1))
                                            }

                                        }
                                    }
                                }
                                // The loading overlay is hidden once the database read
                                // completes, whether or not it succeeds.
                                runOnUiThread {
                                    binding.readDataFirebase.isEnabled = true
                                    binding.loadingChartContent.visibility = View.GONE
                                    binding.fetchData.visibility = View.GONE
                                }
                            }
                        }
                    }
        }

    /**
     * Converts both rows to bytes, puts them into the local settings at the selected step, and
     * sends them. For step 5, slot 4 is written and the update is called with 5. A null row throws
     * at the !! operators.
     */
    private fun sendDatatoMachine(){
        var rightByteList = rightChartList?.let { ByteArray(it.size) }
        var leftByteList = chartList?.let { ByteArray(it.size) }
        for (i in 0 until chartList!!.size) {
            leftByteList?.set(i,chartList!![i].y.toInt().toByte())
        }
        for (i in 0 until rightChartList!!.size) {
            rightByteList?.set(i,rightChartList!![i].y.toInt().toByte())
        }
        val dynamicResistanceSettingsLocal = ErgoApplication.getHardware().dynamicResistanceSettingsLocal
            .apply{
                this[0][chartSelectedIntervalVal - 1] = leftByteList!!
                this[1][chartSelectedIntervalVal - 1] = rightByteList!!
            }
        // Logs each byte of row 1 together with the selected step.
        for (items in rightByteList!!) Timber.i("right chart list %s %s",items,chartSelectedIntervalVal.toString())
        // The step number passed here is one-based.
        ErgoApplication.getHardware().updateDynamicResistanceSettings(dynamicResistanceSettingsLocal,chartSelectedIntervalVal)
    }
    /**
     * Decodes two Base64 rows and returns the sum of all their bytes, taken as signed values;
     * bytes 10 and -56 sum to -46. It also replaces chartList and rightChartList with the decoded
     * rows. A decode error is logged, and the sum reached so far is returned, which is 0 if the
     * error happens before either loop.
     */
    private fun addCheckSum(leftList: String, rightList: String): Int {
       checkSumFirebase = 0
        try {
            val leftDecoded = Base64.decode(leftList, Base64.DEFAULT)
            val rightDecoded = Base64.decode(rightList, Base64.DEFAULT)
            chartList = arrayListOf()
            rightChartList = arrayListOf()
            for (i in leftDecoded.indices) chartList!!.add(BarEntry(i.toFloat(), leftDecoded[i].toFloat()))
            for (i in rightDecoded.indices) rightChartList!!.add(BarEntry(i.toFloat(), rightDecoded[i].toFloat()))
            val leftByteList = chartList?.let { ByteArray(it.size) }
            val rightByteList = rightChartList?.let { ByteArray(it.size) }
            for (i in 0 until chartList!!.size) {
                checkSumFirebase  = checkSumFirebase + chartList!![i].y.toInt().toByte()
                leftByteList?.set(i,chartList!![i].y.toInt().toByte())
            }
            for (i in 0 until rightChartList!!.size) {
                checkSumFirebase = checkSumFirebase + rightChartList!![i].y.toInt().toByte()
                rightByteList?.set(i,rightChartList!![i].y.toInt().toByte())
            }
        }catch (e: Exception){
            Timber.e(e)
        }
        return checkSumFirebase
    }
    /**
     * Builds a push entry for a zero-based step from the hardware's current rows and attaches the
     * points stored locally under the one-based key. It leaves chartList and rightChartList
     * holding that step.
     */
    private fun addDefaultByteList(index: Int){
        val leftChartValues = ErgoApplication.getHardware().getDynamicResistanceSettings()[0][index]
        val rightChartValues = ErgoApplication.getHardware().getDynamicResistanceSettings()[1][index]
        chartList = arrayListOf()
        rightChartList = arrayListOf()
        for (i in leftChartValues.indices) chartList?.add(BarEntry(i.toFloat(), leftChartValues[i].toFloat()))
        for (i in rightChartValues.indices) rightChartList?.add(BarEntry(i.toFloat(), rightChartValues[i].toFloat()))
        val leftByteList = chartList?.let { ByteArray(it.size) }
        val rightByteList = rightChartList?.let { ByteArray(it.size) }
        for (i in 0 until chartList!!.size) leftByteList?.set(i,chartList!![i].y.toInt().toByte())
        for (i in 0 until rightChartList!!.size) rightByteList?.set(i,rightChartList!![i].y.toInt().toByte())
        val left = Base64.encodeToString(leftByteList, Base64.DEFAULT)
        val right = Base64.encodeToString(rightByteList, Base64.DEFAULT)
        val checkSumValues = addCheckSum(left, right)
        val valuesList = ResistanceStorage.getValuesList((index + 1).toString())
        firebaseList.add(HexArrayModel(left,right,checkSumValues,valuesList))
    }
     /**
      * Closes the soft keyboard attached to the given view's window.
      */
     fun hideKeyboard(view: View) {
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

     /**
      * Shows the block-detection bits from hardware samples, only on devices where isEightEleven
      * is true, and only when the value changes.
      */
     fun onHardwareSampleFreqLvl3(sample: HardwareSample.FreqLvl3) {
            if (ErgoApplication.isEightEleven()) {
                if (sample.icvtBlockDetectionBits.toInt() != storeRes) {
                    runOnUiThread {
                        storeRes = (sample.icvtBlockDetectionBits.toInt())
                        binding.tvResistance.text = (sample.icvtBlockDetectionBits.toInt()).toString()
                    }
                }
            }
        }

    /**
     * Moves a point back into the x and y fields for editing and removes it from both lists at the
     * same position; pressing add again puts it back.
     */
    override fun onItemClick(view: View?, position: Int) {
        isListInitialized = true
        binding.xValue.setText(chartItemList[position].getxAxis().toString())
        binding.yValue.setText(chartItemList[position].getyAxis().toString())
        chartItemList.removeAt(position)
        xyCalculationModel?.removeAt(position)
        adapter?.notifyItemRemoved(position)
    }
    /**
     * Asks for confirmation before deleting the point at this position from both lists.
     */
    override fun onItemLongClick(view: View?, position: Int) {
        AlertDialog.Builder(this)
            .setTitle("Delete entry")
            .setMessage("Are you sure you want to delete this entry?") // Specifying a listener allows you to take an action before dismissing the dialog.
            // The dialog is automatically dismissed when a dialog button is clicked.
            .setPositiveButton(getString(R.string.yes)) { dialog, which ->
                // Continue with delete operation
                chartItemList.removeAt(position)
                xyCalculationModel?.removeAt(position)
                adapter?.notifyItemRemoved(position)
            } // A null listener allows the button to dismiss the dialog and take no further action.
            .setNegativeButton(getString(R.string.no), null)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .show()
    }
    /**
     * Reuses the chart's first data set when one exists and swaps its entries; otherwise it
     * creates a new set from chartList. A new BarData is attached either way.
     */
    private fun setData() {
        val set1: BarDataSet
        if (binding.chart.data != null &&
            binding.chart.data.dataSetCount > 0
        ) {
            set1 = binding.chart.data.getDataSetByIndex(0) as BarDataSet
            set1.values = chartList as MutableList<BarEntry>?
            set1.setColor(Color.rgb(240, 120, 124));
            binding.chart.data.notifyDataChanged()
            binding.chart.notifyDataSetChanged()
        } else {
            set1 = BarDataSet(chartList as MutableList<BarEntry>?, "Sinus Function")
            set1.setColor(Color.rgb(240, 120, 124));
        }
        val data = BarData(set1)
        data.setValueTextSize(10f)
        data.setDrawValues(false)
        // A bar width of 0.8 on a spacing of one x unit leaves a small gap between neighbouring
        // bars.
        data.barWidth = 0.8f
        binding.chart.setData(data)
    }
    /**
     * Configures styling only, not data: the x axis is hidden, the left axis runs 0..100 and the
     * right axis 1..100, and the redraw animates for 1.5 seconds on each axis.
     */
    private fun setChart(barChart: BarChart) {
        barChart.setDrawBarShadow(false)
        barChart.setDrawValueAboveBar(true)
        barChart.description.isEnabled = false
        barChart.setMaxVisibleValueCount(60)
        barChart.setPinchZoom(false)
        barChart.setDrawGridBackground(false)
        val xAxis: XAxis = barChart.xAxis
        xAxis.setEnabled(false)
        val leftAxis: YAxis = barChart.axisLeft
        leftAxis.setLabelCount(6, false)

        leftAxis.setAxisMinimum(0f)
        leftAxis.setAxisMaximum(100f)
        leftAxis.setGranularityEnabled(true)
        leftAxis.setGranularity(1f);
        val rightAxis: YAxis = barChart.axisRight
        rightAxis.setDrawGridLines(false)
        rightAxis.setLabelCount(6, false)
        rightAxis.setAxisMinimum(1f)
        rightAxis.setAxisMaximum(100f)
        rightAxis.setGranularity(1f)
        val legend0 = barChart.legend
        legend0.verticalAlignment = Legend.LegendVerticalAlignment.BOTTOM
        legend0.horizontalAlignment = Legend.LegendHorizontalAlignment.LEFT
        legend0.orientation = Legend.LegendOrientation.HORIZONTAL
        legend0.setDrawInside(false)
        val legend1: Legend = barChart.legend
        legend1.setForm(Legend.LegendForm.SQUARE)
        legend1.setFormSize(9f)
        legend1.setTextSize(11f)
        legend1.setXEntrySpace(4f)
        barChart.animateXY(1500, 1500)
        barChart.invalidate()
    }
    /**
     * Cancels any pending timeout so its task does not fire after the screen is left.
     */
    public override fun onBackPressed() {
        super.onBackPressed()
        timer?.let{
            timer?.cancel()
            timer = null
        }
    }

    /**
     * Registers the sample listener while the screen is in front; onPause removes the same
     * instance.
     */
    override fun onResume() {
        super.onResume()
        ErgoApplication.addWorkoutSampleListener(sampleForwarder)
        val event = createLogsForFirebaseAnalytics(
            "activity",
            "resistance-new-design-activity",
            "activity-open"
        )
        EventLogger.logCustomEvent(
            this,
            "resistancenewdesignactivity",
            event
        )
    }
    /**
     * Stops sample delivery while the screen is not in front.
     */
    override fun onPause() {
        super.onPause()
        ErgoApplication.removeWorkoutSampleListener(sampleForwarder)
    }

    /**
     * Logs the screen-close analytics event.
     */
    override fun onDestroy() {
        super.onDestroy()
        val event = createLogsForFirebaseAnalytics(
            "activity",
            "resistance-new-design-activity",
            "activity-close"
        )
        EventLogger.logCustomEvent(
            this,
            "resistancenewdesignactivity",
            event
        )
    }

    /**
     * Created with the activity, so the one instance is both added in onResume and removed in
     * onPause; it forwards FreqLvl3 samples to the activity's handler.
     */
    private val sampleForwarder = object : SimpleWorkoutSampleListener() {
        override fun getName(): String {
            return "ResistanceNewDesignActivity"
        }

        override fun onHardwareSampleFreqLvl3(sample: HardwareSample.FreqLvl3) {
            this@ResistanceNewDesignActivity.onHardwareSampleFreqLvl3(sample)
        }

    }
}
