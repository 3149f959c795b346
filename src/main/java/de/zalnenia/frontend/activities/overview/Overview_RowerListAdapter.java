/*
 * Builds one list row per seat from the Row entries and styles it from the state of the given
 * SeatsFragment. Each getView call inflates a fresh row and numbers it from its list position,
 * adding four when isBigger4 is set. It wires the row's button to seat the user through
 * seatsFragment.overview.seatAndJoin and then record that seat with setOwnPosition. The own seat
 * gets a highlight and a touch listener while the boat is not full. Other rows that are not set
 * are faded and registered through setDragListener.
 */
package de.zalnenia.frontend.activities.overview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.zalnenia.R;
import de.zalnenia.frontend.ErgoOnClickListener;
import de.zalnenia.frontend.activities.tools.BitmapTools;

import java.util.List;

import timber.log.Timber;

public class Overview_RowerListAdapter extends ArrayAdapter<Object> {
    /**
     * Seat number of the row built by the most recent getView call; each call overwrites it.
     */
    private int realPosition;
    /**
     * Immutable display data for one seat row; isBigger4 shifts the shown seat number by four, and
     * isSet decides whether an unowned row is faded.
     */
    public static class Row {
        private final String name;
        private final Bitmap picture;
        private final Boolean isSelf;
        private final Boolean isHost;
        private final Boolean isBigger4;
        private final Boolean isSet;


        public Row(String name, Bitmap picture,boolean isSelf, boolean isHost, boolean isBigger4, boolean isSet) {
            this.name = name;
            this.picture = picture;
            this.isSelf=isSelf;
            this.isHost=isHost;
            this.isBigger4= isBigger4;
            this.isSet = isSet;
        }
    }

    private final Activity context;
    /**
     * The same list handed to the superclass; getView casts every element to Row, so it may only
     * hold Row instances.
     */
    private final List<Object> rows;
    private ImageView imageView;
    private Button button1;

    private final SeatsFragment seatsFragment;

    public Overview_RowerListAdapter(final Activity con, int layoutID, final List<Object> r,
                                                           SeatsFragment frag) {
        super(con, layoutID, r);
        this.seatsFragment = frag;
        this.rows = r;
        this.context = con;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so nothing set on an
        // earlier row carries over into this one.
        final View view = context.getLayoutInflater().inflate(R.layout.overview_listview, null, true);
        final Row row = (Row) rows.get(position);
        // Compared further down with realPosition, which is 1-based and includes the four-seat
        // offset.
        final int ownPosition = seatsFragment.getOwnPosition();

        TextView txtTitle = (TextView) view.findViewById(R.id.txt);
        TextView nr = (TextView) view.findViewById(R.id.nr);
        imageView = (ImageView) view.findViewById(R.id.img);
        ImageView obmannImage = (ImageView) view.findViewById(R.id.obmannImage);
        ImageView bubbleImage = (ImageView) view.findViewById(R.id.bubble_image);
        button1 = (Button) view.findViewById(R.id.button1);
        RelativeLayout tableBackground = (RelativeLayout) view.findViewById(R.id.tableelementbackground);
        RelativeLayout fullrow = (RelativeLayout) view.findViewById(R.id.fullrow);

        /*
        Listener for button "sitzen"
        if button is clicked, user takes the seat at this position
         */
        txtTitle.setText(row.name);
        // List positions are 0-based and seat numbers are 1-based: position 2 shows seat 3, or
        // seat 7 when isBigger4 is set.
        realPosition = position + 1;

        if (row.isBigger4) realPosition += 4;

        nr.setText((realPosition)+ "");
        button1.setOnClickListener(new ErgoOnClickListener("button1-overview-roweradapter") {
            @Override
            public void onClickEvent(View v) {
                // The seat number is recomputed from this row's captured position, so it belongs
                // to the clicked row even after later getView calls change realPosition.
                byte i = (byte) (position + 1);
                if (row.isBigger4) {
                    i = (byte) (i + 4);
                }
                Timber.d("REALPOS: %d", realPosition);
                // The user is seated first, and the number is then stored as the own position,
                // which later redraws compare against to highlight the row.
                seatsFragment.overview.seatAndJoin(i);
                seatsFragment.setOwnPosition(i);
            }
        });

        // INVISIBLE rather than GONE keeps the host icon's space, so names stay aligned across
        // host and non-host rows.
        if (row.isHost) {
            obmannImage.setVisibility(View.VISIBLE);
        } else {
            obmannImage.setVisibility(View.INVISIBLE);
        }

        // With no picture, the image view keeps whatever the layout defines.
        if (row.picture != null) {
            imageView.setImageBitmap(BitmapTools.getCroppedBitmap(row.picture));
        }

        // Once the user has a seat, no row offers the seat button any more.
        if (seatsFragment.userHasSeat) {
            button1.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            tableBackground.setVisibility(View.VISIBLE);
        }

        // Own seat while the boat isn't full: highlight it and make it touchable
        if (realPosition == ownPosition && !seatsFragment.overview.isBoatFull()) {
            // An alpha of 200 out of 255 leaves the highlight background slightly see-through.
            tableBackground.getBackground().setAlpha(200);
            bubbleImage.setVisibility(View.VISIBLE);
            this.seatsFragment.setTouchListener(fullrow);
        }
        else {
            // Color 0 is fully transparent, which removes the layout's background from rows that
            // are not the own seat.
            tableBackground.setBackgroundColor(0);
            txtTitle.setTextColor(Color.WHITE);
            // Unset seats are drawn at 70 percent opacity and passed to setDragListener with their
            // list position, not their seat number.
            if (row.isSet == false) {
                view.setAlpha(0.7f);
                this.seatsFragment.setDragListener(fullrow, position);
            }
            else {
                // Set seats show the rower picture instead of the seat button.
                button1.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                tableBackground.setVisibility(View.VISIBLE);
            }
        }

        return view;
    }
}
