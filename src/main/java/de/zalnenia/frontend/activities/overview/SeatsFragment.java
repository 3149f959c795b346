/*
 * Shows the boat's seats in one list, or in two lists when the boat has more than four seats, and
 * lets the user take a seat by dragging a view onto a row. A view given `setTouchListener` starts
 * the drag on touch-down and is remembered in `dragView`. Every row given `setDragListener`
 * highlights while the drag runs. On a drop, the row turns its list position into a 1-based seat
 * and passes it to `overview.seatAndJoin`. Adapters and the user bitmap can be handed over before
 * the view exists; they are stored and applied in `onCreateView`. `setOverview` must come first,
 * because view creation reads `overview.isHost`.
 */
package de.zalnenia.frontend.activities.overview;

import android.content.ClipData;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import de.zalnenia.R;
import de.zalnenia.backend.tools.LogCatcher;
import de.zalnenia.frontend.ErgoOnClickListener;
import de.zalnenia.frontend.activities.tools.BitmapTools;
import de.zalnenia.frontend.activities.tools.BitmapWorkerTask;
import de.zalnenia.frontend.custumviews.TextButtonLeft;
import de.zalnenia.frontend.custumviews.TextButtonRight;

import timber.log.Timber;

public class SeatsFragment extends Fragment {

    //Views:
    private EditText passwordEditText;
    /**
     * First seat list; a drop on one of its rows uses the row position unchanged as the seat
     * index.
     */
    private ListView listView1;
    /**
     * View whose touch started the current drag. The drop and drag-end handlers read it, and it is
     * hidden when the boat is full and the user is not in it.
     */
    public View dragView;
    private ListView listView2;
    private ImageView ownImage;
    private Bitmap ownUserNameBitmap;
    private String ownUserNameText;
    private TextButtonLeft textButtonLeft;
    private TextButtonRight textButtonRight;

    /**
     * Kept in fields so that adapters set before the list views exist can still be attached in
     * `onCreateView`.
     */
    private Overview_RowerListAdapter listAdapter;
    private Overview_RowerListAdapter listAdapter2;

    public enum visibility{ offline, local, online }

    /**
     * 1-based seat number, set by a drop or by `setOwnPosition`.
     */
    private int ownPosition;

    public Boolean userHasSeat = false;
    public Boolean boatfullUserNotIn = false;
    /**
     * True from the start of a drag until its drop or end.
     */
    private Boolean dragActive = false;
    public visibility teamVisibility = visibility.offline;

    public String password = "";
    public Boolean acceptRowers = true;
    public Overview overview;


