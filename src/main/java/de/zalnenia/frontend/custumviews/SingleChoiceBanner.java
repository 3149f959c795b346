/*
 * A title bar with an icon and a radio group built from a list of typed items, where each item
 * becomes a RadioButton whose view id and child position equal its index in choiceItems. Code
 * selects through setChoiceChecked, which checks a button. The RadioGroup then calls
 * onCheckedChanged, which asks the typed listener to approve and rolls back to
 * currentSelectionIndex if it refuses. replaceChoices rebuilds the buttons and the items together
 * so the index mapping still holds. getSelectionIndex and isChoiceChecked read the group's checked
 * id directly, which works because ids equal indices.
 */
package de.zalnenia.frontend.custumviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import de.zalnenia.R;

import java.util.ArrayList;
import java.util.Arrays;

import timber.log.Timber;

public class SingleChoiceBanner<T> extends ParentBanner implements RadioGroup.OnCheckedChangeListener {
    /**
     * Drawable used for buttons that applyChoices creates later; while null, buttons keep the
     * layout's default look.
     */
    private BaseColor currentColor;
    /**
     * Buttons in the same order as the group's children and as choiceItems.
     */
    ArrayList<RadioButton> choices;
    ArrayList<T> choiceItems;
    /**
     * Stays -1 until a title constructor stores the icon; hasImageResource compares against it.
     */
    private int mImgResID = -1;
    private TextView titleHolder;
    private RadioGroup choiceHolder;
    /** Set once the selection has been changed from code via setChoiceChecked. */
    private boolean changedCheckbyProgram = false;
    private TypedOnCheckedChangedListener<T> mOnCheckChangedListner;

    /**
     * Items that implement this supply their button label through getDisplayValue instead of
     * toString.
     */
    public interface ObjectToStringMapper {
        String getDisplayValue();
    }

    /**
     * Last accepted index, or -1 for none; onCheckedChanged restores it when the listener refuses
     * a pick.
     */
    private int currentSelectionIndex = -1;