    /**
     * A null `overview` here throws a NullPointerException at the `isHost` check, so `setOverview`
     * has to run before the view is created.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.overview_frag2, container, false);

        listView1 = rootView.findViewById(R.id.listView1);
        // second list holds seats 5-8
        listView2 = rootView.findViewById(R.id.listView2);
        textButtonLeft = rootView.findViewById(R.id.text_button_left);
        textButtonRight = rootView.findViewById(R.id.text_button_right);

        textButtonLeft.setText("Mannschaft: aus");
        textButtonLeft.setImage(R.drawable.icon_network);

        showTrainingStandardText();
        textButtonRight.setImage(R.drawable.icon_finish);

        // Only the host gets click handlers for the team and mode dialogs; other users see both
        // buttons dimmed to half opacity with no handler attached.
        if(overview.isHost){
            textButtonLeft.setClickListener(new ErgoOnClickListener("text-button-left-seat-frag") {
                @Override
                public void onClickEvent(View v) {
                    overview.openTeamDialog();
                }
            });
            textButtonRight.setClickListener(new ErgoOnClickListener("text-button-right-click") {
                @Override
                public void onClickEvent(View v) {
                    overview.openModusDialog();
                }
            });
        }else{
            textButtonLeft.setAlpha(0.5f);
            textButtonRight.setAlpha(0.5f);
        }

        passwordEditText =  rootView.findViewById(R.id.editText1);
        // The setters only store adapters while the list views are null, so the stored adapters
        // are attached here.
        if(listAdapter!=null){setListAdapter(listAdapter); }
        if(listAdapter2!=null){setListAdapter2(listAdapter2); }
        if(ownUserNameBitmap!=null && ownUserNameText!=null){ setUserImageAndName(ownUserNameText, ownUserNameBitmap); }
        setUserImageAndName("", ownUserNameBitmap);
        // With five to eight seats, the layout shifts the first list and shows the second one.
        if(overview.getNumberOfSeats()> 4){ prepareListStyleForEight(); }
        Timber.i("boatfullUserNotIn: %s", boatfullUserNotIn);
        try {
            if (boatfullUserNotIn) {
                if(dragView!=null){ dragView.setVisibility(View.GONE); }
            }
        }catch (Exception ex){
            Timber.w(ex);
        }
        Timber.w("Number of Childs: " + listView1.getCount());
        return rootView;
    }

    /**
     * Pins the first list to the parent's left edge and makes the second list visible. If the
     * layout params are not `RelativeLayout` params, the cast fails and the exception is only
     * logged.
     */
    public void prepareListStyleForEight(){
        try {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) listView1.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            listView1.setLayoutParams(layoutParams);
            listView2.setVisibility(View.VISIBLE);
        }catch (Exception ex){
            Timber.w(ex);
        }
    }

    /**
     * The bitmap is stored uncropped. Cropping and the background load into `ownImage` happen only
     * once that view exists.
     */
    public void setUserImageAndName(String userName, Bitmap pic){
        ownUserNameBitmap =  pic;
        if(ownImage != null){
            pic = BitmapTools.getCroppedBitmap(pic);
            try {
                new BitmapWorkerTask(ownImage, pic).execute(0);
            }catch (Exception ex){ Timber.w(ex); }
        }
    }


    public void setListAdapter(Overview_RowerListAdapter listAdapter2){
        this.listAdapter = listAdapter2;
        if(listView1!=null){listView1.setAdapter(listAdapter);}
    }

    public void setListAdapter2(Overview_RowerListAdapter listAdapter2){
        this.listAdapter2 = listAdapter2;
        if(listView2!=null){listView2.setAdapter(listAdapter2);}
    }

    /**
     * Turns the view into a drag source handled by `ChoiceTouchListener`.
     */
    public void setTouchListener(View view){
        view.setOnTouchListener(new ChoiceTouchListener());
    }

    /**
     * `position` is the row's index within its own list, not the seat number.
     */
    public void setDragListener(View view, int position){

        view.setOnDragListener(new ChoiceDragListener(position));
    }

    private final class ChoiceTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Only touch-down starts a drag, passing the view itself as local state. The source is
            // dimmed to 0.2 alpha until the drag ends.
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                ClipData data = ClipData.newPlainText("", "");
                View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);
                view.startDrag(data, shadowBuilder, view, 0);
                view.setAlpha(.2f);
                dragView = view;
                return true;
            } else {
                return false;
            }
        }
    }

    private class ChoiceDragListener implements View.OnDragListener {

        private int position;

        public ChoiceDragListener(int initialPosition){
            this.position = initialPosition;
        }

        @Override
        public boolean onDrag(View v, DragEvent event) {

            // Background element of the row that shows the drop-target highlight.
            View rowView = v.findViewById(R.id.fullrow);

            switch (event.getAction()) {
                // The start of a drag reaches every row with a listener, so all rows show the
                // dotted box; entering a row fills it and exiting restores the dots.
                case DragEvent.ACTION_DRAG_STARTED:
                    rowView.setBackgroundResource(R.drawable.box_green_dotted);
                    v.setAlpha(1f);
                    dragActive = true;
                    break;
                case DragEvent.ACTION_DRAG_ENTERED:
                    rowView.setBackgroundResource(R.drawable.box_green_filled);
                    break;
                case DragEvent.ACTION_DRAG_EXITED:
                    rowView.setBackgroundResource(R.drawable.box_green_dotted);
                    break;
                case DragEvent.ACTION_DROP:
                    dragActive = false;
                    try {
                        // A dragged view without a `tableelementbackground` child is taken out of
                        // its parent once it is dropped.
                        if (dragView.findViewById(R.id.tableelementbackground) == null) {
                            if (dragView != null) {
                                ((ViewManager) dragView.getParent()).removeView(dragView);
                            }
                        }
                        // Rows in the second list are offset by four. For example, position 2 in
                        // `listView2` gives index 6, so `seatAndJoin(7)` is called and
                        // `ownPosition` becomes 7.
                        int seatIndex = position;
                        if (v.getParent().getParent() == listView2) {
                            seatIndex += 4;
                        }
                        overview.seatAndJoin((byte)(seatIndex+1));
                        ownPosition = seatIndex+1;
                        userHasSeat = true;
                    }catch (Exception ex){
                        LogCatcher.write(ex);
                    }
                    break;
                // Each row clears its highlight. The source view returns to full opacity unless
                // its alpha is exactly 0.
                case DragEvent.ACTION_DRAG_ENDED:
                    dragActive = false;
                    rowView.setBackgroundColor(Color.TRANSPARENT);
                    if (dragView.getAlpha() != 0) {
                        dragView.setAlpha(1f);
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    }

    /**
     * Does nothing until the user has a seat. The host then sees the start label in neon green,
     * and other users see the waiting label in 60% white.
     */
    public void setStartBtn(){
        try {
            if(userHasSeat) {
                if(overview.isHost){
                    overview.header.setBtnRight(getString(R.string.start_workout));
                    overview.header.setBtnRightColor(getResources().getColor(R.color.neongreen));
                }else{
                    overview.header.setBtnRight(getString(R.string.waiting_for_start));
                    overview.header.setBtnRightColor(getResources().getColor(R.color.white_60));
                }
            }
        }catch (Exception ex){
            LogCatcher.write(ex);
        }
    }

    /**
     * Marks the user as seated without a drop, for example when the seat is assigned elsewhere.
     */
    public void setOwnPosition(byte position){
        ownPosition = position;
        userHasSeat = true;
    }

    public void showTrainingStandardText(){
        textButtonRight.setText("Modus: Standard");
    }

    /**
     * The float is truncated to an int and shown with a "min" suffix, so 30.9 appears as "Modus:
     * 30 min".
     */
    public void showTrainingTimeText(float seconds){
        textButtonRight.setText("Modus: " + (int)seconds + " min");
    }
    /**
     * Values are truncated to whole units. Under 1000 they show in metres (999.6 → "999 m"); from
     * 1000 up they show in whole kilometres (1500 → "1 km", 2999 → "2 km").
     */
    public void showTrainingDistanceText(float distance){
        int intDistance = (int) distance;
        int distanceInKm = intDistance / 1000;
        if(distanceInKm == 0) {
            textButtonRight.setText("Modus: " + intDistance + " m");
        } else{
            textButtonRight.setText("Modus: " + distanceInKm + " km");
        }
    }

    public int getOwnPosition(){
        return ownPosition;
    }

    public visibility getTeamVisibility() {
        return teamVisibility;
    }

    public Boolean isDragActive() {
        return dragActive;
    }

    public void setOverview(Overview overview) {
        this.overview = overview;
    }
}