    /**
     * When choiceTitles is null, no buttons are created and choiceItems stays null.
     */
    public SingleChoiceBanner(Context context, String title, ArrayList<T> choiceTitles, int img) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.single_choice_banner, this, true);

        titleHolder = (TextView) findViewById(R.id.in_bar_text);
        if (titleHolder != null)
            titleHolder.setText(title);

        ImageView imgHolder = (ImageView) findViewById(R.id.icon_view);

        if (imgHolder != null)
            imgHolder.setImageResource(img);
        mImgResID = img;
        choiceHolder = (RadioGroup) findViewById(R.id.options_holder);
        // Registered before any button is added, so every later check change reaches
        // onCheckedChanged.
        choiceHolder.setOnCheckedChangeListener(this);
        choices = new ArrayList<>();
        if (choiceTitles != null){
            // The list is kept by reference, not copied, so a later replaceChoices clears the
            // caller's list too.
            choiceItems = choiceTitles;
            applyChoices(choiceTitles);
        }

    }
    /**
     * Wraps the array in a new ArrayList, so the banner holds its own list rather than the
     * fixed-size Arrays.asList view.
     */
    public SingleChoiceBanner(Context context, String title, int imgID, T[] choiceTitles){
        this(context, title, choiceTitles == null ? null : new ArrayList<T>(Arrays.asList(choiceTitles)), imgID);
    }
    /**
     * This constructor inflates the layout and sets up choiceHolder and the button list. The
     * choice items and the icon id stay unset.
     */
    public SingleChoiceBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.single_choice_banner, this, true);
        choiceHolder = (RadioGroup) findViewById(R.id.options_holder);
        choiceHolder.setOnCheckedChangeListener(this);
        choices = new ArrayList<>();
    }
    /**
     * Empty title and a placeholder icon, with no choices.
     */
    public SingleChoiceBanner(Context context) {
        this(context, "", R.drawable.icon_zombie);
    }
    public SingleChoiceBanner(Context context, String title, int img) {
        this(context, title, null, img);
    }

    /**
     * Inflates one button per item and sets its id to the loop index x, so a checked id maps
     * straight back into choiceItems. For example, items [A, B, C] get ids 0, 1, 2, and checking B
     * reports checkedId 1, which is choiceItems.get(1). The holder must be empty first, or child
     * positions would no longer match the ids.
     */
    private void applyChoices(ArrayList<T> choiceTitles){
        LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        for (int x = 0; x < choiceTitles.size(); x++){
            RadioButton rb = (RadioButton) vi.inflate(R.layout.single_choice_item, null).findViewById(R.id.radio_button_1);
            if (currentColor != null)
                rb.setButtonDrawable(currentColor.getDrawableID());
            if (rb != null){
                rb.setId(x);
                T obj = choiceTitles.get(x);
                // Label comes from getDisplayValue when the item implements ObjectToStringMapper,
                // otherwise from toString.
                rb.setText(obj instanceof ObjectToStringMapper ? ((ObjectToStringMapper)obj).getDisplayValue() : obj.toString());
            }

            choices.add(rb);
            choiceHolder.addView(rb,x);
        }
    }

    @Override
    public String getText() {
        return ((TextView) findViewById(R.id.in_bar_text)).getText().toString();
    }
    /**
     * Finds the first item that equals choice and checks it by index; a null choice or an item
     * that is not found leaves the selection unchanged.
     */
    public void setChoiceChecked(T choice){
        if (choice == null){return;}
        int index = -1;
        for (int x = 0; x < choiceItems.size(); x++){
            T item = choiceItems.get(x);
            if (item != null && item.equals(choice)){
                index = x;
                break;
            }
        }
        if(index != -1){
            setChoiceChecked(index);
        }
    }
    /**
     * Index is a child position. With 3 children, index 3 fails the guard because 2 < 3. A
     * negative index passes the guard, but getChildAt returns null and the null branch returns.
     */
    public void setChoiceChecked(int index) {
        changedCheckbyProgram = true;
        Timber.d("Program - set checked at index %d", index);
        if (choiceHolder.getChildCount() - 1 < index){
            Timber.w("Index %d is too small. Child count is %d", index, choiceHolder.getChildCount());
            return;
        }
        RadioButton rb = (RadioButton) choiceHolder.getChildAt(index);
        if (rb == null){
            Timber.w("Failed to load option at index %d - can not check item", index);
            return;
        }
        // Checking the button makes the RadioGroup call onCheckedChanged, which asks the listener
        // again and updates currentSelectionIndex if it approves; with no listener, the index is
        // stored here instead.
        rb.setChecked(true);
        if (mOnCheckChangedListner == null)
            currentSelectionIndex = index;

    }
    public boolean isChoiceChecked(int index){
        // Valid because each button id equals its index; nothing checked gives -1, which matches
        // no index.
        return choiceHolder.getCheckedRadioButtonId() == index;
    }

    /**
     * Stores the color for buttons created later and repaints every button already in the group.
     */
    public void setBaseColor(BaseColor color) {
        currentColor = color;
        for (int x = 0; x < choiceHolder.getChildCount(); x++){
            RadioButton rb = (RadioButton) choiceHolder.getChildAt(x);
            rb.setButtonDrawable(color.getDrawableID());
        }
    }

    /**
     * Each constant carries the drawable resource that setBaseColor and applyChoices pass to
     * setButtonDrawable.
     */
    public enum BaseColor {
        AUGLETICS(R.drawable.checkbox_custom_augletics_small),
        RED(R.drawable.checkbox_custom_red),
        YELLOW(R.drawable.checkbox_custom_yellow),
        GREEN(R.drawable.checkbox_custom_green),
        BLUE(R.drawable.checkbox_custom_augletics_small);
        private final int drawableID;
        BaseColor(int resid){drawableID = resid;}
        public int getDrawableID() {
            return drawableID;
        }
    }

    /**
     * Equals the index into choiceItems, or -1 when nothing is checked.
     */
    public int getSelectionIndex(){
        return choiceHolder.getCheckedRadioButtonId();
    }
    @Override
    public boolean hasImageResource(int resID){
        if (resID == mImgResID){return true;}

        Timber.d("This bubble has not this image");
        return false;
    }

    /**
     * The items are stored into a String array, so each must be a String or toArray throws
     * ArrayStoreException; a null or empty list gives an empty array.
     */
    public String[] getChoices(){
        if (choiceItems == null){return new String[0];}
        if (choiceItems.size() == 0){return new String[0];}
        String[] l = new String[choiceItems.size()];
        return choiceItems.toArray(l);
    }

    /**
     * Buttons are built before newChoices is stored, and the old list is cleared in place.
     */
    public void replaceChoices(ArrayList<T> newChoices){
        choiceHolder.removeAllViews();
        if (choiceItems != null)
            choiceItems.clear();
        choices.clear();
        applyChoices(newChoices);
        choiceItems = newChoices;
    }

    /**
     * If the listener returns false, the previous selection is checked again, or the check is
     * cleared if there was none. If it returns true,
     * checkedId becomes the current index. Either way, onSelectionDidChange then reports the
     * outcome together with the id the user picked.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId){

        Timber.d("User selected %d", checkedId);
        // A checkedId of -1 comes from clearCheck, including the rollback below, and is ignored so
        // choiceItems is never read at -1.
        if (mOnCheckChangedListner == null || checkedId == -1){return;}
        //Enable the use case that the view controller DISAGREES to a changed selection.
            boolean approved = mOnCheckChangedListner.onCheckedChanged(choiceItems.get(checkedId), checkedId);
            if (! approved){
                if (currentSelectionIndex == -1)
                    group.clearCheck();
                else
                    setChoiceChecked(currentSelectionIndex);
             } else {
                currentSelectionIndex = checkedId;
            }
            // Runs after any rollback and reports the id the user picked, even when that pick was
            // refused.
            mOnCheckChangedListner.onSelectionDidChange(approved, checkedId, choiceItems.get(checkedId));


    }

    public interface TypedOnCheckedChangedListener<T>{
        boolean onCheckedChanged(T object, int index);

        void onSelectionDidChange(boolean approved, int index, T selectedOBject);
    }

    /**
     * Takes a raw listener type, so a listener of any item type is accepted without a compiler
     * check.
     */
    public void setOnCheckChangeListener(TypedOnCheckedChangedListener lis){
        mOnCheckChangedListner = lis;
    }

}
